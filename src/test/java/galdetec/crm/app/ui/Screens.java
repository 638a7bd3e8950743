/*
 * Shared steps for the Robolectric UI tests. waitFor pumps the main looper until a condition
 * holds, and nextStarted builds on it to wait for the next activity launch. login fills and clicks
 * the login screen without waiting, and signIn chains login and nextStarted to build Main from the
 * intent the login screen starts.
 */
package galdetec.crm.app.ui;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import galdetec.crm.app.StandInServer;
import galdetec.crm.wetobao.R;

/**
 * 界面测试的共用步骤：等后台线程的结果回到主线程，以种子账户登录并进入 Main
 */
public class Screens {
	public static final String ACCOUNT = "13800000000";
	public static final String PWD = "123456";

	/** 反复处理主线程消息，直到条件成立（最多 10 秒） */
	public static void waitFor(Callable<Boolean> cond) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Background work posts its results to the main looper, and idling it runs those posts
			// so the condition can see them. The condition is checked before the deadline, so it
			// always gets at least one try.
			ShadowLooper.idleMainLooper();
			if (cond.call())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			// The short sleep gives background threads time to finish and post before the next
			// pass.
			Thread.sleep(20);
		}
	}

	/** 下一个被打开的界面的 Intent */
	public static Intent nextStarted(final ShadowActivity shadow) throws Exception {
		// peek leaves the intent queued, so the following get returns that same intent and removes
		// it.
		waitFor(() -> shadow.peekNextStartedActivity() != null);
		return shadow.getNextStartedActivity();
	}

	/** 在登录界面填入账户密码并点击登录，返回登录界面 */
	public static LoginDialog login(String account, String pwd) throws Exception {
		// StandInServer.start() is called before the login activity is built and clicked.
		StandInServer.start();
		LoginDialog login = Robolectric.buildActivity(LoginDialog.class).setup().get();
		((EditText) login.findViewById(R.id.login_account)).setText(account);
		((EditText) login.findViewById(R.id.login_password)).setText(pwd);
		// The click only starts the login. Callers that need its outcome must wait, as signIn does
		// through nextStarted.
		login.findViewById(R.id.login_btn_login).performClick();
		return login;
	}

	/** 以种子账户登录，返回随后打开的 Main */
	public static Main signIn() throws Exception {
		// Main is built from the exact intent the login screen started, extras included.
		Intent main = nextStarted(shadowOf(login(ACCOUNT, PWD)));
		return Robolectric.buildActivity(Main.class, main).setup().get();
	}
}
