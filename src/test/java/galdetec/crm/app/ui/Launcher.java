/*
 * Signs in with an account and password given on the command line and prints what Main shows.
 * main() stores both in system properties and starts StandInServer. It then runs the nested Phone
 * class through JUnitCore and exits with 0 on success, 1 otherwise. Phone opens LoginDialog
 * through Screens.login and follows the Intent it starts into Main. It waits for the product,
 * customer and order lists, then prints their rows and the shop fields on the more page.
 */
package galdetec.crm.app.ui;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import galdetec.crm.app.StandInServer;
import galdetec.crm.app.bean.Customer;
import galdetec.crm.app.bean.Order;
import galdetec.crm.app.bean.Product;
import galdetec.crm.wetobao.R;

/**
 * 宿主的一份：启动服务器替身，在 Robolectric 中打开启动界面 LoginDialog，以命令行给出的账户登录，
 * 打印 Main 显示的商品、客户、订单和更多页的店铺信息（README 中的启动命令）。不是测试，mvn test 不运行它。
 * 用法：Launcher 账户 密码
 */
public class Launcher {
	public static void main(String[] args) throws Exception {
		// The account and password go through system properties because JUnitCore builds Phone
		// itself, and Phone reads them back in the same JVM.
		System.setProperty("launch.account", args[0]);
		System.setProperty("launch.pwd", args[1]);
		System.setProperty("robolectric.usePreinstrumentedJars", "false");
		// The server is started before any test runs, so the login below has something to answer
		// it.
		StandInServer.start();
		Result result = JUnitCore.runClasses(Phone.class);
		// Failures are printed as stack traces, since there is no test report to read them from.
		for (Failure f : result.getFailures())
			System.out.println(f.getTrace());
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	/** 像手机一样从启动界面开始 */
	@RunWith(RobolectricTestRunner.class)
	public static class Phone {
		@Test
		public void start() throws Exception {
			LoginDialog login = Screens.login(System.getProperty("launch.account"), System.getProperty("launch.pwd"));
			final ShadowActivity shadow = shadowOf(login);
			// Waits for whichever comes first: a started activity on success or a toast on
			// failure.
			Screens.waitFor(() -> shadow.peekNextStartedActivity() != null || ShadowToast.getLatestToast() != null);
			// Prints the latest toast text, which is null when login showed no toast.
			System.out.println("登录界面: " + ShadowToast.getTextOfLatestToast());
			Intent next = shadow.getNextStartedActivity();
			// If login led anywhere but Main, the name of what opened is printed and the test
			// returns without failing.
			if (next == null || !next.getComponent().getClassName().equals(Main.class.getName())) {
				System.out.println("打开: " + (next == null ? "无" : next.getComponent().getClassName()));
				return;
			}
			Main main = Robolectric.buildActivity(Main.class, next).setup().get();
			// Both the product and the customer lists are waited for before switching tabs.
			MainTest.loaded(main, R.id.frame_listview_products, R.id.frame_listview_customers);
			main.findViewById(R.id.main_footbar_order).performClick();
			// The orders list only loads once its footbar tab is clicked, so it is waited for
			// separately.
			MainTest.loaded(main, R.id.frame_listview_orders);
			System.out.println("\n商品:");
			for (Object o : MainTest.shown(main, R.id.frame_listview_products)) {
				Product p = (Product) o;
				// Products with isSale other than 1 are marked as off sale.
				System.out.println("  " + p.getName() + "  销量 " + p.getSalesNum() + "  库存 " + p.getStock() + (p.getIsSale() == 1 ? "" : "  (下架)"));
			}
			System.out.println("客户:");
			for (Object o : MainTest.shown(main, R.id.frame_listview_customers)) {
				Customer c = (Customer) o;
				System.out.println("  " + c.getRealname() + "  " + c.getMobile() + "  订单数 " + c.getOrderNum());
			}
			System.out.println("订单（已提交）:");
			for (Object o : MainTest.shown(main, R.id.frame_listview_orders)) {
				Order d = (Order) o;
				System.out.println("  " + d.getOrdersid() + "  " + d.getRecipientUsername() + "  ¥" + d.getPayPrice());
			}
			// The more page's fields are read right after the click, without waiting for a load.
			main.findViewById(R.id.main_footbar_more).performClick();
			System.out.println("更多: " + text(main, R.id.frame_more_shoppingname) + " / " + text(main, R.id.frame_more_shoppingcontact)
					+ " / " + text(main, R.id.frame_more_url));
		}

		/**
		 * Reads a TextView's current text as a String for printing.
		 */
		private static String text(Main main, int id) {
			return ((TextView) main.findViewById(id)).getText().toString();
		}
	}
}
