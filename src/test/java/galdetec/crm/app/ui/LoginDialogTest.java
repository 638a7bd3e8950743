/*
 * Drives LoginDialog under Robolectric through each way a login can end: rejected input, a
 * remembered login that signs in at the next start, an offline start after a simulated process
 * restart, an account with no shop, and a server reply that ends the session. Screens supplies the
 * login and sign-in helpers and the polling wait, and MainTest supplies the list readers and
 * registration. Each test reads the outcome from the latest toast and the next started Intent, so
 * it checks them right after the step that causes them.
 */
package galdetec.crm.app.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import galdetec.crm.app.AppContext;
import galdetec.crm.app.StandInServer;
import galdetec.crm.wetobao.R;

/**
 * 登录界面：登录、输入有误、保存的登录、离线登录、没有店铺的用户，以及登录过期回到登录界面
 */
@RunWith(RobolectricTestRunner.class)
public class LoginDialogTest {

	/**
	 * Polls through Screens.waitFor until the latest toast equals text; calling equals on text
	 * means a null latest toast simply fails the check instead of throwing.
	 */
	private static void toastIs(final String text) throws Exception {
		Screens.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void emptyAccountEmptyPasswordAndWrongPasswordEachSayWhyAndStay() throws Exception {
		// Each pair is account then password: empty account, empty password, then a wrong
		// password. The expected toast below is chosen in that same order, so an empty account
		// would win even if the password were empty too.
		String[][] tries = { { "", Screens.PWD }, { Screens.ACCOUNT, "" }, { Screens.ACCOUNT, "654321" } };
		for (String[] t : tries) {
			LoginDialog login = Screens.login(t[0], t[1]);
			// The wrong-password toast is the app's failure prefix followed by the server's
			// message, so it is built from the resource rather than written out in full.
			String fail = login.getString(R.string.msg_login_fail) + "用户名或密码错误";
			toastIs(t[0].isEmpty() ? login.getString(R.string.msg_login_phone_null)
					: t[1].isEmpty() ? login.getString(R.string.msg_login_pwd_null) : fail);
			// A rejected login must start nothing and leave the dialog open for another try.
			assertNull(shadowOf(login).getNextStartedActivity());
			assertFalse(login.isFinishing());
		}
	}

	@Test
	public void savedLoginSignsInByItselfAtTheNextStart() throws Exception {
		Screens.signIn();
		// After signIn, a fresh LoginDialog fills in the saved account and starts Main by itself,
		// without any click.
		LoginDialog again = Robolectric.buildActivity(LoginDialog.class).setup().get();
		assertEquals(Screens.ACCOUNT, ((EditText) again.findViewById(R.id.login_account)).getText().toString());
		Intent main = Screens.nextStarted(shadowOf(again));
		assertEquals(Main.class.getName(), main.getComponent().getClassName());
		assertTrue(main.getBooleanExtra("LOGIN", false));
		assertTrue(again.isFinishing());
	}

	@Test
	public void withoutNetworkAfterARestartTheSavedUserGoesInOfflineWithTheSavedLists() throws Exception {
		Main online = Screens.signIn();
		MainTest.loaded(online, R.id.frame_listview_products, R.id.frame_listview_customers);
		Object products = MainTest.keys(MainTest.shown(online, R.id.frame_listview_products));
		Object customers = MainTest.keys(MainTest.shown(online, R.id.frame_listview_customers));
		// With the active network set to null, the connectivity service reports no connection for
		// the rest of this test.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);

		// 重启后的进程：新的 AppContext 内存中没有列表，只能读私有文件
		AppContext restarted = new AppContext();
		// attachBaseContext is protected, so reflection gives the new AppContext the running app's
		// base context, and with it the same private files.
		ReflectionHelpers.callInstanceMethod(ContextWrapper.class, restarted, "attachBaseContext",
				ClassParameter.from(Context.class, online.getApplication().getBaseContext()));
		// Activities built after this take the new AppContext as their application, which the
		// assertSame below confirms.
		RuntimeEnvironment.application = restarted;
		LoginDialog login = Robolectric.buildActivity(LoginDialog.class).setup().get();
		assertSame(restarted, login.getApplication());
		assertEquals("离线登录模式", ShadowToast.getTextOfLatestToast());
		Intent intent = shadowOf(login).getNextStartedActivity();
		assertEquals(Main.class.getName(), intent.getComponent().getClassName());
		// Main is built from the Intent the dialog started, so it receives the same extras.
		Main main = Robolectric.buildActivity(Main.class, intent).setup().get();
		// 之后还可能有别的提示盖过它
		Screens.waitFor(() -> ShadowToast.showedToast(main.getString(R.string.network_not_connected)));
		// The lists fill asynchronously from the saved files, so each one is waited for before its
		// keys are compared with those captured while online.
		Screens.waitFor(() -> !MainTest.shown(main, R.id.frame_listview_products).isEmpty());
		assertEquals(products, MainTest.keys(MainTest.shown(main, R.id.frame_listview_products)));
		Screens.waitFor(() -> !MainTest.shown(main, R.id.frame_listview_customers).isEmpty());
		assertEquals(customers, MainTest.keys(MainTest.shown(main, R.id.frame_listview_customers)));
	}

	@Test
	public void aUserWithoutShopGoesToShopActivity() throws Exception {
		// A newly registered mobile has no shop yet, which is what sends the login to
		// ShopActivity.
		StandInServer.start();
		String mobile = MainTest.newMobile("134");
		MainTest.register((AppContext) RuntimeEnvironment.getApplication(), mobile, "abc123");
		LoginDialog login = Screens.login(mobile, "abc123");
		Intent shop = Screens.nextStarted(shadowOf(login));
		assertEquals(ShopActivity.class.getName(), shop.getComponent().getClassName());
		assertEquals("isReg", shop.getStringExtra("isReg"));
		assertEquals("你还没有完善店铺信息,请先完善后再作操作", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anExpiredLoginOpensLoginDialog() throws Exception {
		StandInServer.start();
		AppContext app = (AppContext) RuntimeEnvironment.getApplication();
		// This uid makes the next server call end with the expired-login reply, and the product
		// call then returns an empty list instead of throwing.
		app.setLoginUid(99999);
		assertEquals(0, app.getProductsList(0, true, "add_time desc", "-1").getProductsList().size());
		// The toast and the activity start are posted to the main looper, so it is run before they
		// are checked.
		ShadowLooper.idleMainLooper();
		assertEquals("登录已过期，请重新登录", ShadowToast.getTextOfLatestToast());
		// The start comes from the application, not an activity, so it is read from the
		// application's shadow.
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(LoginDialog.class.getName(), intent.getComponent().getClassName());
		// 新任务中打开并清去原有界面
		int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
		// Masking with both flags checks that both are set while allowing any other flags on the
		// Intent.
		assertEquals(flags, intent.getFlags() & flags);
	}
}
