/*
 * Presents a six-entry quick action grid for the logged-in user's shop. Four entries share a text
 * built from the shop name, the shop URL and the two-dimension image id. One entry saves the image
 * shown in target to the device's media store, and one copies the text. The user is reloaded from
 * ctx on each click, so the text follows the current login. target must be set through setTarget
 * before the share or save entries are used.
 */
package greendroid.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.widget.ImageView;

import galdetec.crm.app.AppContext;
import galdetec.crm.app.bean.User;
import galdetec.crm.app.common.UIHelper;
import galdetec.crm.wetobao.R;

public class MyTwoDimensionImageActionGrid extends QuickActionGrid{
	
	private AppContext ctx;
	/**
	 * Activity passed to the share view and searched for the image view. For saving, it must
	 * contain R.id.mytwodimensionimage.
	 */
	private Activity target;
	private User user;
	
	public Activity getTarget() {
		return target;
	}
	public void setTarget(Activity target) {
		this.target = target;
	}
	
	public MyTwoDimensionImageActionGrid(Context context) {
		super(context);
		ctx = (AppContext) context;
		initTwoDimensionImageGrid();
	}

	/**
	 * 初始化分享OPTION
	 */
	private void initTwoDimensionImageGrid(){
		// Insertion order sets positions 0 to 5, which the switch below relies on.
		addQuickAction(new MyQuickAction(ctx,R.drawable.share_platform_wx,R.string.main_menu_product_wx));
		addQuickAction(new MyQuickAction(ctx,R.drawable.share_platform_friend,R.string.main_menu_product_friend));
		addQuickAction(new MyQuickAction(ctx,R.drawable.share_platform_sina,R.string.main_menu_product_weibo));
		addQuickAction(new MyQuickAction(ctx,R.drawable.share_platform_qq,R.string.main_menu_product_qq));
		addQuickAction(new MyQuickAction(ctx,R.drawable.share_save,R.string.main_menu_product_save));
		addQuickAction(new MyQuickAction(ctx,R.drawable.share_copy_product,R.string.main_menu_product_copy));
		setOnQuickActionClickListener(twoDimensionImageClickListener);
	}
	/** 快捷显示列表点击事件处理 */
	@SuppressLint("NewApi")
	private QuickActionWidget.OnQuickActionClickListener twoDimensionImageClickListener = new OnQuickActionClickListener() {
		public void onQuickActionClicked(QuickActionWidget widget, int position) {
			user = ctx.getLoginInfo();//刷新获取缓存
			// The three placeholders are filled in order with the shop name, the shop URL and the
			// image id.
			String shopInfo = String.format("我开新店了,详情请点击:%s，详情请点击:%s,我的二维码:%s",user.getShopName(),user.getShopUrl(),user.getTwoDimensionImageId());
			String shopUrl = user.getShopUrl();
			switch (position) {
				case 0:
					UIHelper.showShareView(target, shopInfo,shopInfo, shopUrl, 3);
					break;
				case 1:
					UIHelper.showShareView(target, shopInfo,shopInfo, shopUrl, 2);
					break;
				case 2:
					UIHelper.showShareView(target, shopInfo,shopInfo, shopUrl, 0);
					break;
				case 3:
					UIHelper.showShareView(target, shopInfo,shopInfo, shopUrl, 1);
					break;
				case 4:
					// The image view's drawable must be a BitmapDrawable for the cast to succeed.
					// Its bitmap is stored with the shop name as title and the share text as
					// description.
					ImageView image = (ImageView) target.findViewById(R.id.mytwodimensionimage);
					Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
					MediaStore.Images.Media.insertImage(ctx.getContentResolver(), bitmap, user.getShopName(), shopInfo);
					UIHelper.ToastMessage(ctx, "保存成功");
					break;
				case 5:
					ClipboardManager cmb = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
					cmb.setText(shopInfo);
					UIHelper.ToastMessage(ctx, "复制成功");
					break;
				default:
					break;
			}
		}
	};
}
