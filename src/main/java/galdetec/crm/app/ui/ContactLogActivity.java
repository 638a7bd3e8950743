/*
 * Shows one customer's name, order count and contact history. onCreate reads the Customer from the
 * intent and calls getContactLogList, whose worker thread fetches a page and posts it to the
 * handler. The handler appends the page to contactLogData, the list behind the adapter, and starts
 * the next request while full pages arrive. Each request starts only after the previous response,
 * so curPageIndex is advanced by one request at a time.
 */
package galdetec.crm.app.ui;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.SimpleAdapter.ViewBinder;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import galdetec.crm.app.AppContext;
import galdetec.crm.app.AppException;
import galdetec.crm.app.api.ApiClient;
import galdetec.crm.app.bean.Customer;
import galdetec.crm.wetobao.R;

/**
 * 人脉日志
 */
public class ContactLogActivity extends BaseActivity{
	private TextView foot_more;
	private ProgressBar foot_progress;
	private View foot_view;
	private ImageView common_back_img;
	private TextView contact_log_customer_realname;
	private TextView contact_log_customer_ordernum;
	private ListView contact_log_customer_record;
	
	private Handler handler;
	private AppContext ctx;
	private Customer customer;
	private int curPageIndex;
	private List<Map<String,?>> contactLogData = new ArrayList<Map<String,?>>(); 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_contact_log);
		contact_log_customer_realname = (TextView)findViewById(R.id.contact_log_customer_realname);
		contact_log_customer_ordernum = (TextView) findViewById(R.id.contact_log_customer_ordernum);
		contact_log_customer_record = (ListView) findViewById(R.id.contact_log_customer_record);
		foot_view = getLayoutInflater().inflate(R.layout.listview_footer, null);
		foot_more = (TextView) foot_view.findViewById(R.id.listview_foot_more);
		foot_progress = (ProgressBar) foot_view.findViewById(R.id.listview_foot_progress);
		// Added before setAdapter, which older Android list views require for footer views.
		contact_log_customer_record.addFooterView(foot_view);
		common_back_img = (ImageView) findViewById(R.id.common_back_img);
		common_back_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishSelf();	
			}
		});
		ctx = (AppContext) getApplication();
		// The starting intent must carry a Customer under "obj"; without it the getters below
		// throw a NullPointerException.
		customer = (Customer) getIntent().getSerializableExtra("obj");
		String mobile = customer.getMobile();
		String realname = customer.getRealname();
		int orderNum = customer.getOrderNum();
		contact_log_customer_realname.setText(realname);
		contact_log_customer_ordernum.setText("订单数:" + String.valueOf(orderNum));
		
		SimpleAdapter simpleAdapter = new SimpleAdapter(
				ctx, contactLogData, R.layout.contact_log_listitem,
					new String[]{"method","addtime"},
					new int[]{R.id.contact_log_listitem_img,R.id.contact_log_listitem_record});
		contact_log_customer_record.setAdapter(simpleAdapter);
		simpleAdapter.setViewBinder(new ViewBinder() {
			public boolean setViewValue(View view, Object data,
					String textRepresentation) {
				// Returns true only for the image view, so SimpleAdapter still sets the addtime
				// text itself. The method code picks the icon: "1" gives the tweet icon, "2" the
				// comment icon, and any other value such as "3" the detail icon.
				boolean falg = false;
				if(view instanceof ImageView){
					ImageView iv = (ImageView) view;
					Drawable img;
					// The method value must be a String; the cast fails for any other type.
					if(((String) data).equals("1")){
						img = ctx.getResources().getDrawable(
								R.drawable.widget_bar_tweet_nor);
						iv.setImageDrawable(img);
					}else if(((String) data).equals("2")){
						img = ctx.getResources().getDrawable(
								R.drawable.widget_bar_comment_nor);
						iv.setImageDrawable(img);
					}else{
						img = ctx.getResources().getDrawable(
								R.drawable.widget_bar_detail_nor);
					}
					iv.setImageDrawable(img);
					falg = true;
				}
				return falg;
			}
		});
		
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// A failed request arrives with what -1 and adds nothing, then goes through the
				// same checks below. With no rows yet the footer shows the empty text; otherwise
				// the footer is removed.
				if(msg.what > 0 && msg.obj != null){
					contactLogData.addAll((List<Map<String,?>>) msg.obj);
				}
				// The footer shows "empty" only when nothing was ever loaded; after a full page of
				// 20 the next page is requested, and once the last page is in the footer is removed.
				if(contactLogData.size() == 0){
					foot_more.setText(R.string.load_empty);
					foot_progress.setVisibility(View.GONE);
				}else if(msg.what == 20){
					getContactLogList();
				}else{
					contact_log_customer_record.removeFooterView(foot_view);
				}
			}
		};
		// Called only after the handler is assigned, since the worker thread posts to it.
		getContactLogList();
	}
	
	/**
	 * Requests the next page on a new thread and posts the outcome to the handler. On success what
	 * is the row count and obj the list; on failure what is -1 and obj the AppException.
	 */
	public void getContactLogList(){
		new Thread(){
			@Override
			public void run() {
				Message msg = new Message();
				try {
					// Fetches the 20 rows of the next page (page indexes count from 1); the index
					// advances only after a successful call, so a failed request retries the same page.
					List<Map<String,?>> contactLogList = ApiClient.getContactLogList(ctx, curPageIndex + 1, 20, customer.getCustomerid());
					curPageIndex++;
					msg.what = contactLogList.size();
					msg.obj = contactLogList;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				// The handler was created on the main thread, so contactLogData is only changed
				// there and not on this worker thread.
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
}
