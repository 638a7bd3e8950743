/*
 * Lists the product tags fetched from the server and lets the user tick some, delete one, or open
 * TagsAdd to create one. Network calls run on worker threads and hand their results to Handlers on
 * the UI thread. A receiver registered in onCreate and unregistered in onDestroy reloads the list
 * after a successful add. Publishing joins the ticked names into a comma-separated string,
 * broadcasts it and closes the screen. Deletion removes the row at once and restores it if the
 * server refuses.
 */
package galdetec.crm.app.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import galdetec.crm.app.AppContext;
import galdetec.crm.app.AppException;
import galdetec.crm.app.adapter.LinearSlidingLayout;
import galdetec.crm.app.adapter.SlidingListView;
import galdetec.crm.app.api.ApiClient;
import galdetec.crm.app.bean.ProductTag;
import galdetec.crm.app.bean.ProductTagsList;
import galdetec.crm.app.bean.Result;
import galdetec.crm.app.common.StringUtils;
import galdetec.crm.app.common.UIHelper;
import galdetec.crm.wetobao.R;

public class TagsList extends BaseActivity {

	private Handler handler;
	private SlidingListView listView;
	private AppContext appContext;
	private ImageButton addBtu;
	private addTagsReceiver addTagReceiver;
	private ImageView mBack;
	private Button pubBtu;
	/**
	 * Same list object the adapter holds, so removals and ticks made through the adapter are seen
	 * here by publish and by deleteTag.
	 */
	private List<ProductTag> productTagList;
	/**
	 * Set by the confirm dialog just before deleteTag runs; curposition is set when the delete
	 * button is tapped.
	 */
	private ProductTag curobj;
	private int curposition;
	private int curPageIndex =0;
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(addTagReceiver);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_tags_list);
		
		addTagReceiver = new addTagsReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("galdetec.crm.app.action.APP_ADD_PRODUCT_TAG");
		// Must happen here because onDestroy unregisters the receiver unconditionally.
		registerReceiver(addTagReceiver, filter);
		mBack=(ImageView)findViewById(R.id.product_tag_back);
		mBack.setOnClickListener(UIHelper.finish(this));
		addBtu=(ImageButton)findViewById(R.id.product_tag_add);
		addBtu.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TagsList.this, TagsAdd.class);
				startActivity(intent);
			}
			
		});
		pubBtu = (Button)findViewById(R.id.product_tag_publish);
		pubBtu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {	
				// Nothing happens while the list is not loaded or is empty.
				if(productTagList != null && productTagList.size() > 0){
					String tagListStr = "";
					for (ProductTag tag : productTagList) {
						if(tag.getRowSelected())
							tagListStr += tag.getTagName()+",";
					}
					if (StringUtils.isEmpty(tagListStr)) {
						UIHelper.ToastMessage(TagsList.this, "请选择产品标签");
					} else {
						// Drops the trailing comma: ticked "red" and "blue" build "red,blue," and
						// become "red,blue".
						tagListStr = tagListStr.substring(0,tagListStr.lastIndexOf(","));
						UIHelper.sendBroadCastSelectProductTag(TagsList.this, tagListStr);
						finish();
					}
				}
			}
		});
		appContext = (AppContext)getApplication();
		
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				// what holds the list size, so an empty list or an error (-1) leaves the current
				// adapter untouched; an error is shown.
				if (msg.what == -1) {
					((AppException) msg.obj).makeToast(TagsList.this);
				}
				// listView is looked up only here, so it stays null until the first non-empty
				// load; rows to delete exist only after that.
				if (msg.what > 0 && msg.obj!= null) {
					productTagList = (List<ProductTag>) msg.obj;
					TagsAdapter adapter = new TagsAdapter(appContext, productTagList);
					
					listView = (SlidingListView)findViewById(R.id.tags_list);
					listView.setAdapter(adapter);
				}
			}
		};
		
		getTagList();
	}
	
	public void getTagList(){
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					ProductTagsList  productTagsList = ApiClient.getProductTagsList(appContext);
					curPageIndex = curPageIndex + 1;					
					// The size goes in what so the handler can tell an empty result (0) from an
					// error (-1) without casting obj.
					msg.what = productTagsList.getProductTagsList().size();
					msg.obj = productTagsList.getProductTagsList();
					
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}			
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	private void deleteTag() {
		// 删除失败时该行放回原处
		final ProductTag obj = curobj;
		final int position = curposition;
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				if (msg.what == 1) {
					Result res = (Result) msg.obj;
					UIHelper.ToastMessage(TagsList.this, res.getErrorMessage());  				
				} else { 
					((AppException) msg.obj).makeToast(TagsList.this);
				}
				// Short-circuit keeps the Result cast away from an AppException: when what is -1
				// the row is restored without evaluating the second test.
				if (msg.what != 1 || !((Result) msg.obj).OK()) {
					// min clamps the index when other rows were removed meanwhile: a row taken
					// from position 5 of a list now holding 3 items goes back at index 3, the end.
					productTagList.add(Math.min(position, productTagList.size()), obj);
					((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
				}
			}
		};

		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					
					Result res = ApiClient.deleteProductTag(appContext,curobj.getTagName());
					
					msg.what = 1;
					msg.obj = res;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}.start();
		
	}
	
	/**
	 * Wraps the activity's tag list directly, so remove calls here change productTagList too.
	 */
	class TagsAdapter extends BaseAdapter {	
		private List<ProductTag> mDataList;

		public TagsAdapter(Context context,List<ProductTag> dataList) {
			mDataList = dataList;
		}
		@Override
		public int getCount() {
			return mDataList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			View view = convertView;
			// A recycled row keeps its old view; text, listeners and checkbox are rebound below
			// for the current position.
			if (convertView == null) {
				view = TagsList.this.getLayoutInflater().inflate(R.layout.tags_list_item, null);
			}
			TextView text = (TextView)view.findViewById(R.id.tags_list_item_name);
			final ProductTag obj = mDataList.get(position);
			text.setText(obj.getTagName());
			Button delBtn = (Button)view.findViewById(R.id.tags_list_item_deletebutton);
			delBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(final View v) {
					final CharSequence[] items = {"确认", "取消"};
           		 // Recorded for the dialog callback, which reads curposition rather than position.
           		 curposition = position;
					AlertDialog imageDialog = new AlertDialog.Builder(TagsList.this).setTitle("确认要删除该产品标签吗？")
							.setIcon(android.R.drawable.btn_star)
							.setItems(items, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int item) {
									// Item 0 is the confirm label; the other choice closes the
									// dialog without change.
									if(item == 0){				
										// getChildAt counts visible children, so the data position
										// is taken relative to the first visible row.
										LinearSlidingLayout selectView = (LinearSlidingLayout)listView.getChildAt(curposition - listView.getFirstVisiblePosition());
										// getChildAt returns null when the row is no longer among
										// the visible children.
										if (selectView!=null) {
											selectView.scrollWithoutDelay();
										}
										// Remove the row locally instead of reloading the whole list
										curobj = mDataList.get(curposition);
										// The row is removed before the server answers; a
										// failed delete puts it back.
										mDataList.remove(curposition);
										 TagsAdapter.this.notifyDataSetChanged();
										 deleteTag();
														
									}
								}
							}).create();
					imageDialog.show();
				}
			});
			
			CheckBox checkBox = (CheckBox)view.findViewById(R.id.tags_list_item_checkBox);
			// Set from the model each time, since a reused view would otherwise show the checkbox
			// state of the row it last displayed.
			checkBox.setChecked(obj.getRowSelected());
			checkBox.setOnClickListener(new OnClickListener(){
	            @Override
	            public void onClick(View v)
	            {
	            		ProductTag productObj = mDataList.get(position);
	            		// The model holds the selection that publish reads; the refresh redraws
	            		// rows from it.
	            		productObj.setRowSelected(!productObj.getRowSelected());
	            		TagsAdapter.this.notifyDataSetChanged();
	            }

	        });
			return view;
		}
	}
	
	public class addTagsReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing extra reads as 0 and is ignored, as is any value other than 1.
			int what = intent.getIntExtra("MSG_WHAT", 0);

			if (what == 1) {
				Result res = (Result) intent.getSerializableExtra("RESULT");
				UIHelper.ToastMessage(context, res.getErrorMessage(), 1000);
				if (res.OK()) {
					if (res.getNotice() != null) {
						UIHelper.sendBroadCast(context, res.getNotice());
					} 
					// A fresh fetch follows each successful add and replaces the adapter in the
					// main handler.
					getTagList();
				}
			}
		}
	}
}
