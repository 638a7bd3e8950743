/*
 * Presents a six-entry quick action grid for one coupon or promotion and carries out the chosen
 * entry, and offers confirmation dialogs that delete that item in the background. setObj stores
 * the item. The click listener reads the item together with the source activity, whose type
 * (CouponActivity or PromotionActivity) decides how obj is cast and how the share text is built.
 * The delete dialogs start AsyncTasks that call ApiClient off the main thread, toast the outcome
 * and broadcast a list refresh. setObj must be called before a click, because clicks do nothing
 * while obj is null.
 */
package greendroid.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;

import galdetec.crm.app.AppContext;
import galdetec.crm.app.AppException;
import galdetec.crm.app.api.ApiClient;
import galdetec.crm.app.bean.Coupon;
import galdetec.crm.app.bean.Promotion;
import galdetec.crm.app.bean.Result;
import galdetec.crm.app.bean.User;
import galdetec.crm.app.common.TimeUtil;
import galdetec.crm.app.common.UIHelper;
import galdetec.crm.app.ui.CouponActivity;
import galdetec.crm.app.ui.CouponAddActivity;
import galdetec.crm.app.ui.PromotionActivity;
import galdetec.crm.app.ui.PromotionAddActivity;
import galdetec.crm.wetobao.R;

public class CouponActionGrid extends QuickActionGrid{
	
	/**
	 * Cast from the constructor's context, so that context must be the application's AppContext.
	 * It supplies the login user, the clipboard service and the toasts.
	 */
	private AppContext ctx;
	/**
	 * Activity whose type picks the Coupon or the Promotion branch. The one-argument constructor
	 * leaves it null, and then neither branch matches.
	 */
	private Activity source;
	/**
	 * Coupon or Promotion set through setObj. Its real type has to agree with source, because each
	 * branch casts it without checking.
	 */
	private Object obj;
	
	public CouponActionGrid(Context context) {
		super(context);
		ctx = (AppContext) context;
		initCouponGrid();
	}
	
	public CouponActionGrid(Context context,Activity activity) {
		super(context);
		ctx = (AppContext) context;
		source = activity;
		initCouponGrid();
	}
	
	/**
	 * 初始化分享OPTION
	 */
	private void initCouponGrid(){
		// Insertion order fixes each entry's position: 0 to 3 share, 4 edits and 5 copies,
		// matching the listener's switch. Reordering these lines changes what each entry does.
		addQuickAction(new MyQuickAction(ctx,R.drawable.share_platform_wx,R.string.main_menu_product_wx));
		addQuickAction(new MyQuickAction(ctx,R.drawable.share_platform_friend,R.string.main_menu_product_friend));
		addQuickAction(new MyQuickAction(ctx,R.drawable.share_platform_sina,R.string.main_menu_product_weibo));
		addQuickAction(new MyQuickAction(ctx,R.drawable.share_platform_qq,R.string.main_menu_product_qq));
		addQuickAction(new MyQuickAction(ctx,R.drawable.share_edit,R.string.main_menu_product_edit));
		addQuickAction(new MyQuickAction(ctx,R.drawable.share_copy_product,R.string.main_menu_product_copy));
		setOnQuickActionClickListener(quickActionClickListener);
		showHead();
	}
	
	/** 快捷显示列表点击事件处理 */
	private QuickActionWidget.OnQuickActionClickListener quickActionClickListener = new OnQuickActionClickListener() {
		@SuppressLint("NewApi")
		public void onQuickActionClicked(QuickActionWidget widget, int position) {
			if(obj != null){
				User user = ctx.getLoginInfo();
				// Defaults used when source is neither activity: the text is empty and the link is
				// the login user's shop URL.
				String info  = "";
				String infoUrl = user.getShopUrl();
				if(source instanceof CouponActivity){
					Coupon coupon = (Coupon) obj;
					infoUrl = coupon.getUrl();
					// The text starts with the shop name, a spaced dash and the coupon name, then
					// gives the formatted start and end times and the coupon's URL. That URL also
					// replaces the shop URL as the share link.
					info =String.format("%s  -  %s, 请多多支持！  有效期:%s 至  %s ,  详情请点击:%s",user.getShopName(),coupon.getCouponName(),TimeUtil.formatTimeSimple(coupon.getStartTime()),TimeUtil.formatTimeSimple(coupon.getEndTime()),infoUrl);
				}
				if(source instanceof PromotionActivity){
					Promotion promotion = (Promotion) obj;
					infoUrl = promotion.getUrl();
					// Same layout as the coupon text, filled from the promotion's name, times and
					// URL.
					info =String.format("%s  -  %s, 请多多支持！  有效期:%s 至  %s ,  详情请点击:%s",user.getShopName(),promotion.getPromotionName(),TimeUtil.formatTimeSimple(promotion.getStartTime()),TimeUtil.formatTimeSimple(promotion.getEndTime()),infoUrl);
				}
				// Positions 0 to 3 pass the same text as both the title and the body, plus the
				// item URL. They differ only in the final integer handed to showShareView.
				switch (position) {
					case 0:
						UIHelper.showShareView(source,info,info,infoUrl,3);
						break;
					case 1:
						UIHelper.showShareView(source,info,info,infoUrl,2);
						break;
					case 2:
						UIHelper.showShareView(source,info,info,infoUrl,0);
						break;
					case 3:
						UIHelper.showShareView(source,info,info,infoUrl,1);
						break;
					case 4:
						// Edit opens the add screen of the item's kind and passes the item itself.
						// With no recognised source, nothing opens.
						if(source instanceof CouponActivity){
							UIHelper.toActivitySerialCommon(source, CouponAddActivity.class, (Coupon) obj);
						}
						if(source instanceof PromotionActivity){
							UIHelper.toActivitySerialCommon(source, PromotionAddActivity.class, (Promotion) obj);
						}
						break;
					case 5:
						// Copies the built text, which is empty when source is neither activity.
						ClipboardManager cmb = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
						cmb.setText(info);
						UIHelper.ToastMessage(ctx, "复制成功");
						break;
					default:
						break;
				}
			}
		}
	};

	/**
	 * 删除优惠券
	 * @param context
	 */
	public void isCouponDel(Context context) {
		// The dialog is built on the passed context, which must be able to show a window,
		// typically an activity.
		final AlertDialog.Builder b = new AlertDialog.Builder(context);
		b.setTitle("提示");
		b.setMessage("确定要删除该优惠券吗？删除后不能恢复");
		b.setPositiveButton("确定",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// A fresh task is created for each confirmation, because an AsyncTask instance can
				// be executed only once. The null negative listener just closes the dialog.
				CouponDelTask couponDelTask = new CouponDelTask();
				couponDelTask.execute();
			}
		});
		b.setNegativeButton("取消", null);
		b.show();
	}
	
	
	/**
	 * 删除促销活动
	 * @param context
	 */
	public void isPromotionDel(Context context) {
		final AlertDialog.Builder b = new AlertDialog.Builder(context);
		b.setTitle("提示");
		b.setMessage("确定要删除该促销活动吗？删除后不能恢复");
		b.setPositiveButton("确定",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Same flow as coupon deletion, but it runs PromotionDelTask.
				PromotionDelTask promotionDelTask = new PromotionDelTask();
				promotionDelTask.execute();
			}
		});
		b.setNegativeButton("取消", null);
		b.show();
	}


	public void setObj(Object obj) {
		this.obj = obj;
	}
	/**
	 * 优惠券删除
	 */
	class CouponDelTask extends AsyncTask<String, Integer, String> {
		/**
		 * Result of the delete call. It is written on the background thread and read in
		 * onPostExecute on the main thread.
		 */
		private Result rs = null;
		private AppException err = null;
		@Override
		protected String doInBackground(String... params) {
			// A failed call leaves rs null and keeps the AppException, whose message onPostExecute
			// shows instead of broadcasting the refresh.
			try {
				rs = ApiClient.delCoupon(ctx, (Coupon)obj);
			} catch (AppException e) {
				e.printStackTrace();
				err = e;
			}
			return null;
		}
		@Override
		protected void onPostExecute(String result) {
			if (rs != null) {
				// The server's message from the Result is toasted whether the delete succeeded or
				// was refused.
				UIHelper.ToastMessage(ctx, rs.getErrorMessage());
			} else {
				err.makeToast(ctx);
				return;
			}
			//删除后刷新
			Intent intent = new Intent("galdetec.crm.app.action.coupon.list.refresh");
			// The list refreshes after a delete the server refused as well as a successful one.
			ctx.sendBroadcast(intent);
		}
	}
	
	/**
	 * 促销活动删除
	 */
	class PromotionDelTask extends AsyncTask<String, Integer, String> {
		private Result rs = null;
		private AppException err = null;
		@Override
		protected String doInBackground(String... params) {
			try {
				// As with coupons, obj is read when the task runs, and a failed call leaves rs
				// null and keeps the AppException.
				rs = ApiClient.delPromotion(ctx, (Promotion)obj);
			} catch (AppException e) {
				e.printStackTrace();
				err = e;
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			if (rs != null) {
				UIHelper.ToastMessage(ctx, rs.getErrorMessage());
			} else {
				err.makeToast(ctx);
				return;
			}
			// Promotion lists registered for this action reload. As with coupons, it is sent after
			// any non-null result.
			Intent intent = new Intent("galdetec.crm.app.action.promotion.list.refresh");
			//删除后刷新
			ctx.sendBroadcast(intent);
		}
	}
	
}
