/*
 * Checks Main's four pages against the server's answers through ApiClient: the product, customer
 * and order lists, their filter buttons, pull-to-refresh and next-page loading, the broadcast
 * receivers, and the shop details on the more page. The static helpers read row objects from a
 * ListView's adapter, reduce them to names or order ids, wait for loads, and fake finger drags
 * with MotionEvents; LoginDialogTest, MoreGridTest and OfferScreens reuse several of them. The
 * tests follow Main's progress through the list's tag and the head progress view: a list's tag
 * stays null until its first load and, as nextPage expects, is 1 while more pages remain and 3
 * once the list is full.
 */
package galdetec.crm.app.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import galdetec.crm.app.AppContext;
import galdetec.crm.app.StandInServer;
import galdetec.crm.app.api.ApiClient;
import galdetec.crm.app.bean.Customer;
import galdetec.crm.app.bean.Order;
import galdetec.crm.app.bean.Product;
import galdetec.crm.app.bean.ProductImageEntity;
import galdetec.crm.app.bean.Shop;
import galdetec.crm.app.bean.User;
import galdetec.crm.app.common.StringUtils;
import galdetec.crm.wetobao.R;

/**
 * Main 的四页：登录后各列表显示服务器的数据，筛选按钮、下拉刷新、下一页，更多页的店铺信息
 */
@RunWith(RobolectricTestRunner.class)
public class MainTest {

	/** 列表各行显示的对象（不含头部与底部）：Main 点击时读的行内视图的 tag */
	static List<Object> shown(Activity a, int listId) {
		ListView lv = (ListView) a.findViewById(listId);
		// Chooses the row view whose tag Main reads: the title for products, the name for
		// customers, and the order face view for any other list id.
		int tagView = listId == R.id.frame_listview_products ? R.id.product_listitem_title
				: listId == R.id.frame_listview_customers ? R.id.customer_listitem_name : R.id.order_listitem_face;
		List<Object> items = new ArrayList<Object>();
		// The ListView's adapter includes header and footer views, so the loop starts after the
		// headers and stops before the footers; getView with a null convertView builds a fresh
		// row, so its tag reflects the adapter's current data.
		for (int i = lv.getHeaderViewsCount(); i < lv.getCount() - lv.getFooterViewsCount(); i++)
			items.add(lv.getAdapter().getView(i, null, lv).findViewById(tagView).getTag());
		return items;
	}

	/** 条目的名称或编号：产品名、客户名、订单号 */
	static List<Object> keys(List<?> items) {
		List<Object> keys = new ArrayList<Object>();
		// Any object that is not a Product or a Customer is cast to Order, so other types throw
		// ClassCastException. The cast to Object keeps the order id boxed, so the conditional's
		// type is Object.
		for (Object o : items)
			keys.add(o instanceof Product ? ((Product) o).getName()
					: o instanceof Customer ? ((Customer) o).getRealname() : (Object) ((Order) o).getOrdersid());
		return keys;
	}

	/** 等到列表加载完成（列表的 tag 由加载结果设定） */
	static void loaded(Activity a, int... listIds) throws Exception {
		for (final int id : listIds) {
			final View lv = a.findViewById(id);
			// Waits for the lists one after another; each list's tag stays null until its first
			// load result arrives.
			Screens.waitFor(() -> lv.getTag() != null);
		}
	}

	/** 点击按钮，等它引起的加载完成 */
	static void click(Main main, int buttonId) throws Exception {
		// The wait ends once the head progress view is GONE, and the test takes that as the end of
		// the load the click started.
		final View progress = main.findViewById(R.id.main_head_progress);
		main.findViewById(buttonId).performClick();
		Screens.waitFor(() -> progress.getVisibility() == View.GONE);
	}

	static AppContext app(Activity a) {
		return (AppContext) a.getApplication();
	}

	@Test
	public void signInShowsTheServersProductsCustomersAndOrders() throws Exception {
		Main main = Screens.signIn();
		loaded(main, R.id.frame_listview_products, R.id.frame_listview_customers);
		AppContext app = app(main);
		// Each list must match the server's first page of 20, ordered by add_time desc with every
		// filter at -1.
		assertEquals(keys(ApiClient.getProductsList(app, 0, 20, "add_time desc", "-1").getProductsList()),
				keys(shown(main, R.id.frame_listview_products)));
		assertTrue(keys(shown(main, R.id.frame_listview_products)).contains("帆布鞋"));
		assertEquals(keys(ApiClient.getCustomersList(app, 0, 20, "add_time desc", "-1", "-1", "-1").getCustomersList()),
				keys(shown(main, R.id.frame_listview_customers)));
		assertTrue(keys(shown(main, R.id.frame_listview_customers)).contains("赵一"));

		// The order list is loaded only after its tab is opened, so the test waits for it after
		// the click.
		main.findViewById(R.id.main_footbar_order).performClick();
		loaded(main, R.id.frame_listview_orders);
		assertEquals(keys(ApiClient.getOrdersList(app, 0, 20, "add_time desc", 1).getOrdersList()),
				keys(shown(main, R.id.frame_listview_orders)));
	}

	@Test
	public void aCacheAnswerAfterTheNetworksPageAddsNoRow() throws Exception {
		Main main = Screens.signIn();
		loaded(main, R.id.frame_listview_products, R.id.frame_listview_customers);
		ListView products = (ListView) main.findViewById(R.id.frame_listview_products);
		ListView customers = (ListView) main.findViewById(R.id.frame_listview_customers);
		int p = products.getAdapter().getCount(), c = customers.getAdapter().getCount();
		// Calls Main's private cache loaders after the network page is already shown. The 25
		// rounds of a 20 ms sleep followed by idling give their background results about half a
		// second to arrive, and the row counts must not change.
		ReflectionHelpers.callInstanceMethod(main, "firstProductsCache");
		ReflectionHelpers.callInstanceMethod(main, "firstCustomersCache");
		for (int i = 0; i < 25; i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		assertEquals(p, products.getAdapter().getCount());
		assertEquals(c, customers.getAdapter().getCount());
	}

	/** Main 关闭时注销它的两个广播接收器 */
	@Test
	public void destroyedMainLeavesNoReceiver() throws Exception {
		// The controller is kept so that destroy can be called on the same Main; Main is built
		// from the Intent the login started.
		org.robolectric.android.controller.ActivityController<Main> c = Robolectric
				.buildActivity(Main.class, Screens.nextStarted(shadowOf(Screens.login(Screens.ACCOUNT, Screens.PWD)))).setup();
		Intent[] actions = { new Intent("galdetec.crm.app.action.updateuserinfo"), new Intent("galdetec.crm.app.action.APP_PRODUTPUB") };
		// Both action Intents must have a receiver before destroy and none after it; the failure
		// message names the action.
		for (Intent i : actions)
			assertTrue(shadowOf(app(c.get())).hasReceiverForIntent(i));
		c.destroy();
		for (Intent i : actions)
			assertFalse(i.getAction(), shadowOf(app(c.get())).hasReceiverForIntent(i));
	}

	@Test
	public void productFiltersReloadWithTheirOrderOrSaleState() throws Exception {
		Main main = Screens.signIn();
		loaded(main, R.id.frame_listview_products, R.id.frame_listview_customers);
		// The buttons sort by stock, clicks, sales, off sale and add time. Index b picks the
		// matching field from was and is; slot 3 holds 0 because the off-sale list is not checked
		// for order.
		int[] buttons = { R.id.frame_btn_Products_stock, R.id.frame_btn_Products_click, R.id.frame_btn_Products_sale,
				R.id.frame_btn_Products_nosale, R.id.frame_btn_Products_addtime };
		for (int b = 0; b < buttons.length; b++) {
			click(main, buttons[b]);
			List<Object> list = shown(main, R.id.frame_listview_products);
			int onSale = 0;
			for (int i = 0; i < list.size(); i++) {
				Product p = (Product) list.get(i);
				onSale += p.getIsSale();
				// Every row must be no greater than the row before it in the chosen field; for
				// example, with b = 0, stocks 9, 5, 5 pass and 5, 9 fail.
				if (i > 0 && b != 3) {
					Product q = (Product) list.get(i - 1);
					int[] was = { q.getStock(), q.getViewAll(), q.getSalesNum(), 0, q.getAddTime() };
					int[] is = { p.getStock(), p.getViewAll(), p.getSalesNum(), 0, p.getAddTime() };
					assertTrue("button " + b, was[b] >= is[b]);
				}
			}
			// 下架：只有未上架的；其余：上架与未上架都有
			assertEquals(b == 3 ? 0 : 1, Math.min(onSale, 1));
			assertTrue(onSale < list.size());
		}
	}

	@Test
	public void customerFiltersReloadWithTheirWeixinOrderOrSource() throws Exception {
		Main main = Screens.signIn();
		loaded(main, R.id.frame_listview_products, R.id.frame_listview_customers);
		main.findViewById(R.id.main_footbar_customer).performClick();
		int[] buttons = { R.id.frame_btn_customer2, R.id.frame_btn_customer3, R.id.frame_btn_customer4,
				R.id.frame_btn_customer5, R.id.frame_btn_customer6, R.id.frame_btn_customer1 };
		int[] wanted = { 1, 1, 2, 0, 1 };
		String[] seedIds = { "[1]", "[1, 2]", "[3]", "[1]", "[2, 3]", "[1, 2, 3]" };
		for (int b = 0; b < buttons.length; b++) {
			click(main, buttons[b]);
			List<Integer> seed = new ArrayList<Integer>();
			for (Object o : shown(main, R.id.frame_listview_customers)) {
				Customer c = (Customer) o;
				int[] field = { c.getIsWeixinBind(), c.getOrderType(), c.getOrderType(), c.getSource(), c.getSource() };
				if (b < 5)
					assertEquals(wanted[b], field[b]);
				// Only seed customers with ids 1 to 3 are collected, each added at the front, so
				// the shown order is reversed: rows 3, 2, 1 give "[1, 2, 3]".
				if (c.getCustomerid() <= 3)
					seed.add(0, c.getCustomerid());
			}
			assertEquals(seedIds[b], seed.toString());
		}
	}

	@Test
	public void orderFiltersReloadWithTheirStatus() throws Exception {
		Main main = Screens.signIn();
		loaded(main, R.id.frame_listview_products, R.id.frame_listview_customers);
		main.findViewById(R.id.main_footbar_order).performClick();
		loaded(main, R.id.frame_listview_orders);
		int[] buttons = { R.id.frame_btn_order2, R.id.frame_btn_order3, R.id.frame_btn_order4, R.id.frame_btn_order5,
				R.id.frame_btn_order1 };
		// Index 0 is the list shown on opening, indices 1 to 4 follow buttons order2 to order5,
		// and index 5 follows order1.
		List<List<Object>> byStatus = new ArrayList<List<Object>>();
		byStatus.add(shown(main, R.id.frame_listview_orders));
		for (int b : buttons) {
			click(main, b);
			byStatus.add(shown(main, R.id.frame_listview_orders));
		}
		// The list after order5 serves as all orders. Status s must match list s - 1, so both the
		// opening list and the order1 list hold the status 1 orders.
		List<Object> all = byStatus.get(4);
		assertTrue(all.size() >= 3);
		assertEquals(keys(byStatus.get(0)), keys(byStatus.get(5)));
		for (int s = 1; s <= 4; s++) {
			List<Object> expected = new ArrayList<Object>();
			for (Object o : all)
				if (((Order) o).getOrderStatus() == s)
					expected.add(o);
			assertEquals(keys(expected), keys(byStatus.get(s - 1)));
		}
	}

	@Test
	public void morePageShowsShopNameContactAndUrl() throws Exception {
		Main main = Screens.signIn();
		main.findViewById(R.id.main_footbar_more).performClick();
		// A fresh login through ApiClient returns the user whose shop name and URL the more page
		// must show.
		User user = ApiClient.login(app(main), Screens.ACCOUNT, Screens.PWD);
		assertTrue(user.getShopUrl().endsWith("/shop/1"));
		assertEquals(user.getShopName(), ((TextView) main.findViewById(R.id.frame_more_shoppingname)).getText().toString());
		assertEquals("张三", ((TextView) main.findViewById(R.id.frame_more_shoppingcontact)).getText().toString());
		assertEquals(user.getShopUrl(), ((TextView) main.findViewById(R.id.frame_more_url)).getText().toString());
	}

	/** 以新手机号注册（验证码取自服务器的打印），注册即登录 */
	static void register(AppContext app, String mobile, String pwd) throws Exception {
		// reg1 and reg2 take only the app, so the mobile and password are set as properties before
		// they are called.
		app.setProperty("user.name", mobile);
		app.setProperty("user.pwd", pwd);
		// Runs reg1 and takes the code the server prints for this mobile, which reg2 then
		// confirms.
		String code = StandInServer.printedCode(mobile, () -> ApiClient.reg1(app).OK());
		assertTrue(ApiClient.reg2(app, code).getValidate().OK());
	}

	static String newMobile(String prefix) {
		// Appends eight zero-padded digits of microseconds: nanoTime / 1000 = 123456789012 gives
		// 56789012, so prefix "134" yields "13456789012".
		return prefix + String.format("%08d", System.nanoTime() / 1000 % 100000000);
	}

	/** 手指按在列表下部向上（dy > 0）或上部向下（dy < 0）划过 dy 像素 */
	static void drag(View v, int dy) {
		long t = SystemClock.uptimeMillis();
		// The touch starts 10 px from the bottom for an upward drag and 10 px from the top for a
		// downward one; for dy = 200 on an 800 px view it goes down at 790 and lifts at 590.
		int x = v.getWidth() / 2, y = dy > 0 ? v.getHeight() - 10 : 10;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Ten moves, 50 ms apart, each covering a tenth of dy, using integer division.
		for (int i = 1; i <= 10; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, x, y - dy * i / 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, y - dy, 0));
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void pullToRefreshAndNextPageOfProducts() throws Exception {
		StandInServer.start();
		AppContext app = (AppContext) RuntimeEnvironment.getApplication();
		String mobile = newMobile("135");
		register(app, mobile, "abc123");
		Shop shop = new Shop();
		shop.setShopName("翻页小店");
		assertTrue(ApiClient.shopInfoSave(app, shop).OK());
		// 25 on-sale products without images on a new shop's account give one full page of 20 plus
		// 5 more.
		for (int i = 0; i < 25; i++) {
			Product p = new Product();
			p.setName("翻页" + i);
			p.setIsSale(1);
			p.setIsRecommend(0);
			p.setProductImageEntityList(new ArrayList<ProductImageEntity>());
			assertTrue(ApiClient.editProduct(app, p).OK());
		}
		Main main = Robolectric.buildActivity(Main.class, Screens.nextStarted(shadowOf(Screens.login(mobile, "abc123")))).setup().get();
		loaded(main, R.id.frame_listview_products);
		final ListView lv = (ListView) main.findViewById(R.id.frame_listview_products);
		assertEquals(20, shown(main, R.id.frame_listview_products).size());
		assertEquals(1, lv.getTag());

		// 服务器上删去列表的第一件，下拉刷新后它不在了，仍是一页
		final Product first = (Product) shown(main, R.id.frame_listview_products).get(0);
		assertTrue(ApiClient.deleteProduct(app, first.getproductId()).OK());
		final View progress = main.findViewById(R.id.main_head_progress);
		// A negative dy drags downward from the top, which triggers pull-to-refresh.
		drag(lv, -600);
		Screens.waitFor(() -> progress.getVisibility() == View.GONE);
		assertFalse(keys(shown(main, R.id.frame_listview_products)).contains(first.getName()));

		// 向上划到底部，加载下一页：共 24 件，不再有更多
		nextPage(main, R.id.frame_listview_products, 24);
		List<Object> names = keys(shown(main, R.id.frame_listview_products));
		// Every product name must be listed except the deleted one.
		for (int i = 0; i < 25; i++)
			assertEquals(!first.getName().equals("翻页" + i), names.contains("翻页" + i));
	}

	/** 列表先显示一页 20 行，向上划到底部后加载下一页：共 n 行，不再有更多 */
	static void nextPage(Main main, int listId, int n) throws Exception {
		final ListView lv = (ListView) main.findViewById(listId);
		assertEquals(20, shown(main, listId).size());
		assertEquals(1, lv.getTag());
		// Drags upward up to 30 times while the tag still reads 1, since one drag may not reach
		// the bottom.
		for (int i = 0; i < 30 && StringUtils.toInt(lv.getTag()) == 1; i++)
			drag(lv, 200);
		Screens.waitFor(() -> StringUtils.toInt(lv.getTag()) == 3);
		// The key set and the row list must both have n entries, so no row appears twice across
		// the two pages.
		assertEquals(n, new HashSet<Object>(keys(shown(main, listId))).size());
		assertEquals(n, shown(main, listId).size());
		assertEquals(main.getString(R.string.load_full), ((TextView) lv.findViewById(R.id.listview_foot_more)).getText().toString());
	}

	@Test
	public void nextPageOfCustomersAndOrders() throws Exception {
		// 种子账户赵六有 23 张已提交的订单；再为它添加 23 个客户
		LoginDialog login = Screens.login("13800000003", Screens.PWD);
		Intent intent = Screens.nextStarted(shadowOf(login));
		// The customers are added before Main is built, so its first customer load already
		// includes them.
		for (int i = 0; i < 23; i++) {
			Customer c = new Customer();
			c.setRealname("翻页客户" + i);
			c.setMobile(String.format("1370000%04d", i));
			assertEquals("客户已添加", ApiClient.addCustomer(app(login), c));
		}
		Main main = Robolectric.buildActivity(Main.class, intent).setup().get();
		loaded(main, R.id.frame_listview_products, R.id.frame_listview_customers);
		main.findViewById(R.id.main_footbar_customer).performClick();
		nextPage(main, R.id.frame_listview_customers, 23);
		main.findViewById(R.id.main_footbar_order).performClick();
		loaded(main, R.id.frame_listview_orders);
		nextPage(main, R.id.frame_listview_orders, 23);
	}
}
