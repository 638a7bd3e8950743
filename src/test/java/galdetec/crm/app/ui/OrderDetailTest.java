/*
 * Robolectric tests that sign in, open an order from Main's order tab under the "all" filter, and
 * check OrderDetailActivity: the recipient fields, the product lines, dialling the recipient, and
 * the status spinner. open() drives the real UI path and builds the detail screen from the intent
 * Main last started, because Robolectric does not launch started activities itself. status() reads
 * the order back through ApiClient, apart from the UI, so the assertions check what the server
 * saved. The tests that touch order 3 either set it back to its first status or expect it
 * unchanged.
 */
package galdetec.crm.app.ui;

import static galdetec.crm.app.ui.CustomerAddTest.views;
import static galdetec.crm.app.ui.Screens.nextStarted;
import static galdetec.crm.app.ui.Screens.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import galdetec.crm.app.AppContext;
import galdetec.crm.app.api.ApiClient;
import galdetec.crm.app.bean.Order;
import galdetec.crm.app.common.TimeUtil;
import galdetec.crm.wetobao.R;

/**
 * 订单详情：在 Main 的订单页点订单打开
 */
@RunWith(RobolectricTestRunner.class)
public class OrderDetailTest {
	/**
	 * The application the activities run in; status() makes its API calls through it after open()
	 * has signed in.
	 */
	AppContext app = (AppContext) RuntimeEnvironment.getApplication();

	/** 签入 Main，在订单页的"全部"中点编号为 id 的订单，打开订单详情 */
	OrderDetailActivity open(int id) throws Exception {
		Main main = Screens.signIn();
		main.findViewById(R.id.main_footbar_order).performClick();
		MainTest.loaded(main, R.id.frame_listview_orders);
		main.findViewById(R.id.frame_btn_order5).performClick();
		ListView lv = main.findViewById(R.id.frame_listview_orders);
		// The list fills in the background, so poll until the order's row exists, then search
		// again because the lambda's result is not kept.
		waitFor(() -> row(lv, id) >= 0);
		int i = row(lv, id);
		// The position passed is the row index plus one, so the third row found (i = 2) is clicked
		// as position 3.
		lv.performItemClick(views(lv).get(i), i + 1, 0);
		return Robolectric.buildActivity(OrderDetailActivity.class, nextStarted(shadowOf(main))).setup().get();
	}

	/**
	 * Returns the index in views(lv) of the row whose face view is tagged with the Order of that
	 * id, or -1; each row's face view is expected to carry an Order tag, or the cast fails.
	 */
	static int row(ListView lv, int id) {
		List<View> rows = views(lv);
		for (int i = 0; i < rows.size(); i++)
			if (((Order) rows.get(i).findViewById(R.id.order_listitem_face).getTag()).getOrdersid() == id)
				return i;
		return -1;
	}

	static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	@Test
	public void orderShowsRecipientTimesAndItemsAndCallsRecipient() throws Exception {
		OrderDetailActivity d = open(1);
		// The expected time goes through the same TimeUtil formatter, so the check does not depend
		// on the date format or time zone.
		assertEquals(Arrays.asList("(13900000001)下的订单", "下单时间: " + TimeUtil.formatMDHMSimple(1700010000), "姓名:  赵一",
				"电话:  13900000001", "地址:  中山路1号", "备注：  尽快发货"), Arrays.asList(text(d.findViewById(R.id.order_detail_head_title)),
				text(d.findViewById(R.id.order_detail_createTime)), text(d.findViewById(R.id.order_detail_recipientUsername)),
				text(d.findViewById(R.id.order_detail_recipientMobile)), text(d.findViewById(R.id.order_detail_recipientAddress)),
				text(d.findViewById(R.id.order_detail_memo))));
		ListView items = d.findViewById(R.id.order_detail_products_list);
		// The product adapter is set only after the order's items load, so wait before reading it.
		waitFor(() -> items.getAdapter() != null);
		List<String> seen = new ArrayList<>();
		for (int i = 0; i < items.getAdapter().getCount(); i++) {
			// getView is given no view to reuse, so each row is inflated fresh and read from the
			// adapter's data, not from what happens to be on screen.
			View v = items.getAdapter().getView(i, null, items);
			seen.add(text(v.findViewById(R.id.order_detail_item_productName)) + "/" + text(v.findViewById(R.id.order_detail_item_productTypeName))
					+ "/" + text(v.findViewById(R.id.order_detail_item_payPrice)) + "/" + text(v.findViewById(R.id.order_detail_item_qty)));
		}
		assertEquals(Arrays.asList("棉布衬衫/型号  白色/价格   198.00/*2", "牛仔裤/型号  蓝色/价格   159.00/*1"), seen);
		// Order 1 opens with the spinner at its first position.
		assertEquals(0, ((Spinner) d.findViewById(R.id.order_detail_operator)).getSelectedItemPosition());
		// 打给收货人
		d.findViewById(R.id.order_detail_recipientMobile).performClick();
		Intent call = nextStarted(shadowOf(d));
		assertEquals(Intent.ACTION_DIAL + " tel:13900000001", call.getAction() + " " + call.getDataString());
		// Main 的订单不带客户
		d.findViewById(R.id.order_detail_customerMobile).performClick();
		// With no customer attached, tapping the customer's mobile only shows this toast and
		// starts nothing.
		assertEquals("当前客户不存在", ShadowToast.getTextOfLatestToast());
	}

	/** 店里编号为 id 的订单的状态 */
	int status(int id) throws Exception {
		// Reads only the first page of 20 orders, so the order must be among them to be found.
		for (Order o : ApiClient.getOrdersList(app, 1, 20, "", -1).getOrdersList())
			if (o.getOrdersid() == id)
				return o.getOrderStatus();
		// 0 means not found; since the tests wait for status 3 or 4, a missing order keeps them
		// polling instead of passing.
		return 0;
	}

	@Test
	public void statusChangeAndBackAreBothSaved() throws Exception {
		OrderDetailActivity d = open(3);
		Spinner s = d.findViewById(R.id.order_detail_operator);
		// In these tests spinner position p is saved as status p + 1: position 2 is status 3,
		// position 3 is status 4.
		assertEquals(2, s.getSelectedItemPosition());
		s.setSelection(3);
		// 服务器先改好，提示随后回到主线程
		waitFor(() -> status(3) == 4 && "订单状态已修改".equals(ShadowToast.getTextOfLatestToast()));
		// Setting it back to position 2 leaves order 3 at status 3 for the other tests.
		s.setSelection(2);
		waitFor(() -> status(3) == 3);
	}

	/** 改状态时连不上服务器：提示网络错误，下拉框回到原状态 */
	@Test
	public void statusChangeWithoutNetworkGoesBack() throws Exception {
		OrderDetailActivity d = open(3);
		Spinner s = d.findViewById(R.id.order_detail_operator);
		// The old selector is kept so the finally block can restore it; otherwise every later test
		// in this JVM would go through the dead proxy.
		ProxySelector direct = ProxySelector.getDefault();
		// 请求都经一个连不上的代理
		ProxySelector.setDefault(new ProxySelector() {
			public List<Proxy> select(URI uri) {
				// Every URI gets the same HTTP proxy on the loopback address, so no request
				// reaches the server.
				return Arrays.asList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)));
			}

			// Failed connections are ignored; the app sees the error from its own request.
			public void connectFailed(URI uri, SocketAddress sa, IOException e) {
			}
		});
		try {
			s.setSelection(3);
			waitFor(() -> d.getString(R.string.network_not_connected).equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			// Restored before the later waits, so status() below can reach the server again.
			ProxySelector.setDefault(direct);
		}
		// After the network error the spinner must go back to position 2, and the server must
		// still hold status 3, so nothing was saved.
		waitFor(() -> s.getSelectedItemPosition() == 2);
		assertEquals(3, status(3));
	}
}
