/*
 * Lists the coupons of one of two catalogs, "0" or "1", chosen with two buttons. getCouponList
 * loads them on a worker thread and posts the result to the handler. The handler appends the rows
 * to couponListData, shows the error or an empty-list toast, and ends the pull-to-refresh. A pull,
 * a catalog switch and a refresh broadcast all restart the load through the list's refresh. The
 * add button opens CouponAddActivity, and tapping a row opens an action grid for that coupon.
 */
package galdetec.crm.app.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import greendroid.widget.CouponActionGrid;

import java.util.ArrayList;
import java.util.List;

import galdetec.crm.app.AppContext;
import galdetec.crm.app.AppException;
import galdetec.crm.app.adapter.CouponListAdapter;
import galdetec.crm.app.api.ApiClient;
import galdetec.crm.app.bean.Coupon;
import galdetec.crm.app.common.UIHelper;
import galdetec.crm.app.widget.PullToRefreshListView;
import galdetec.crm.wetobao.R;

/**
 * 优惠券
 */
public class CouponActivity extends Activity implements OnClickListener {
	private AppContext ctx;
	private PullToRefreshListView coupon_list;
	private int curPageIndex;
	private Handler handler;
	private List<Coupon> couponListData = new ArrayList<Coupon>();
	private CouponRefreshListReceiver refreshListReceiver;
	private CouponActionGrid couponActionGrid;
	private Button promotion_cg_0 = null;
	private Button promotion_cg_1 = null;
	private String curCatalog = "0";// 当前请求的列表类别："0" 或 "1"

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_coupon);
		ctx = (AppContext) getApplication();
		registerReceiver();
		promotion_cg_0 = (Button) findViewById(R.id.promotion_cg_0);
		// Catalog "0" is the default, so its button starts disabled; onClick keeps the disabled
		// button matching the shown catalog.
		promotion_cg_0.setEnabled(false);
		promotion_cg_1 = (Button) findViewById(R.id.promotion_cg_1);
		promotion_cg_0.setOnClickListener(this);
		promotion_cg_1.setOnClickListener(this);
		ImageView common_back_img = (ImageView) findViewById(R.id.common_back_img);
		common_back_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishSelf();
			}
		});
		Button coupon_add = (Button) findViewById(R.id.coupon_add);
		coupon_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UIHelper.toActivityCommon(CouponActivity.this,
						CouponAddActivity.class);
			}
		});
		coupon_list = (PullToRefreshListView) findViewById(R.id.coupon_list);
		CouponListAdapter couponListAdapter = new CouponListAdapter(ctx,
				couponListData, R.layout.coupon_listitem_simple);
		coupon_list.setAdapter(couponListAdapter);
		coupon_list.setOnItemClickListener(itemClickListener);
		coupon_list.setOnScrollListener(scrollListener);
		coupon_list.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Cleared before loading, so the response replaces the rows instead of being
				// appended to them.
				couponListData.clear();
				getCouponList();
			}
		});
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// what holds the page size on success and -1 on failure; a failure shows its
				// error, else the toast appears whenever the list is still empty after the response.
				if (msg.what > 0 && msg.obj != null) {
					couponListData.addAll((List<Coupon>) msg.obj);
				}
				if (msg.what == -1) {
					((AppException) msg.obj).makeToast(ctx);
				} else if (couponListData.size() == 0) {
					UIHelper.ToastMessage(ctx, "暂无数据");
				}
				coupon_list.onRefreshComplete();
			}
		};
		// The first load goes through the list's refresh, whose onRefresh listener above clears
		// the list and calls getCouponList.
		coupon_list.clickRefresh();
		couponActionGrid = new CouponActionGrid(ctx, CouponActivity.this);
	}

	/**
	 * Any broadcast with the coupon refresh action reaches CouponRefreshListReceiver until
	 * onDestroy unregisters it.
	 */
	private void registerReceiver() {
		refreshListReceiver = new CouponRefreshListReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("galdetec.crm.app.action.coupon.list.refresh");
		registerReceiver(refreshListReceiver, filter);
	}

	/**
	 * Requests coupons of curCatalog, 20 at a time sorted by "add_time desc", passing curPageIndex
	 * as the page argument. It posts the count and list, or -1 and the exception, to the handler.
	 */
	public void getCouponList() {
		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					List<Coupon> couponList = ApiClient.getCouponList(ctx,
							curPageIndex, 20, "add_time desc", curCatalog, "",
							"");
					msg.what = couponList.size();
					msg.obj = couponList;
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

	public void finishSelf() {
		this.finish();
	}

	@Override
	protected void onDestroy() {
		// Unregisters the receiver registered in onCreate; leaving it registered would leak it
		// past this activity.
		unregisterReceiver(refreshListReceiver);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// curCatalog is set before clickRefresh, so the request made by the refresh uses the new
		// catalog. The two buttons then swap which one is disabled.
		switch (v.getId()) {
		case R.id.promotion_cg_0:
			curCatalog = "0";
			coupon_list.clickRefresh();
			promotion_cg_0.setEnabled(false);
			promotion_cg_1.setEnabled(true);
			break;
		case R.id.promotion_cg_1:
			curCatalog = "1";
			coupon_list.clickRefresh();
			promotion_cg_1.setEnabled(false);
			promotion_cg_0.setEnabled(true);
			break;
		}
	}

	private OnItemClickListener itemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The tapped coupon comes from the tag on the row's name view, so each row must store
			// its Coupon there. The action grid is then given that coupon and shown for the tapped
			// row view.
			TextView tv = (TextView) view
					.findViewById(R.id.coupon_listitem_couponname);
			Coupon coupon = (Coupon) tv.getTag();
			couponActionGrid.setObj(coupon);
			couponActionGrid.show(view);
		}
	};

	private OnScrollListener scrollListener = new OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}
	};

	class CouponRefreshListReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Clearing first means the reload replaces the list rather than adding to it.
			couponListData.clear();
			coupon_list.clickRefresh();
		}
	}
}
