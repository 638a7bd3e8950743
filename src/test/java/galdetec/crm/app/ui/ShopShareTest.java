/*
 * Each test signs in with the seed account and then drives Main's share entry points: the head
 * buttons, the menu key and the shop grid's actions. The tests check the resulting intents, popup,
 * clipboard text and exit dialog. setUp keeps the signed-in account's shop URL so every expected
 * share text can be built from it. Grid actions go through MoreGridTest's share, clickAction and
 * clipboard helpers. The exit test swaps in a shadow that records whether finishAffinity ran.
 */
package galdetec.crm.app.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.PopupWindow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import galdetec.crm.app.AppContext;
import galdetec.crm.app.api.ConstantS;
import galdetec.crm.app.bean.Shop;
import galdetec.crm.wetobao.R;
import greendroid.widget.ShopActionGrid;

/**
 * Main 的店铺分享：头部按钮、菜单键和店铺格子；启动与返回键
 */
@RunWith(RobolectricTestRunner.class)
public class ShopShareTest {
	private Main main;
	private String url;

	@Before
	public void setUp() throws Exception {
		main = Screens.signIn();
		// Read from the login info rather than fixed, so expected texts match the address of the
		// account that just signed in.
		url = ((AppContext) main.getApplication()).getLoginInfo().getShopUrl();
	}

	private static PopupWindow popup() {
		// Returns the most recent popup the application shadow recorded. A dismissed popup can
		// still be the latest one, so callers also check isShowing.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private boolean key(int code) {
		// Calls onKeyDown directly with a down event. The result is whether Main consumed the key.
		return main.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
	}

	@Test
	public void headButtonsAndMenuKeyOpenTheShopGrid() throws Exception {
		main.findViewById(R.id.main_head_product_share).performClick();
		Intent chooser = Screens.nextStarted(shadowOf(main));
		// The product-share button starts a chooser, and the real send intent travels inside it as
		// EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// This button's text has no comma after the colon, unlike the shop grid's text checked in
		// the next test.
		assertEquals("我的店铺:三三小店，详情请点击" + url, send.getStringExtra(Intent.EXTRA_TEXT));
		main.findViewById(R.id.main_head_share).performClick();
		assertTrue(popup() instanceof ShopActionGrid && popup().isShowing());
		// Dismissing first means the menu-key check below must see a grid that is showing again,
		// not the one left open by the button.
		popup().dismiss();
		assertTrue(key(KeyEvent.KEYCODE_MENU));
		assertTrue(popup() instanceof ShopActionGrid && popup().isShowing());
	}

	@Test
	public void shopGridSharesSendsToCustomersCopiesAndEdits() throws Exception {
		String text = "我的店铺:,三三小店，详情请点击" + url;
		// Platforms 0 to 3 each go through MoreGridTest.share with the same expected text, and the
		// grid is opened anew before each one.
		for (int platform = 0; platform < 4; platform++) {
			main.findViewById(R.id.main_head_share).performClick();
			assertEquals(text, MoreGridTest.share(main, platform));
		}
		main.findViewById(R.id.main_head_share).performClick();
		// Action 4 opens a choice dialog. Item 1 leads to the customer list with the email send
		// method, as the checks below show.
		MoreGridTest.clickAction(4);
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
		Intent send = Screens.nextStarted(shadowOf(main));
		assertEquals(MycustomerActivity.class.getName(), send.getComponent().getClassName());
		assertEquals(text, send.getStringExtra("msg"));
		assertEquals(ConstantS.customer_grid_email, send.getIntExtra("sendMethod", 0));
		main.findViewById(R.id.main_head_share).performClick();
		MoreGridTest.clickAction(5);
		// Action 5 copies the same grid text to the clipboard.
		assertEquals(text, MoreGridTest.clipboard());
		main.findViewById(R.id.main_head_share).performClick();
		MoreGridTest.clickAction(6);
		// Action 6 opens ShopActivity with the shop passed as the serializable extra obj.
		Intent edit = Screens.nextStarted(shadowOf(main));
		assertEquals(ShopActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals("三三小店", ((Shop) edit.getSerializableExtra("obj")).getShopName());
	}

	/** 带店铺建的店铺格子同样可用：复制其文字 */
	@Test
	public void gridMadeWithItsShopCopiesTheText() {
		// The shop is built by hand from the signed-in shop's name and URL, so the copied text
		// should equal what Main's own grid produces.
		Shop shop = new Shop();
		shop.setShopName("三三小店");
		shop.setShopUrl(url);
		// The grid is made directly with its shop instead of through Main's share button, then
		// shown at that button.
		new ShopActionGrid(main.getApplication(), shop).show(main.findViewById(R.id.main_head_share));
		MoreGridTest.clickAction(5);
		assertEquals("我的店铺:,三三小店，详情请点击" + url, MoreGridTest.clipboard());
	}

	/** Robolectric 的 finish 与 finishAffinity 都只标记结束：记下是哪一个 */
	@Implements(Activity.class)
	public static class AffinityShadow extends ShadowActivity {
		/**
		 * Package-private so the test can read it after Shadow.extract. It stays false if only
		 * finish runs.
		 */
		boolean affinity;

		@Implementation
		protected void finishAffinity() {
			affinity = true;
			// Calling super keeps the normal finishing state, so isFinishing still reports true.
			super.finishAffinity();
		}
	}

	@Test
	@Config(shadows = AffinityShadow.class)
	public void mainStartsWithTheUmengStandInsAndItsBackKeyAsksBeforeLeaving() {
		// The flag starts false, so true here shows that Main's start-up switched it on.
		assertTrue(com.umeng.common.Log.LOG);
		assertTrue(key(KeyEvent.KEYCODE_BACK));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要退出吗？", shadowOf(ask).getMessage().toString());
		// The negative button must close the dialog and leave Main running.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Dialog buttons dismiss through a posted message, so the looper is idled before checking
		// isShowing.
		ShadowLooper.idleMainLooper();
		assertFalse(ask.isShowing());
		assertFalse(main.isFinishing());
		key(KeyEvent.KEYCODE_BACK);
		// A second back press opens a fresh dialog, and its positive button confirms leaving.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// 退出程序结束应用的所有界面
		assertTrue(main.isFinishing());
		// Both finish and finishAffinity set isFinishing, so only this flag tells that
		// finishAffinity was the one used.
		assertTrue(((AffinityShadow) Shadow.extract(main)).affinity);
	}
}
