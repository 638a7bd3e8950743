/*
 * Shows the user's customers in a pull-to-refresh list sorted by first spelling letter, and lets
 * the user tick several as recipients for the message passed in the msg extra. Pages are fetched
 * on a worker thread by getMycustomerList and handed to a Handler, which appends them, re-derives
 * their sort letters and re-sorts the list. Pulling down restarts at the first page, and scrolling
 * to the end loads the next one. The confirm button opens the SMS or the email screen, chosen by
 * the sendMethod extra, with the selected mobiles or emails taken from the adapter.
 */
package galdetec.crm.app.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import galdetec.crm.app.AppContext;
import galdetec.crm.app.AppException;
import galdetec.crm.app.adapter.mycustomerListAdapter;
import galdetec.crm.app.api.ConstantS;
import galdetec.crm.app.bean.Customer;
import galdetec.crm.app.bean.CustomersList;
import galdetec.crm.app.common.CharacterParser;
import galdetec.crm.app.common.PinyinComparator;
import galdetec.crm.app.common.StringUtils;
import galdetec.crm.app.common.UIHelper;
import galdetec.crm.app.widget.PullToRefreshListView;
import galdetec.crm.wetobao.R;

public class MycustomerActivity extends BaseActivity {
	private ImageView common_back_img;
	private mycustomerListAdapter mycustomerListAdapter;
	private PullToRefreshListView mycustomer_list;
	private List<Customer> mycustomerListData = new ArrayList<Customer>();
	private CharacterParser characterParser;
	private PinyinComparator pinyinComparator;
	private int userId;
	/**
	 * Count of pages loaded so far. The next request asks for curPageIndex + 1, and the counter is
	 * raised only after a successful fetch.
	 */
	private int curPageIndex = 0;
	private String msg = null;
	private int sendMethod;
	private AppContext ctx;
	private Handler handler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_mycustomer);
		common_back_img = (ImageView) findViewById(R.id.common_back_img);
		common_back_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishSelf();
			}
		});
		mycustomer_list = (PullToRefreshListView) findViewById(R.id.mycustomer_list);
		ctx = (AppContext) getApplication();
		msg = getIntent().getStringExtra("msg");
		// Defaults to 0 when absent; only customer_grid_sms and customer_grid_email open a send
		// screen, and any other value sends nothing.
		sendMethod = getIntent().getIntExtra("sendMethod", 0);
		mycustomer_sure_btn = (Button) findViewById(R.id.mycustomer_sure_btn);
		mycustomer_sure_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty string means no mobile was selected, which blocks both the SMS path and
				// the email path.
				String mobileStr = getSelMobile();
				if (mobileStr.equals("")) {
					UIHelper.ToastMessage(ctx, "没有选择我的客户");
				} else {
					if (sendMethod == ConstantS.customer_grid_sms) {
						UIHelper.toActivitySms(ctx, mobileStr, msg);
					} else if (sendMethod == ConstantS.customer_grid_email) {
						String[] emailArr = getSelEmail();
						if (emailArr.length > 0) {
							UIHelper.toActivityEmail(MycustomerActivity.this,
									emailArr, msg);
						} else {
							UIHelper.ToastMessage(ctx, "客户没有邮箱");
						}
					}
				}
				// The screen closes after the button is pressed in every case, including when
				// nothing was selected.
				finishSelf();
			}
		});
		mycustomerListAdapter = new mycustomerListAdapter(ctx,
				mycustomerListData, R.layout.mycustomer_list_item);
		mycustomer_list.setAdapter(mycustomerListAdapter);
		mycustomer_list.setOnScrollListener(scrollListener);
		mycustomer_list.setOnItemClickListener(itemClickListener);
		mycustomer_list
				.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// 下拉刷新从第一页重新载入
						curPageIndex = 0;
						getMycustomerList();

					}
				});
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
		handler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				if(msg.what > 0 && msg.obj != null){
					// The worker has already raised curPageIndex to 1 before posting a first-page
					// result, so that result replaces the data instead of being appended.
					if (curPageIndex == 1)
						mycustomerListData.clear();
					// The whole list is re-tagged and re-sorted after each page, so appended rows
					// take their sorted place instead of staying at the end.
					mycustomerListData.addAll((List<Customer>)msg.obj);
					tranData(mycustomerListData);
					Collections.sort(mycustomerListData,pinyinComparator);
				}
				// Also reached on failure (what -1) and on empty pages, so the refresh indicator
				// stops in every case.
				mycustomer_list.onRefreshComplete();
			}
			
		};
		mycustomer_list.clickRefresh();
	}
	private void tranData(List<Customer> list){
		for(Customer c : list){
			if(!StringUtils.isEmpty(c.getRealname())){
				// Takes the first character of the spelling from CharacterParser, uppercased. A
				// spelling starting with w gives W, while anything outside A to Z, such as a
				// digit, becomes #.
				String sortString  = characterParser.getSelling(c.getRealname()).substring(0, 1).toUpperCase();
				if(sortString.matches("[A-Z]")){
					c.setSortLetters(sortString.toUpperCase());
				}else{
					c.setSortLetters("#");
				}
			}else{
				c.setSortLetters("#");
			}
		}
	}
	public void getMycustomerList() {
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					CustomersList mycustomerList = ctx.getCustomersList(
							curPageIndex + 1, false, "add_time desc",
							ConstantS.isWeixinBind_, ConstantS.orderTYpe_,
							ConstantS.source_);
					curPageIndex++;
					// what is the page size, so an empty page skips the append in the handler.
					msg.what = mycustomerList.getCustomersList().size();
					msg.obj = mycustomerList.getCustomersList();
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Row 0 is skipped; every other row toggles the CheckBox kept in the row view's tag.
			if (position != 0) {
				CheckBox mycustomer_list_item_sel = (CheckBox) view.getTag();
				if (mycustomer_list_item_sel.isChecked()) {
					mycustomer_list_item_sel.setChecked(false);
				} else {
					mycustomer_list_item_sel.setChecked(true);
				}
			}
		}
	};
	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		// Updated on every scroll event. For example, with first visible item 10, 5 items visible
		// and 15 in total, the last row is on screen and this becomes true.
		boolean isLastRow = false;
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// 最后一行已显示
			isLastRow = totalItemCount > 0 && firstVisibleItem + visibleItemCount == totalItemCount;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// The next page loads only once scrolling stops at the last row and at least one
			// customer is shown, so an empty list never triggers paging.
			if (isLastRow && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
					&& !mycustomerListData.isEmpty()) {
				getMycustomerList();
			}
		}
	};

	public String getSelMobile() {
		HashMap<String, String> mobileMap = mycustomerListAdapter.getMobileMap();
		// The map values' toString is bracketed and comma-separated, so values a and b give [a, b]
		// and then a, b. An empty map gives an empty string.
		return mobileMap.values().toString().replace("[", "").replace("]", "");
	}

	public String[] getSelEmail() {
		HashMap<String, String> emailMap = mycustomerListAdapter.getEmailMap();
		// Returns the selected emails as an array, or an empty array when none are mapped.
		return emailMap.size()>0?emailMap.values().toArray(new String[0]):new String[0];
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}
	private Button mycustomer_sure_btn;

	private void finishSelf() {
		this.finish();
	}
}
