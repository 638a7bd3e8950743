/*
 * Lists promotions for catalog "0" or "1", chosen by two tab buttons, in a pull-to-refresh list.
 * Every reload goes through the list's refresh: onRefresh clears the shared promotionListData,
 * gePromotionList fetches 20 entries sorted by "add_time desc" on a background thread, and the
 * main-thread Handler appends them and ends the refresh. A broadcast on the promotion-list refresh
 * action triggers the same reload; its receiver is registered in onCreate and unregistered in
 * onDestroy. Tapping a row opens a CouponActionGrid for that row's Promotion.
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
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import greendroid.widget.CouponActionGrid;

import java.util.ArrayList;
import java.util.List;

import galdetec.crm.app.AppContext;
import galdetec.crm.app.AppException;
import galdetec.crm.app.adapter.PromotionListAdapter;
import galdetec.crm.app.api.ApiClient;
import galdetec.crm.app.bean.Promotion;
import galdetec.crm.app.common.UIHelper;
import galdetec.crm.app.widget.PullToRefreshListView;
import galdetec.crm.wetobao.R;

public class PromotionActivity extends Activity implements View.OnClickListener {
	private AppContext ctx;
	private Button coupon_cg_0 = null;
	private Button coupon_cg_1 = null;
	private String curCatalog = "0";
	private int curPageIndex;
	private PullToRefreshListView promotion_list;
	/**
	 * The adapter is given this same list instance, so clearing or filling it here changes what
	 * the adapter shows.
	 */
	private List<Promotion> promotionListData = new ArrayList<Promotion>();
	private Handler handler;
	private CouponActionGrid actionGrid;
	private PromotionRefreshListReceiver refreshListReceiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_promotion);
		ctx = (AppContext) getApplication();
		registerReceiver();

		coupon_cg_0 = (Button) findViewById(R.id.coupon_cg_0);
		// Catalog "0" is the starting catalog, so its button starts disabled as the active tab.
		coupon_cg_0.setEnabled(false);
		coupon_cg_1 = (Button) findViewById(R.id.coupon_cg_1);
		coupon_cg_0.setOnClickListener(this);
		coupon_cg_1.setOnClickListener(this);

		ImageView common_back_img = (ImageView) findViewById(R.id.common_back_img);
		common_back_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finishSelf();
			}
		});

		Button promotion_add = (Button) findViewById(R.id.promotion_add);
		promotion_add.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				UIHelper.toActivityCommon(PromotionActivity.this,
						PromotionAddActivity.class);
			}
		});

		promotion_list = (PullToRefreshListView) findViewById(R.id.promotion_list);
		PromotionListAdapter promotionListAdapter = new PromotionListAdapter(ctx,promotionListData, R.layout.coupon_listitem_simple);
		promotion_list.setAdapter(promotionListAdapter);
		promotion_list.setOnItemClickListener(itemClickListener);
		promotion_list.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				promotionListData.clear();
				gePromotionList();
			}
		});

		handler = new Handler() {
			public void handleMessage(Message msg) {
				// msg.what is the number fetched, or -1 after an AppException; only a non-empty
				// result is appended, onto a list that onRefresh has just cleared.
				if (msg.what > 0 && msg.obj != null) {
					promotionListData.addAll((List<Promotion>) msg.obj);
				}
				if (promotionListData.size() == 0) {
					UIHelper.ToastMessage(ctx, "暂无数据");
				}
				// Runs on every outcome, errors included, so the pull-to-refresh header is reset
				// after each load.
				promotion_list.onRefreshComplete();
			}
		};
		// The first load goes through the same refresh path a pull uses.
		promotion_list.clickRefresh();
		actionGrid = new CouponActionGrid(ctx , this);
	}

	public void gePromotionList() {
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					// Asks for page curPageIndex, 20 items, for whichever catalog curCatalog holds
					// when the thread runs.
					List<Promotion> list = ApiClient.getPromotionList(ctx, curPageIndex, 20, "add_time desc", "", "", curCatalog);
					msg.what = list.size();
					msg.obj = list;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			};
		}.start();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}

	public void finishSelf() {
		this.finish();
	}
	
	private void registerReceiver() {
        refreshListReceiver = new PromotionRefreshListReceiver(); // 广播侦听接收器
        IntentFilter filter = new IntentFilter();
	       // Only broadcasts with this exact action reach the receiver; onDestroy removes it
	       // again.
	       filter.addAction("galdetec.crm.app.action.promotion.list.refresh");
	       registerReceiver(refreshListReceiver, filter);
    } 
	@Override
	protected void onDestroy() {
		this.unregisterReceiver(refreshListReceiver);
		super.onDestroy();
	}
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			TextView tv=(TextView)view.findViewById(R.id.coupon_listitem_couponname);
			// The Promotion is taken from the tag of the row's name view, so the row must carry it
			// there.
			Promotion promotion = (Promotion) tv.getTag(); 
			actionGrid.setObj(promotion);
			actionGrid.show(view);
		} 
	};
	@Override
	public void onClick(View v) {
		// Each button stays disabled while its catalog is active, and a tap re-enables the other
		// one; tapping coupon_cg_1 enables coupon_cg_0, sets catalog "1", refreshes, then disables
		// coupon_cg_1.
		if (v.getId() == R.id.coupon_cg_0) {
			this.curCatalog = "0"; 
			promotion_list.clickRefresh();
			coupon_cg_0.setEnabled(false);
		} else {
			coupon_cg_0.setEnabled(true);
		}

		if (v.getId() == R.id.coupon_cg_1) {
			this.curCatalog = "1";
			promotion_list.clickRefresh();
			coupon_cg_1.setEnabled(false);
		} else {
			coupon_cg_1.setEnabled(true);
		}
	}
	class PromotionRefreshListReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			// Reloads the current catalog from an empty list whenever the refresh action is
			// broadcast.
			promotionListData.clear();
			promotion_list.clickRefresh();
		}
	}
    
}
