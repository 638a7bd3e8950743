/*
 * Builds a nine-action popup grid for one product and turns each tap into one of three actions:
 * opening one of three product screens, sharing or sending a text built from the product, or
 * copying that text. Both constructors store the context as AppContext and the product if one is
 * given. They then add the actions and install the click listener. The listener reads curProduct
 * and target only when a tap happens, so setProduct and setTarget can be called at any time before
 * that. While no product is set, taps do nothing.
 */
package greendroid.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;

import galdetec.crm.app.AppContext;
import galdetec.crm.app.api.ConstantS;
import galdetec.crm.app.bean.Product;
import galdetec.crm.app.common.UIHelper;
import galdetec.crm.app.ui.ProductAdd;
import galdetec.crm.app.ui.ProductLogByProduct;
import galdetec.crm.app.ui.ProductShare;
import galdetec.crm.wetobao.R;

/**
 * Quick-action grid for one product: nine actions whose click positions must match the order they
 * are added in initProductGrid.
 */
public class ProductActionGrid extends QuickActionGrid {
	/**
	 * The annotation suppresses lint's API-level check for this field, whose listener uses
	 * android.content.ClipboardManager.
	 */
	@SuppressLint("NewApi")
	private QuickActionWidget.OnQuickActionClickListener productClickListener = new QuickActionWidget.OnQuickActionClickListener() {
		public void onQuickActionClicked(QuickActionWidget widget, int position) {
			if (curProduct != null) {
				// The name and URL are inserted in that order, so a product named A with URL u
				// gives "我们有新产品了,A，详情请点击u".
				String str = String
						.format("我们有新产品了,%s，详情请点击%s",
								curProduct.getName(),
								curProduct.getProductUrl());
				String url = curProduct.getProductUrl();
				// 修改
				switch (position) {
				case ConstantS.PRODUCT_EDIT:
					// A network type of 0 counts as offline: a toast replaces the screen launch.
					// The same guard protects the log, show and customer-sending cases.
					if (appContext.getNetworkType() == 0) {
						UIHelper.ToastMessage(
								appContext,
								appContext
										.getString(R.string.network_not_connected));
					} else {
						UIHelper.toActivitySerialCommon(appContext,
								ProductAdd.class, curProduct);
					}
					break;

				// 查看记录
				case ConstantS.PRODUCT_SEELOG:
					if (appContext.getNetworkType() == 0) {
						UIHelper.ToastMessage(
								appContext,
								appContext
										.getString(R.string.network_not_connected));
					} else {
						UIHelper.toActivitySerialCommon(appContext,
								ProductLogByProduct.class, curProduct);
					}
					break;
				case ConstantS.PRODUCT_SHOW:
					if (appContext.getNetworkType() == 0) {
						UIHelper.ToastMessage(
								appContext,
								appContext
										.getString(R.string.network_not_connected));
					} else {
						UIHelper.toActivitySerialCommon(appContext,
								ProductShare.class, curProduct);
					}
					break;
				// 微信
				case ConstantS.PRODUCT_WX:
					// The four sharing cases skip the network check and pass the message twice
					// plus the URL; only the trailing integer differs between them. They use
					// target, which is null unless setTarget was called.
					UIHelper.showShareView(target, str, str, url,
							3);
					break;
				// 好友
				case ConstantS.PRODUCT_FRIEND:
					UIHelper.showShareView(target, str, str, url,
							2);
					break;
				// 新浪微博
				case ConstantS.PRODUCT_WEIBO:
					UIHelper.showShareView(target, str, str, url,
							0);
					break;
				// QQ好友
				case ConstantS.PRODUCT_QQ:
					UIHelper.showShareView(target, str, str, url,
							1);
					break;
				case ConstantS.PRODUCT_MYCUSTOMER:
					if (appContext.getNetworkType() == 0) {
						UIHelper.ToastMessage(
								appContext,
								appContext
										.getString(R.string.network_not_connected));
					} else {
						UIHelper.selMycustomerSend(target, str);
					}
					break;
				case ConstantS.PRODUCT_COPY:
					// Copying needs no network and puts the whole message, not just the URL, on
					// the system clipboard.
					ClipboardManager copy = (ClipboardManager) appContext
							.getSystemService(Context.CLIPBOARD_SERVICE);
					copy.setText(str);
					UIHelper.ToastMessage(appContext, R.string.COPY_ACCESS);
					break;
				default:
					break;
				}
			}
		}
	};

	private AppContext appContext;

	public Activity getTarget() {
		return target;
	}

	public void setTarget(Activity target) {
		this.target = target;
	}

	/**
	 * Activity handed to the sharing and customer-sending actions. It is separate from appContext,
	 * which serves toasts, the clipboard and screen launches.
	 */
	private Activity target;

	/**
	 * The cast throws ClassCastException for any context that is not an AppContext. curProduct
	 * stays null until setProduct is called, so taps are ignored until then.
	 */
	public ProductActionGrid(Context context) {
		super(context);
		this.appContext = (AppContext) context;
		initProductGrid();
	}

	public ProductActionGrid(Context ctx, Product product) {
		super(ctx);
		this.appContext = (AppContext) ctx;
		this.curProduct = product;
		initProductGrid();
	}

	/** 当前编辑的产品 */
	private Product curProduct;

	/** 当前的产品 */
	public Product getProduct() {
		return curProduct;
	}

	/** 当前的产品 */
	public void setProduct(Product product) {
		this.curProduct = product;
	}

	/**
	 * The three screen actions come first, then the four share targets, customer sending and copy,
	 * which is the same grouping the listener's switch follows.
	 */
	private void initProductGrid() {
		addQuickAction(new MyQuickAction(appContext, R.drawable.share_edit,
				R.string.main_menu_product_edit));
		addQuickAction(new MyQuickAction(appContext,
				R.drawable.share_showlog, R.string.main_menu_product_seelog));
		addQuickAction(new MyQuickAction(appContext, R.drawable.share_show,
				R.string.main_menu_product_show));
		addQuickAction(new MyQuickAction(appContext,
				R.drawable.share_platform_wx,
				R.string.main_menu_product_wx));
		addQuickAction(new MyQuickAction(appContext,
				R.drawable.share_platform_friend,
				R.string.main_menu_product_friend));
		addQuickAction(new MyQuickAction(appContext,
				R.drawable.share_platform_sina,
				R.string.main_menu_product_weibo));
		addQuickAction(new MyQuickAction(appContext,
				R.drawable.share_platform_qq,
				R.string.main_menu_product_qq));
		addQuickAction(new MyQuickAction(appContext,
				R.drawable.share_mycustomer,
				R.string.main_menu_product_mycustomer));
		addQuickAction(new MyQuickAction(appContext,
				R.drawable.share_copy_product,
				R.string.main_menu_product_copy));
		setOnQuickActionClickListener(productClickListener);
	}

}
