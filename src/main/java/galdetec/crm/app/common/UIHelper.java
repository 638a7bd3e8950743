/*
 * Static helpers that turn UI actions into Android calls: toasts, screen launches, item dialogs,
 * system intents for the browser, SMS, dialer, mail and contacts, app broadcasts and text sharing.
 * Dialog handlers map the index of the clicked item to an action. The contact dialogs use request
 * codes from ConstantS so the calling activity can tell the results apart in onActivityResult. The
 * shop-page and sharing helpers read the signed-in user from AppContext.getLoginInfo, so they need
 * login info present.
 */
package galdetec.crm.app.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.Toast;

import java.io.Serializable;

import galdetec.crm.app.AppContext;
import galdetec.crm.app.api.ConstantS;
import galdetec.crm.app.bean.Customer;
import galdetec.crm.app.bean.Notice;
import galdetec.crm.app.bean.Product;
import galdetec.crm.app.bean.Result;
import galdetec.crm.app.bean.URLs;
import galdetec.crm.app.bean.User;
import galdetec.crm.app.ui.ContactMultipleSelectActivity;
import galdetec.crm.app.ui.LoginDialog;
import galdetec.crm.app.ui.ModifyPWActivity;
import galdetec.crm.app.ui.MoreMyTwoDimension;
import galdetec.crm.app.ui.MoreShoppingTemplate;
import galdetec.crm.app.ui.MycustomerActivity;
import galdetec.crm.app.ui.ProductAdd;

/**
 * 应用程序UI工具包：封装UI相关的一些操作
 */
public class UIHelper {

	/** 分享平台对应的应用包名：0 新浪微博，1 QQ，2 微信朋友圈，3 微信 */
	private final static String[] SHARE_PACKAGES = { "com.sina.weibo",
			"com.tencent.mobileqq", "com.tencent.mm", "com.tencent.mm" };

	/**
	 * 弹出Toast消息
	 */
	public static void ToastMessage(Context cont, String msg) {
		Toast.makeText(cont, msg, Toast.LENGTH_SHORT).show();
	}

	public static void ToastMessage(Context cont, int msg) {
		// msg is a string resource id, which Toast resolves.
		Toast.makeText(cont, msg, Toast.LENGTH_SHORT).show();
	}

	public static void ToastMessage(Context cont, String msg, int time) {
		// time goes straight to Toast as its duration, LENGTH_SHORT or LENGTH_LONG.
		Toast.makeText(cont, msg, time).show();
	}

	/**
	 * 点击返回监听事件
	 */
	public static View.OnClickListener finish(final Activity activity) {
		// The listener holds a reference to activity and finishes it on any click of the view it
		// is attached to.
		return new View.OnClickListener() {
			public void onClick(View v) {
				activity.finish();
			}
		};
	}

	/**
	 * 图片id转为图片地址
	 */
	public static String GetImageUrl(Context context, String imageId) {
		// URLs.IMAGE_URL is a format string, and imageId fills its placeholder.
		return String.format(URLs.IMAGE_URL, imageId);
	}

	/**
	 * 打开界面
	 */
	public static void toActivityCommon(Context context, Class<?> cls) {
		// Unlike toActivitySerialCommon, this adds no FLAG_ACTIVITY_NEW_TASK, so the platform may
		// refuse a non-Activity context.
		context.startActivity(new Intent(context, cls));
	}

	/**
	 * 打开界面，对象以"obj"传入
	 */
	public static void toActivitySerialCommon(Context context, Class<?> cls,
			Serializable obj) {
		Intent intent = new Intent(context, cls);
		intent.putExtra("obj", obj);
		// The new-task flag lets this start from a non-Activity context such as the application.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * 发布产品
	 */
	public static void showProductAdd(Activity activity) {
		toActivityCommon(activity, ProductAdd.class);
	}

	/**
	 * 发送给我的客户
	 */
	public static void selMycustomerSend(final Activity activity, final String msg) {
		String[] items = { "短信发送", "邮件发送" };
		new AlertDialog.Builder(activity).setTitle("发送给我的客户")
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The message text goes to MycustomerActivity under "msg".
						Intent intent = new Intent(activity, MycustomerActivity.class);
						intent.putExtra("msg", msg);
						// 发送方式同客户菜单的位置：0 短信，2 邮件
						intent.putExtra("sendMethod", which == 0 ? ConstantS.customer_grid_sms : ConstantS.customer_grid_email);
						activity.startActivity(intent);
					}
				}).show();
	}

	/**
	 * 更多》我的二维码
	 */
	public static void more_showMytwodimension(Activity activity) {
		toActivityCommon(activity, MoreMyTwoDimension.class);
	}

	/**
	 * 更多》购物模板
	 */
	public static void more_showShoppingTemplate(Activity activity) {
		toActivityCommon(activity, MoreShoppingTemplate.class);
	}

	/**
	 * 更多》我要看：浏览器打开店铺
	 */
	public static void more_showLookShopping(Activity activity) {
		AppContext ac = (AppContext) activity.getApplicationContext();
		// Opens the shop address from login info, which must parse to a Uri that a browser
		// handles.
		openBrowser(activity, ac.getLoginInfo().getShopUrl());
	}

	/**
	 * 更多》个人设置：浏览器打开完善资料页
	 */
	public static void more_showInfo(Activity activity) {
		AppContext ac = (AppContext) activity.getApplicationContext();
		// The login uid fills the placeholder in URLs.UPDATEINFOMATION_URL.
		openBrowser(activity,
				String.format(URLs.UPDATEINFOMATION_URL, ac.getLoginUid()));
	}

	private static void openBrowser(Context context, String url) {
		// If no app can view the Uri, startActivity throws ActivityNotFoundException, and nothing
		// here catches it.
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	/**
	 * 发短信
	 */
	public static void toActivitySms(Context context, String mobile, String msg) {
		// smsto: with the number opens a messaging app addressed to it, and sms_body prefills the
		// text.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"
				+ mobile));
		intent.putExtra("sms_body", msg);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * 打电话(拨号界面)
	 */
	public static void toActivityCall(Context context, String mobile) {
		// ACTION_DIAL only fills in the dialer and the user places the call, so no call permission
		// is needed.
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mobile));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * 发邮件
	 */
	public static void toActivityEmail(Context context, String email, String msg) {
		// Wraps the single address in an array because EXTRA_EMAIL expects a String[].
		toActivityEmail(context, new String[] { email }, msg);
	}

	public static void toActivityEmail(Context context, String[] emails,
			String msg) {
		// mailto: with no address limits the choice to mail apps, and the recipients come from
		// EXTRA_EMAIL.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
		intent.putExtra(Intent.EXTRA_EMAIL, emails);
		intent.putExtra(Intent.EXTRA_TEXT, msg);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * 编辑客户：打开通讯录编辑，结果(联系人Uri)回到 customer_contacts_edit
	 */
	public static void toContactEdit(Context context, Customer customer) {
		// Insert-or-edit lets the user add the customer to an existing contact or create a new
		// one, prefilled with the name, phone and email.
		Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
		intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
		intent.putExtra(ContactsContract.Intents.Insert.NAME, customer.getRealname());
		intent.putExtra(ContactsContract.Intents.Insert.PHONE, customer.getMobile());
		intent.putExtra(ContactsContract.Intents.Insert.EMAIL, customer.getEmail());
		// Only an Activity can receive the result; any other context starts the editor in a new
		// task and gets no result.
		if (context instanceof Activity) {
			((Activity) context).startActivityForResult(intent,
					ConstantS.customer_contacts_edit);
		} else {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	/**
	 * 添加客户：选择联系人、新建联系人或批量选择联系人
	 */
	public static void showCustomerAddSel(final Activity activity) {
		String[] items = { "从通讯录选择", "新建联系人", "从通讯录批量导入" };
		new AlertDialog.Builder(activity).setTitle("添加客户")
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Index 0 picks a contact, 1 creates one and any other index opens the
						// multi-select screen, each under its own request code.
						if (which == 0) {
							activity.startActivityForResult(new Intent(
									Intent.ACTION_PICK,
									ContactsContract.Contacts.CONTENT_URI),
									ConstantS.customer_contacts_pick);
						} else if (which == 1) {
							activity.startActivityForResult(new Intent(
									Intent.ACTION_INSERT,
									ContactsContract.Contacts.CONTENT_URI),
									ConstantS.customer_contacts_add);
						} else {
							activity.startActivityForResult(new Intent(
									activity,
									ContactMultipleSelectActivity.class),
									ConstantS.customer_contacts_add_multiple);
						}
					}
				}).show();
	}

	/**
	 * 账号安全：修改密码或退出登录
	 */
	public static void selAccountsSafeDialog(final AppContext appContext,
			final Activity activity) {
		String[] items = { "修改密码", "退出登录" };
		new AlertDialog.Builder(activity).setTitle("账号安全")
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							toActivityCommon(activity, ModifyPWActivity.class);
						} else {
							// Logs out, clears the stored login info, opens the login screen, then
							// finishes this activity so Back does not return to it.
							appContext.Logout();
							appContext.cleanLoginInfo();
							toActivityCommon(activity, LoginDialog.class);
							activity.finish();
						}
					}
				}).show();
	}

	/**
	 * 退出程序
	 */
	public static void Exit(final Activity activity) {
		new AlertDialog.Builder(activity).setTitle("提示")
				.setMessage("确定要退出吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Finishes this activity and those below it in the task that share its
						// affinity.
						activity.finishAffinity();
					}
				}).setNegativeButton("取消", null).show();
	}

	/**
	 * 发送产品发布/修改/删除结果广播
	 */
	public static void sendBroadCastProduct(Context context, int what,
			Result res, Product product) {
		// Receivers match on this action string; the what code travels under MSG_WHAT and the
		// result under RESULT.
		Intent intent = new Intent("galdetec.crm.app.action.APP_PRODUTPUB");
		intent.putExtra("MSG_WHAT", what);
		intent.putExtra("RESULT", res);
		context.sendBroadcast(intent);
	}

	/**
	 * 发送添加产品标签结果广播
	 */
	public static void sendBroadCastAddProductTag(Context context, int what,
			Result res) {
		Intent intent = new Intent("galdetec.crm.app.action.APP_ADD_PRODUCT_TAG");
		intent.putExtra("MSG_WHAT", what);
		intent.putExtra("RESULT", res);
		context.sendBroadcast(intent);
	}

	/**
	 * 发送选中的产品标签广播
	 */
	public static void sendBroadCastSelectProductTag(Context context, String tags) {
		Intent intent = new Intent(
				"galdetec.crm.app.action.APP_SELECT_PRODUCT_TAG");
		// All selected tags travel as one string under PRODUCTTAG.
		intent.putExtra("PRODUCTTAG", tags);
		context.sendBroadcast(intent);
	}

	/**
	 * 发送用户信息已更新广播
	 */
	public static void sendBroadCastUpdateUserinfo(Context context, User user) {
		// Sends only the action from ConstantS.broadcast_update_userinfo, with no extras.
		context.sendBroadcast(new Intent(ConstantS.broadcast_update_userinfo));
	}

	/**
	 * 发送通知广播
	 */
	public static void sendBroadCast(Context context, Notice notice) {
		Intent intent = new Intent("galdetec.crm.app.action.APP_NOTICE");
		// Notice is Serializable, so the object travels under "notice".
		intent.putExtra("notice", notice);
		context.sendBroadcast(intent);
	}

	/**
	 * 分享到指定平台(0 新浪微博，1 QQ，2 微信朋友圈，3 微信)；未安装时由用户选择应用
	 */
	public static void showShareView(Activity activity, String title,
			String text, String url, int platform) {
		// Appends the link after a space unless the text already contains it, so text "A" with url
		// "u" gives "A u"; a null url leaves the text as is.
		if (url != null && !text.contains(url))
			text = text + " " + url;
		Intent intent = shareIntent(title, text);
		// platform indexes SHARE_PACKAGES, so it must be 0 to 3; 2 and 3 name the same package and
		// behave the same here.
		intent.setPackage(SHARE_PACKAGES[platform]);
		// If no activity in that package accepts the share, as when the app is missing, this falls
		// back to a chooser over a fresh intent without the package restriction.
		if (intent.resolveActivity(activity.getPackageManager()) == null)
			intent = Intent.createChooser(shareIntent(title, text), "分享");
		activity.startActivity(intent);
	}

	/**
	 * 分享店铺
	 */
	public static void showShopShare(Activity activity) {
		User user = ((AppContext) activity.getApplicationContext())
				.getLoginInfo();
		// The shop name and address from login info go into the share text.
		String text = String.format("我的店铺:%s，详情请点击%s", user.getShopName(),
				user.getShopUrl());
		// Always shows a chooser, unlike showShareView.
		activity.startActivity(Intent.createChooser(
				shareIntent(user.getShopName(), text), "分享"));
	}

	private static Intent shareIntent(String title, String text) {
		// Builds a plain-text ACTION_SEND with a subject and body, used by both share methods.
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		return intent;
	}
}
