/*
 * Shows one customer's orders as a paged pull-to-refresh list. The customer comes in as the
 * serializable extra "obj". getCustomerOrderList fetches a page of 20 on a background thread,
 * moves curPageIndex forward and posts the page to handler. The handler runs on the main thread
 * and adds the page to customerOrderListData, the list behind the adapter; it replaces the rows
 * when the page is the first. Pull-to-refresh starts again at page 1, and scrolling to the bottom
 * loads the next page. Tapping an order attaches the customer and opens OrderDetailActivity.
 */
package galdetec.crm.app.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import galdetec.crm.app.AppContext;
import galdetec.crm.app.AppException;
import galdetec.crm.app.adapter.ListViewOrderAdapter;
import galdetec.crm.app.api.ApiClient;
import galdetec.crm.app.bean.Customer;
import galdetec.crm.app.bean.Order;
import galdetec.crm.app.bean.OrdersList;
import galdetec.crm.app.common.UIHelper;
import galdetec.crm.app.widget.PullToRefreshListView;
import galdetec.crm.wetobao.R;

public class CustomerOrderListActivity extends BaseActivity {
	
	
	private ImageView common_back_img;
	
	private View foot_view;
	private Customer customer;
	private TextView foot_more;
	private ProgressBar foot_progress;
	private Handler handler;
	private PullToRefreshListView customer_order_list;
	private AppContext appContext;
	/**
	 * Pages loaded so far; the next request asks for page curPageIndex + 1. It goes back to 0 on
	 * refresh, and becomes 1 once the first page arrives.
	 */
	private int curPageIndex = 0;
	/**
	 * This same list instance is handed to the adapter, so rows change only through this list
	 * followed by notifyDataSetChanged.
	 */
	private List<Order> customerOrderListData = new ArrayList<Order>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_customer_order_list);
		
		customer_order_list = (PullToRefreshListView) findViewById(R.id.customer_order_list);
        foot_view = getLayoutInflater().inflate(R.layout.listview_footer,null);
        foot_more = (TextView) foot_view.findViewById(R.id.listview_foot_more);
        foot_progress = (ProgressBar) foot_view.findViewById(R.id.listview_foot_progress);
        // The footer holds the "more" text and a progress bar. It is added before setAdapter,
        // which older ListView versions require for footer views.
        customer_order_list.addFooterView(foot_view);
		
		common_back_img = (ImageView) this.findViewById(R.id.common_back_img);
		common_back_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishSelf();
			}
		});
		
		appContext = (AppContext) getApplication();
		
		// This customer is sent with every page request and attached to every order that gets
		// opened.
		customer = (Customer) this.getIntent().getSerializableExtra("obj");
		
		final ListViewOrderAdapter customerOrderAdapter = new ListViewOrderAdapter(appContext,customerOrderListData,R.layout.order_listitem);

		customer_order_list.setAdapter(customerOrderAdapter);
		customer_order_list.setOnScrollListener(scrollListener);
		customer_order_list.setOnItemClickListener(itemClickListener);
		customer_order_list.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
	    	public void onRefresh() {
	    	  // Resetting to 0 makes the next fetch request page 1. When that page arrives,
	    	  // curPageIndex is 1, which tells the handler to drop the old rows.
	    	  curPageIndex = 0;
	      	  getCustomerOrderList(); 
	        }
	    });
		
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				
				// msg.what carries the page size, or -1 on failure. An empty page (0) or an error
				// leaves the current rows untouched.
				if (msg.what >0) {
					
					if (msg.obj != null) {
						// Example: after a refresh, page 1 is fetched and curPageIndex becomes 1,
						// so old rows are cleared first. Pages 2, 3 and so on arrive with
						// curPageIndex at 2, 3 and are appended.
						if (curPageIndex == 1)
							customerOrderListData.clear();
						customerOrderListData.addAll((List<Order>)msg.obj);
						customerOrderAdapter.notifyDataSetChanged();
					}
				}
				
				// With no orders at all, the footer switches to the empty text and hides its
				// spinner; otherwise the footer is taken off the list.
				if (customerOrderListData.size() == 0) {
					foot_more.setText(R.string.load_empty);
					foot_progress.setVisibility(View.GONE);
				}else {
					customer_order_list.removeFooterView(foot_view);
				}
				// Called on every outcome, failure included, so the pull-to-refresh header always
				// finishes.
				customer_order_list.onRefreshComplete();
			}
		};
		
		// This runs last, after handler is assigned, because the fetch thread posts its result to
		// handler.
		customer_order_list.clickRefresh();
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
			if (position==0)return;
			Order order = null;
			// The Order is read from a view tag. A row that is itself a TextView carries it
			// directly; any other row keeps it on its order_listitem_face image.
			if (view instanceof TextView) {
				order = (Order) view.getTag();
			}else {
				ImageView iv = (ImageView) view.findViewById(R.id.order_listitem_face);
				order = (Order) iv.getTag();
			}
			if(order == null)return;
			// The detail screen receives the order with this activity's customer set on it.
			order.setCustomer(customer);
			UIHelper.toActivitySerialCommon(view.getContext(), OrderDetailActivity.class, order);
		}
	};
	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		// Updated on every scroll. Example: firstVisibleItem 15 + visibleItemCount 5 ==
		// totalItemCount 20 means the final row is on screen.
		boolean isLastRow = false;
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
			// 最后一行已显示
			isLastRow = totalItemCount > 0 && firstVisibleItem + visibleItemCount == totalItemCount;
		}
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// The next page loads only when scrolling stops on the last row and at least 20 orders
			// are held. 20 is the page size, so a list shorter than one full page never asks for
			// more.
			if (isLastRow && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE&& !customerOrderListData.isEmpty()&&customerOrderListData.size()>=20) {
				Log.i("*****get list******",String.valueOf(scrollState));
				getCustomerOrderList();
			}
		}
	};
	
	public void getCustomerOrderList(){
		new Thread(){
			public void run() {
				Message msg = new Message();
				try {
					// The requested page is curPageIndex + 1. curPageIndex goes up only after the
					// call returns without an AppException, so a failed page is requested again on
					// the next load.
					OrdersList customerOrdersList = ApiClient.getCustomerOrderList(appContext,customer,curPageIndex + 1, 20);
					curPageIndex++;
					msg.what = customerOrdersList.getOrdersList().size();
					msg.obj = customerOrdersList.getOrdersList();
				} catch (AppException e) {
					e.printStackTrace();
					// On failure, what is set to -1 and the exception is stored; the handler only
					// checks what > 0, so no rows are added.
					msg.what = -1;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	private void finishSelf() {
		finish();
	}
}
