/*
 * Builds a seven-action popup grid for one shop: four share targets, sending to customers, copying
 * a share text and opening a shop screen. Each constructor casts the context to AppContext, stores
 * the shop if one is given, adds the actions, installs the listener and calls showHead. The
 * listener reads shop and target when a tap happens, and while no shop is set, taps do nothing.
 */
package greendroid.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;

import galdetec.crm.app.AppContext;
import galdetec.crm.app.api.ConstantS;
import galdetec.crm.app.bean.Shop;
import galdetec.crm.app.common.UIHelper;
import galdetec.crm.app.ui.ShopActivity;
import galdetec.crm.wetobao.R;

public class ShopActionGrid extends QuickActionGrid {
	public Activity getTarget() {
		return target;
	}
	public void setTarget(Activity target) {
		this.target = target;
	}
	/**
	 * Activity used for sharing and customer sending. The offline toast text is also read from it,
	 * so the network-checked actions throw NullPointerException if it was never set.
	 */
	private Activity target;
	private AppContext ctx;
	@SuppressLint("NewApi")
	private QuickActionWidget.OnQuickActionClickListener shopClickListener = new QuickActionWidget.OnQuickActionClickListener() {
		public void onQuickActionClicked(QuickActionWidget widget, int position) {
			if (shop != null) {
				// For a shop named S with URL u, the message is "我的店铺:,S，详情请点击u".
				String str = String
						.format("我的店铺:,%s，详情请点击%s",
								shop.getShopName(),
								shop.getShopUrl());
				String url = shop.getShopUrl();
				// The switch has no default, so positions without a matching case do nothing.
				switch (position) {
				
				
					// 微信
				case ConstantS.shop_grid_wx:
					UIHelper.showShareView(target, str, str, url,
							3);
					break;
					// 好友
				case ConstantS.shop_grid_friend:
					UIHelper.showShareView(target, str, str, url,
							2);
					break;
					// 新浪微博
				case ConstantS.shop_grid_weibo:
					UIHelper.showShareView(target, str, str, url,
							0);
					break;
					// QQ好友
				case ConstantS.shop_grid_qqzone:
					UIHelper.showShareView(target, str, str, url,
							1);
					break;
				case ConstantS.shop_grid_mycustomer:

					// Network type 0 counts as offline. Unlike the product grid, this grid reads
					// the toast text from target rather than from ctx.
					if (ctx.getNetworkType() == 0) {
						UIHelper.ToastMessage(ctx, target
								.getString(R.string.network_not_connected));
					} else {
						UIHelper.selMycustomerSend(target, str);
					}
					break;
				case ConstantS.shop_grid_copy:

					ClipboardManager cmb = (ClipboardManager) ctx
							.getSystemService(Context.CLIPBOARD_SERVICE);
					cmb.setText(str);
					// The success toast uses a literal string here, whereas the product grid uses
					// a resource.
					UIHelper.ToastMessage(ctx, "复制成功");
					break;
				case ConstantS.shop_grid_edit:
					if (ctx.getNetworkType() == 0) {
						UIHelper.ToastMessage(ctx, target
								.getString(R.string.network_not_connected));
					} else {
						UIHelper.toActivitySerialCommon(ctx,
								ShopActivity.class,
								shop);
					}
					break;
				}
			}
		}
	};
	
	/**
	 * The cast throws ClassCastException for any non-AppContext context, and shop stays null until
	 * setShop is called.
	 */
	public ShopActionGrid(Context context) {
		super(context);
		this.ctx = (AppContext) context;
		initShopGrid();
	}
	private Shop shop;

	/** 当前的店铺 */
	public Shop getShop() {
		return shop;
	}

	/** 当前的店铺 */
	public void setShop(Shop shop) {
		this.shop = shop;
	}
	public ShopActionGrid(Context context, Shop shop) {
		super(context);
		this.ctx = (AppContext) context;
		this.shop = shop;
		initShopGrid();
	}
	
	
	/** 初始化店铺Grid */
	private void initShopGrid() {
		// Edit is added last here, whereas the product grid adds it first.
		addQuickAction(new MyQuickAction(ctx, R.drawable.share_platform_wx,
				R.string.main_menu_product_wx));
		addQuickAction(new MyQuickAction(ctx,
				R.drawable.share_platform_friend,
				R.string.main_menu_product_friend));
		addQuickAction(new MyQuickAction(ctx,
				R.drawable.share_platform_sina,
				R.string.main_menu_product_weibo));
		addQuickAction(new MyQuickAction(ctx,
				R.drawable.share_platform_qq,
				R.string.main_menu_product_qq));
		addQuickAction(new MyQuickAction(ctx,
				R.drawable.share_mycustomer,
				R.string.main_menu_product_mycustomer));
		addQuickAction(new MyQuickAction(ctx,
				R.drawable.share_copy_product,
				R.string.main_menu_product_copy));
		addQuickAction(new MyQuickAction(ctx,R.drawable.share_edit,
				R.string.main_menu_product_edit));
		setOnQuickActionClickListener(shopClickListener);
		// showHead runs after the listener is installed; the product grid never calls it.
		showHead();
	}

}
