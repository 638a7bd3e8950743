/*
 * Lets the user pick several phone contacts and hands them back to the calling activity. Contacts
 * are read through the content resolver on a worker thread started by pull-to-refresh. The handler
 * then replaces contactListData, gives each contact a section letter in tranData, sorts the list
 * with pinyinComparator and notifies sortAdapter. The confirm button returns the adapter's
 * selected map under "obj" and finishes.
 */
package galdetec.crm.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import galdetec.crm.app.AppContext;
import galdetec.crm.app.AppException;
import galdetec.crm.app.adapter.SortAdapter;
import galdetec.crm.app.api.ContentHelp;
import galdetec.crm.app.bean.Customer;
import galdetec.crm.app.common.CharacterParser;
import galdetec.crm.app.common.PinyinComparator;
import galdetec.crm.app.widget.PullToRefreshListView;
import galdetec.crm.wetobao.R;

/**
 * 通讯录多选
 */
public class ContactMultipleSelectActivity extends Activity{
	private Handler handler;
	private AppContext ctx;
	private ImageView common_back_img;
	private Button contact_multiple_select_sure_btn;
	private PullToRefreshListView sortListView;
	private SortAdapter sortAdapter;
	private CharacterParser characterParser;
	private PinyinComparator pinyinComparator;; 
	/**
	 * Backs the SortAdapter; each successful load replaces its whole contents rather than adding
	 * to them.
	 */
	private List<Customer> contactListData = new ArrayList<Customer>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_contact_multiple_select);
		ctx = (AppContext) getApplication();
		common_back_img = (ImageView) findViewById(R.id.common_back_img);
		common_back_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishSelf();
			}
		});
		contact_multiple_select_sure_btn = (Button) findViewById(R.id.contact_multiple_select_sure);
		contact_multiple_select_sure_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only a non-empty selection is returned. Otherwise the activity just finishes,
				// and the caller gets the default canceled result.
				if(sortAdapter != null){
					Map<String,Customer> selectedList = sortAdapter.getSelectedList();
					if(selectedList.size() > 0){
						Intent  intent = new Intent(ContactMultipleSelectActivity.this,Main.class);
						Bundle bundle = new Bundle();
						// The cast requires the adapter's map to be Serializable, or it throws
						// here.
						bundle.putSerializable("obj", (Serializable) selectedList);
						intent.putExtras(bundle);
						// The caller reads the selection from the "obj" extra as a map.
						setResult(RESULT_OK, intent);
					}
				}
				finishSelf();
			}
		});
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
		sortListView = (PullToRefreshListView) findViewById(R.id.country_lvcountry);
		sortAdapter = new SortAdapter(ctx, contactListData);
		sortListView.setAdapter(sortAdapter);
		sortListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				getContactList();
			}
		});
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// The contacts replace those shown, then the whole list is relabelled and re-sorted.
				if(msg.what > 0 && msg.obj != null){
					contactListData.clear();
					contactListData.addAll((List<Customer>) msg.obj);
					tranData(contactListData);
					Collections.sort(contactListData, pinyinComparator);
					sortAdapter.notifyDataSetChanged();
					// The row listeners are attached only after the first non-empty load, so rows
					// do nothing until contacts arrive.
					sortListView.setOnItemClickListener(itemClickListener);
					sortListView.setOnScrollListener(scrollListener);
				}
				// Runs for every outcome, including an empty list or a failure, and both of those
				// leave the shown contacts unchanged.
				sortListView.onRefreshComplete();
			}
		};
		// The first load goes through the list's refresh, whose onRefresh listener above calls
		// getContactList.
		sortListView.clickRefresh();
	}
	
	/**
	 * Sets each contact's section letter from the first letter of the spelling of its real name. A
	 * spelling starting with "z" gives "Z", and one starting with anything outside A to Z, such as
	 * a digit, gives "#". The spelling must not be empty, since substring(0, 1) would throw.
	 */
	private void tranData(List<Customer> list){
		for(Customer customer:list){
			String realname = customer.getRealname();
			//获取拼音首字母
			String pinyin = characterParser.getSelling(realname);
			String sortString = pinyin.substring(0, 1).toUpperCase();
			if(sortString.matches("[A-Z]")){
				customer.setSortLetters(sortString.toUpperCase());
			}else{
				customer.setSortLetters("#");
			}
		}
	}
	
	public void getContactList(){
		new Thread(){
			@Override
			public void run() {
				Message msg = new Message();
				try {
					List<Customer> contactList = ContentHelp.getNativeContactList(ctx.getContentResolver());
					// A null or empty result is sent as what 0 with no obj, so the handler keeps
					// the current list.
					if(contactList != null && contactList.size() > 0){
						msg.what = contactList.size();
						msg.obj = contactList;
					}else{
						msg.what = 0;
						msg.obj = null;
					}
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				} 
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}
	
	private void finishSelf(){
		finish();
	}
	
	private OnItemClickListener itemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			// Each row's tag must be a SortAdapter.ViewHolder; a tap anywhere on the row flips its
			// checkbox.
			SortAdapter.ViewHolder holder = (SortAdapter.ViewHolder) view.getTag();
			CheckBox cb = holder.cb;
			if(cb.isChecked()){
				cb.setChecked(false);
			}else{
				cb.setChecked(true);
			}
		}
	};
	
	private OnScrollListener scrollListener = new OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// When scrolling stops, the list's refresh state is reset through onRefreshComplete.
			if(scrollState == OnScrollListener.SCROLL_STATE_IDLE){
				PullToRefreshListView lv = (PullToRefreshListView) view;
				lv.onRefreshComplete();
			}
		}
				
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			
		}
	};
}
