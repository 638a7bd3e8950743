/*
 * Shows one customer's name and order count, taken from the Customer passed under "obj" in the
 * Intent, then loads that customer's log entries on a background thread. The thread posts a
 * Message to a main-thread Handler, which builds an expandable list adapter from the entries,
 * opens the first group and hides the no-data tip; a failed load is shown through the exception's
 * toast.
 */
package galdetec.crm.app.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import galdetec.crm.app.AppContext;
import galdetec.crm.app.AppException;
import galdetec.crm.app.adapter.CustomerLogExpandableListAdapter;
import galdetec.crm.app.api.ApiClient;
import galdetec.crm.app.bean.Customer;
import galdetec.crm.app.bean.CustomerLog;
import galdetec.crm.wetobao.R;

public class CustomerLogActivity extends BaseActivity {
	// 页面元素
	private TextView customer_log_customer_realname, customer_log_customer_ordernum,nodata_tip;
	private ExpandableListView expandableListView;
	private Handler handler;
	private AppContext appContext;
	private ImageView common_back_img;
	private int customerId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_customer_log);
		// 获得界面元素
		customer_log_customer_realname = (TextView) findViewById(R.id.customer_log_customer_realname);
		customer_log_customer_ordernum = (TextView) findViewById(R.id.customer_log_customer_ordernum);
		expandableListView = (ExpandableListView) findViewById(R.id.customer_log_list);
		nodata_tip = (TextView)findViewById(R.id.nodata_tip);
		// 返回按钮
		common_back_img = (ImageView) this.findViewById(R.id.common_back_img);
		common_back_img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finishSelf();
			}
		});// end common_back_img.setOnClickListener

		// 上下文环境初始化
		appContext = (AppContext) getApplication();
		// 接收上个界面传递过来的数据
		Customer customer = (Customer) getIntent().getSerializableExtra("obj");
		customer.getMobile();
		String realname = customer.getRealname();
		// Kept in a field because the fetch thread started at the end of onCreate reads it, so it
		// must be set first.
		customerId = customer.getCustomerid();
		int orderNum = customer.getOrderNum();
		//填充基本信息
		customer_log_customer_realname.setText(realname);
		customer_log_customer_ordernum.setText("订单数:"
				+ String.valueOf(orderNum));

		/*************** 获取界面数据，初始化 ************/
		// 客户日志列表数据
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Only a non-empty result replaces the no-data tip. An empty list or a failure
				// (what == -1) leaves the tip visible and sets no adapter; a failure also shows its error.
				if (msg.what > 0 && msg.obj != null) {
					List<CustomerLog> customerLogData = (List<CustomerLog>) msg.obj;
					CustomerLogExpandableListAdapter customerLogAdapter = new CustomerLogExpandableListAdapter(
							appContext, customerLogData,
							R.layout.customer_log_list_group,
							R.layout.customer_log_list_child);
					expandableListView.setAdapter(customerLogAdapter);
					// 去掉默认带的箭头
					expandableListView.setGroupIndicator(null);
					// 默认展开第一个group
					if (expandableListView.getCount() > 0) {
						expandableListView.expandGroup(0);
					}
					
					nodata_tip.setVisibility(View.GONE);
				} else if (msg.what == -1) {
					((AppException) msg.obj).makeToast(CustomerLogActivity.this);
				}
			}
		};

		getCustomerLogListData();
	}

	/**
	 * 获取客户日志列表数据
	 */
	public void getCustomerLogListData() {
		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				try {

					List<CustomerLog> customerLogList = ApiClient
							.getCustomerLogList(appContext, customerId);
					// what carries the entry count, so an empty list (0) is told apart from a
					// failure (-1).
					msg.what = customerLogList.size();
					msg.obj = customerLogList;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}// end run()
		}.start();

	}// end getCustomerLogListData()

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}

	/**
	 * 结束自身
	 */
	private void finishSelf() {
		this.finish();
	}// end finishSelf

}// end CustomerLogActivity
