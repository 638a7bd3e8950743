/*
 * Drives the account screens the way a user would: register, forgotten password, shop info, change
 * password, log out and expired login, with StandInServer started before each test. Verification
 * codes are captured by StandInServer.printedCode while an action runs, and Screens.waitFor polls
 * until asynchronous replies land. Each next screen is built from the intent the previous one
 * started, after a Parcel round trip. Every test takes a fresh mobile number from a counter, and
 * account creates a shop through ApiClient and leaves the app signed out.
 */
package galdetec.crm.app.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Parcel;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import galdetec.crm.app.AppContext;
import galdetec.crm.app.StandInServer;
import galdetec.crm.app.api.ApiClient;
import galdetec.crm.app.bean.Shop;
import galdetec.crm.app.bean.URLs;
import galdetec.crm.app.bean.User;
import galdetec.crm.wetobao.R;

/**
 * 账户界面：注册、找回密码、店铺信息、修改密码、退出登录、登录过期，各自从用户进入的界面走到替身服务器
 */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
	/**
	 * Shared by all tests in the class, so each call to mobile gives a different number.
	 */
	private static int seq;
	private AppContext app;

	@Before
	public void setUp() throws Exception {
		StandInServer.start();
		app = (AppContext) RuntimeEnvironment.getApplication();
	}

	/** 本测试类自己的新手机号 */
	private static String mobile() {
		// The counter is zero-padded to five digits, so the first call gives 13906600001, which
		// has 11 digits.
		return String.format("139066%05d", ++seq);
	}

	/** 做 action 并等到 done，返回其间替身为该手机号打印的验证码 */
	private static String codeFor(String mobile, Runnable action, Callable<Boolean> done) throws Exception {
		// The callable runs inside the capture. waitFor keeps it open until the request has
		// finished, so the code is printed before capture ends.
		return StandInServer.printedCode(mobile, () -> {
			action.run();
			Screens.waitFor(done);
			return true;
		});
	}

	/** 经 ApiClient 注册一个新账户并开店，不留登录 */
	private String account(String pwd, String shopName) throws Exception {
		String mobile = mobile();
		// reg1 and reg2 receive only the app, so the mobile number and password are set as
		// properties first.
		app.setProperty("user.name", mobile);
		app.setProperty("user.pwd", pwd);
		// The action is empty because the done check itself sends reg1, which keeps the request
		// inside the capture.
		String code = codeFor(mobile, () -> {}, () -> ApiClient.reg1(app).OK());
		assertTrue(ApiClient.reg2(app, code).getValidate().OK());
		Shop shop = new Shop();
		shop.setShopName(shopName);
		shop.setWeixinPublicNumber("wx" + mobile);
		assertTrue(ApiClient.shopInfoSave(app, shop).OK());
		// The app is signed out, so tests sign in through the login dialog.
		app.cleanLoginInfo();
		return mobile;
	}

	/** 打开 from 随后启动的界面；Intent 如在真机上一样经 Parcel 传递(附带的对象是副本) */
	private static <T extends Activity> T open(Class<T> cls, Activity from) throws Exception {
		// Writing the intent to a Parcel and reading it back means extras reach the new screen as
		// copies, not the sender's objects.
		Parcel p = Parcel.obtain();
		Screens.nextStarted(shadowOf(from)).writeToParcel(p, 0);
		p.setDataPosition(0);
		Intent intent = Intent.CREATOR.createFromParcel(p);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	private static Main signIn(String account, String pwd) throws Exception {
		return open(Main.class, Screens.login(account, pwd));
	}

	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	private static String click(Activity a, int id) {
		a.findViewById(id).performClick();
		// Returns the latest toast, so messages the click shows at once can be asserted directly.
		// Server replies arrive later and use waitToast.
		return ShadowToast.getTextOfLatestToast();
	}

	private static void waitToast(final String text) throws Exception {
		Screens.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static void clickItem(int item) {
		// Picks an item from the most recent AlertDialog, such as the logo source menu or the
		// account safety menu.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	private static Bitmap shown(ImageView v) {
		// Gives null until a bitmap drawable is set.
		return v.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) v.getDrawable()).getBitmap() : null;
	}

	/** 等图片控件显示 w×h 的图片 */
	private static void waitImage(final ImageView v, final int w, final int h) throws Exception {
		// The size tells images apart: the album file is 30×20, the camera thumbnail 40×10 and the
		// QR code 200×200.
		Screens.waitFor(() -> shown(v) != null && shown(v).getWidth() == w && shown(v).getHeight() == h);
	}

	/** Main 的更多页：店铺栏弹出的店铺菜单里点“编辑” */
	private static ShopActivity editShop(Main main) throws Exception {
		main.findViewById(R.id.more_shop_info).performClick();
		ViewGroup root = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((AdapterView<?>) root.getChildAt(1)).performItemClick(null, 6, 6);
		return open(ShopActivity.class, main);
	}

	@Test
	public void registerFromLoginLinkThenOpenShopAndGoToMain() throws Exception {
		LoginDialog login = Robolectric.buildActivity(LoginDialog.class).setup().get();
		login.findViewById(R.id.txt_reg).performClick();
		final RegA regA = open(RegA.class, login);
		// Ten digits are rejected with a toast and no screen is started.
		type(regA, R.id.et_tel, "1390660000");
		assertEquals("请输入正确的手机号", click(regA, R.id.reg_btngetcode));
		assertNull(shadowOf(regA).peekNextStartedActivity());
		final String mobile = mobile();
		type(regA, R.id.et_tel, mobile);
		// The click sends the code, and capture lasts until the next screen is started.
		codeFor(mobile, () -> regA.findViewById(R.id.reg_btngetcode).performClick(),
				() -> shadowOf(regA).peekNextStartedActivity() != null);
		assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast());

		// RegA1：60 秒倒计时，到 0 后可重发
		final RegA1 regA1 = open(RegA1.class, regA);
		final Button resend = (Button) regA1.findViewById(R.id.btn_getcode);
		// The countdown text shows 50 to 59 seconds, and the button cannot be clicked meanwhile.
		Screens.waitFor(() -> resend.getText().toString().matches("5\\d秒后可重发"));
		assertFalse(resend.isClickable());
		// Setting the private countdown to 1 through reflection skips the 60-second wait, and the
		// next tick shows the resend label.
		java.lang.reflect.Field second = RegA1.class.getDeclaredField("second");
		second.setAccessible(true);
		second.setInt(regA1, 1);
		Screens.waitFor(() -> resend.getText().toString().equals("重新获取"));
		assertTrue(resend.isClickable());
		resend.performClick();
		// Item 0 of the dialog opened by resend sends a new code. That newest code is captured and
		// used below.
		String code = codeFor(mobile, () -> clickItem(0), () -> resend.getText().toString().matches("5\\d秒后可重发"));
		assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast());

		// Local checks run in this order: empty fields, then mismatched passwords.
		assertEquals("请完成所有输入项！", click(regA1, R.id.reg2_next));
		type(regA1, R.id.et_code, code);
		type(regA1, R.id.et_pw, "pw6001");
		type(regA1, R.id.et_repw, "pw6002");
		assertEquals("两次密码不一致！", click(regA1, R.id.reg2_next));
		type(regA1, R.id.et_repw, "pw6001");
		// A non-empty wrong code passes the local checks, and the server rejects it
		// asynchronously.
		type(regA1, R.id.et_code, "x");
		click(regA1, R.id.reg2_next);
		waitToast("验证码错误");
		type(regA1, R.id.et_code, code);
		click(regA1, R.id.reg2_next);
		// Success starts ShopActivity with the isReg extra.
		Intent shopIntent = Screens.nextStarted(shadowOf(regA1));
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		assertEquals("isReg", shopIntent.getStringExtra("isReg"));

		ShopActivity shop = Robolectric.buildActivity(ShopActivity.class, shopIntent).setup().get();
		type(shop, R.id.shop_name, "新店" + mobile);
		click(shop, R.id.shop_save_btn);
		Main main = open(Main.class, shop);
		assertEquals("新店" + mobile, ((TextView) main.findViewById(R.id.frame_more_shoppingname)).getText().toString());
		// Signing in with the new password returns the shop saved in ShopActivity.
		User user = app.loginVerify(mobile, "pw6001");
		assertEquals("新店" + mobile, user.getShopName());
		// 注册的应答已带店铺地址与二维码，不必再登录
		assertTrue(user.getShopUrl().endsWith("/shop/" + user.getUid()));
		assertEquals(user.getShopUrl(), ((TextView) main.findViewById(R.id.frame_more_url)).getText().toString());
		// Opens the QR code screen with the intent MoreGridTest.more gives for item 0, and expects
		// a 200×200 image.
		ImageView qr = Robolectric.buildActivity(MoreMyTwoDimension.class, MoreGridTest.more(main, 0)).setup().get()
				.findViewById(R.id.mytwodimensionimage);
		waitImage(qr, 200, 200);
	}

	@Test
	public void forgottenPasswordFromLoginLinkThenNewPasswordSignsIn() throws Exception {
		// The account already exists with the old password, and the app is signed out.
		final String mobile = account("old6", "忘记店");
		LoginDialog login = Robolectric.buildActivity(LoginDialog.class).setup().get();
		login.findViewById(R.id.txt_findpw).performClick();
		final ForgetPWActivity forget = open(ForgetPWActivity.class, login);
		ViewSwitcher steps = (ViewSwitcher) forget.findViewById(R.id.forgetpw_view_switcher);
		// An empty mobile is rejected and the switcher stays on step 0.
		assertEquals("请输入正确的手机号码", click(forget, R.id.forgetpw_1_next));
		assertEquals(0, steps.getDisplayedChild());
		type(forget, R.id.forgetpw_mobile, mobile);
		String code = codeFor(mobile, () -> forget.findViewById(R.id.forgetpw_1_next).performClick(),
				() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
		// The switcher moves to step 1 only after the code was sent.
		assertEquals(1, steps.getDisplayedChild());

		// Step 2 checks the code, then the new password, then that the two entries match.
		assertEquals("请输入正确的验证码", click(forget, R.id.forgetpw_2_done));
		type(forget, R.id.forgetpw_yzm, "x");
		assertEquals("请输入新密码", click(forget, R.id.forgetpw_2_done));
		type(forget, R.id.forgetpw_new_pw, "new6");
		type(forget, R.id.forgetpw_new_repeat_pw, "new7");
		assertEquals("新密码两次输入不一致", click(forget, R.id.forgetpw_2_done));
		type(forget, R.id.forgetpw_new_repeat_pw, "new6");
		click(forget, R.id.forgetpw_2_done);
		// The wrong code is rejected by the server and the screen stays open.
		waitToast("验证码错误");
		assertFalse(forget.isFinishing());
		type(forget, R.id.forgetpw_yzm, code);
		click(forget, R.id.forgetpw_2_done);
		waitToast("密码已重置");
		assertTrue(forget.isFinishing());

		// signIn asserts that Main starts, which proves the reset password works.
		signIn(mobile, "new6");
	}

	@Test
	public void shopInfoFromMoreShowsUploadsLogoAndSaves() throws Exception {
		String mobile = account("pw6", "旧店");
		Main main = signIn(mobile, "pw6");
		ShopActivity shop = editShop(main);
		assertEquals("旧店", ((TextView) shop.findViewById(R.id.shop_name)).getText().toString());
		assertEquals("wx" + mobile, ((TextView) shop.findViewById(R.id.shop_publicwxnumber)).getText().toString());
		// A name of only a space is rejected.
		type(shop, R.id.shop_name, " ");
		assertEquals("店铺名不能为空", click(shop, R.id.shop_save_btn));
		assertFalse(shop.isFinishing());

		// 从相册选图：写一张 30×20 的图片文件，以其 Uri 回答
		ImageView logo = (ImageView) shop.findViewById(R.id.shop_logo_img);
		ShadowActivity s = shadowOf(shop);
		shop.findViewById(R.id.shop_logo).performClick();
		clickItem(0);
		// The started intent is read back and answered with receiveResult, as if a picker had
		// returned the file's Uri.
		Intent pick = s.getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		File picture = new File(shop.getCacheDir(), "album.png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		s.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		waitImage(logo, 30, 20);

		// 拍照：相机回传 40×10 的缩略图
		shop.findViewById(R.id.shop_logo).performClick();
		clickItem(1);
		Intent camera = s.getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera reply carries its thumbnail as the "data" bitmap extra.
		s.receiveResult(camera, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(40, 10, Bitmap.Config.ARGB_8888)));
		waitImage(logo, 40, 10);
		// The logo upload's progress dialog must close before saving.
		final Dialog progress = ShadowDialog.getLatestDialog();
		Screens.waitFor(() -> !progress.isShowing());

		type(shop, R.id.shop_name, "新名" + mobile);
		click(shop, R.id.shop_save_btn);
		waitToast("店铺信息已保存");
		assertTrue(shop.isFinishing());
		assertEquals("新名" + mobile, ((TextView) main.findViewById(R.id.frame_more_shoppingname)).getText().toString());
		// After ShopActivity finishes, Main shows the new name and logo.
		waitImage((ImageView) main.findViewById(R.id.frame_more_shoppinglogo), 40, 10);

		// 替身保存了新名与新 logo，图片可取回，与上传的文件相同
		User user = app.loginVerify(mobile, "pw6");
		assertEquals("新名" + mobile, user.getShopName());
		// The logo is fetched through IMAGE_URL using the stored logo id, and its bytes must equal
		// the camera temp file in java.io.tmpdir.
		try (InputStream in = new URL(String.format(URLs.IMAGE_URL, user.getShopLogoUrl())).openStream()) {
			assertArrayEquals(Files.readAllBytes(new File(System.getProperty("java.io.tmpdir"), "crm_shop_camera_tmp.png").toPath()),
					in.readAllBytes());
		}

		// 再次进入显示保存的店铺
		ShopActivity again = editShop(main);
		assertEquals("新名" + mobile, ((TextView) again.findViewById(R.id.shop_name)).getText().toString());
		waitImage((ImageView) again.findViewById(R.id.shop_logo_img), 40, 10);
	}

	@Test
	public void changePasswordFromAccountSafe() throws Exception {
		String mobile = account("pw6", "改密店");
		Main main = signIn(mobile, "pw6");
		main.findViewById(R.id.more_account_safe).performClick();
		clickItem(0);
		ModifyPWActivity modify = open(ModifyPWActivity.class, main);
		// Checks run in this order: old password, new password, then that the two new entries
		// match.
		assertEquals("请输入旧密码", click(modify, R.id.modifypw_save_btn));
		type(modify, R.id.modifypw_old_pw, "bad6");
		assertEquals("请输入新密码", click(modify, R.id.modifypw_save_btn));
		type(modify, R.id.modify_new_pw, "new6");
		type(modify, R.id.modify_new_repeat_pw, "new7");
		assertEquals("新密码两次输入不一致", click(modify, R.id.modifypw_save_btn));
		type(modify, R.id.modify_new_repeat_pw, "new6");
		click(modify, R.id.modifypw_save_btn);
		// A wrong old password is rejected by the server and the screen stays open.
		waitToast("原密码错误");
		assertFalse(modify.isFinishing());
		type(modify, R.id.modifypw_old_pw, "pw6");
		click(modify, R.id.modifypw_save_btn);
		waitToast("密码修改成功");
		assertTrue(modify.isFinishing());
		// The new password now signs in.
		assertTrue(app.loginVerify(mobile, "new6").getValidate().OK());
	}

	@Test
	public void logOutFromAccountSafeClearsLogin() throws Exception {
		Main main = Screens.signIn();
		assertEquals(Screens.ACCOUNT, app.getLoginInfo().getAccount());
		main.findViewById(R.id.more_account_safe).performClick();
		clickItem(1);
		LoginDialog login = open(LoginDialog.class, main);
		// Logging out finishes Main, resets the uid to 0, clears the stored account and leaves the
		// login field empty.
		assertTrue(main.isFinishing());
		assertEquals(0, app.getLoginUid());
		assertNull(app.getLoginInfo().getAccount());
		assertEquals("", ((TextView) login.findViewById(R.id.login_account)).getText().toString());
	}

	@Test
	public void expiredLoginGoesBackToLoginDialog() throws Exception {
		Main main = Screens.signIn();
		main.findViewById(R.id.more_account_safe).performClick();
		clickItem(0);
		ModifyPWActivity modify = open(ModifyPWActivity.class, main);
		// A uid of 999999 makes the server answer the next request as an expired login.
		app.setLoginUid(999999);
		type(modify, R.id.modifypw_old_pw, "bad6");
		type(modify, R.id.modify_new_pw, "new6");
		type(modify, R.id.modify_new_repeat_pw, "new6");
		click(modify, R.id.modifypw_save_btn);
		Intent intent = Screens.nextStarted(shadowOf(modify));
		assertEquals(LoginDialog.class.getName(), intent.getComponent().getClassName());
		assertEquals("登录已过期，请重新登录", ShadowToast.getTextOfLatestToast());
		// The expiry handler resets the uid to 0 and starts LoginDialog.
		assertEquals(0, app.getLoginUid());
	}
}
