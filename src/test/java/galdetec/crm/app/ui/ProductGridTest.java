/*
 * Robolectric tests for the action grid Main pops up when a product is tapped, and for the screens
 * it opens. tap() finds the product row, clicks it and picks a grid position: 0 edits, 1 opens the
 * visit log, 2 the share screen, 3 to 6 share to four apps, 7 sends to chosen customers, 8 copies.
 * Sharing and sending are checked through the intents the screens start and the clipboard, built
 * from a share text made of the product's name and URL. create() adds products on the server for
 * these tests and for ProductAddTest, and ProductAddTest.cleanUpServer runs after each test to
 * remove them.
 */
package galdetec.crm.app.ui;

import static galdetec.crm.app.ui.ProductAddTest.row;
import static galdetec.crm.app.ui.ProductAddTest.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import galdetec.crm.app.AppContext;
import galdetec.crm.app.StandInServer;
import galdetec.crm.app.adapter.mycustomerListAdapter;
import galdetec.crm.app.api.ApiClient;
import galdetec.crm.app.bean.Customer;
import galdetec.crm.app.bean.Product;
import galdetec.crm.app.bean.ProductImageEntity;
import galdetec.crm.app.bean.ProductTypeEntity;
import galdetec.crm.app.common.TimeUtil;
import galdetec.crm.app.widget.PullToRefreshListView;
import galdetec.crm.wetobao.R;
import greendroid.widget.ProductActionGrid;

/**
 * 产品动作格(在 Main 中点一个产品)：访问记录、展示、分享到各平台、发给选中的客户、复制
 */
@RunWith(RobolectricTestRunner.class)
public class ProductGridTest {

	@After
	public void cleanUp() throws Exception {
		// Removes the products, customers and tags these tests add.
		ProductAddTest.cleanUpServer();
	}

	private final AppContext app = (AppContext) RuntimeEnvironment.getApplication();

	@Test
	public void visitLogShowsWhoHowOftenWhenAndTheVisitorsGrid() throws Exception {
		Main main = Screens.signIn();
		// Grid position 1 opens the product's visit log.
		tap(main, "棉布衬衫", 1);
		ProductLogByProduct log = Robolectric.buildActivity(ProductLogByProduct.class, Screens.nextStarted(shadowOf(main))).setup().get();
		assertEquals("棉布衬衫", text(log, R.id.product_listitem_title));
		ExpandableListView list = (ExpandableListView) log.findViewById(R.id.product_log_list);
		// The log adapter is set only once the visits load.
		Screens.waitFor(() -> list.getExpandableListAdapter() != null);
		ExpandableListAdapter a = list.getExpandableListAdapter();
		// 最近来访者在前：钱二来过 1 次，赵一来过 2 次
		assertEquals(2, a.getGroupCount());
		View group = a.getGroupView(0, true, null, list);
		assertEquals("钱二", text(group, R.id.product_log_list_group_name));
		assertEquals(TimeUtil.formatMDHMSimple("1700004000"), text(group, R.id.product_log_list_group_time));
		assertEquals(1, a.getChildrenCount(0));
		// 重用的行显示它自己的来访者
		assertEquals("赵一", text(a.getGroupView(1, false, group, list), R.id.product_log_list_group_name));
		assertEquals(2, a.getChildrenCount(1));
		assertEquals(TimeUtil.formatMDHMSimple("1700002000") + "光顾过",
				text(a.getChildView(1, 1, true, a.getChildView(0, 0, true, null, list), list), R.id.product_log_list_child_time));

		// 点来访者的名字打开客户动作格；删除先以对话框确认，对话框须挂在界面的窗口上
		list.getChildAt(0).findViewById(R.id.product_log_list_group_name).performClick();
		// In the customer's grid position 5 is delete, which must ask first.
		clickGrid(5);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(confirm.isShowing());
		// A window token means the dialog is attached to the screen's window.
		assertNotNull(confirm.getWindow().getAttributes().token);
		// Cancel, so the visitor is not deleted.
		confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
	}

	@Test
	public void showOpensShareByEmailAndByShortcut() throws Exception {
		Main main = Screens.signIn();
		// Position 2 opens ProductShare.
		tap(main, "牛仔裤", 2);
		ProductShare share = Robolectric.buildActivity(ProductShare.class, Screens.nextStarted(shadowOf(main))).setup().get();
		assertEquals("牛仔裤", text(share, R.id.product_share_title));
		ListView options = (ListView) share.findViewById(android.R.id.list);
		Class<?>[] screens = { ProductShareByEmail.class, ProductShareByShortcut.class };
		for (int i = 0; i < 2; i++) {
			// Option i is expected to start screens[i]: 0 email, 1 shortcut.
			options.performItemClick(options.getChildAt(i), i, i);
			Intent next = Screens.nextStarted(shadowOf(share));
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
			// Each started screen is built and set up to show it opens without error.
			Robolectric.buildActivity(screens[i].asSubclass(BaseActivity.class), next).setup();
		}
	}

	@Test
	public void sharesReachEachPlatformsAppAndCopyTakesTheText() throws Exception {
		Main main = Screens.signIn();
		String name = "i7分享" + System.nanoTime();
		// No images are given, so this product's thumbnail is empty.
		create(main, name);
		String text = "我们有新产品了," + name + "，详情请点击" + ProductAddTest.stored(name).getProductUrl();
		assertTrue(text.contains("/product/"));
		// 手机上没有微信：由用户选择应用
		tap(main, name, 3);
		Intent chooser = Screens.nextStarted(shadowOf(main));
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(text, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
		// 装上各平台的应用后直达：微信、朋友圈、微博、QQ
		String[] apps = { "com.tencent.mm", "com.tencent.mm", "com.sina.weibo", "com.tencent.mobileqq" };
		ShadowPackageManager pm = shadowOf(app.getPackageManager());
		for (String pkg : apps) {
			ComponentName c = new ComponentName(pkg, pkg + ".Share");
			IntentFilter f = new IntentFilter(Intent.ACTION_SEND);
			f.addCategory(Intent.CATEGORY_DEFAULT);
			f.addDataType("text/plain");
			pm.addActivityIfNotPresent(c);
			// An activity with a send filter for plain text lets the package resolve, so the app
			// can target it directly.
			pm.addIntentFilterForActivity(c, f);
		}
		// Positions 3 to 6 map to apps[0] to apps[3], e.g. position 5 sends to apps[2].
		for (int i = 0; i < 4; i++) {
			tap(main, name, 3 + i);
			Intent send = Screens.nextStarted(shadowOf(main));
			assertEquals(apps[i], send.getPackage());
			assertEquals(Intent.ACTION_SEND, send.getAction());
			assertEquals(text, send.getStringExtra(Intent.EXTRA_TEXT));
		}
		// Position 8 copies the share text to the clipboard.
		tap(main, name, 8);
		assertEquals(text, ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
		assertEquals(app.getString(R.string.COPY_ACCESS), ShadowToast.getTextOfLatestToast());
	}

	/** 带产品建的动作格同样可用：复制其文字 */
	@Test
	public void gridMadeWithItsProductCopiesTheText() throws Exception {
		Main main = Screens.signIn();
		// The title view of row 1 is tagged with the Product that row shows.
		Product p = (Product) row(list(main), 1).findViewById(R.id.product_listitem_title).getTag();
		// The grid is built directly with the product and shown over the list, without tapping a
		// row.
		new ProductActionGrid(app, p).show(list(main));
		clickGrid(8);
		assertEquals("我们有新产品了," + p.getName() + "，详情请点击" + p.getProductUrl(),
				((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
	}

	@Test
	public void sendsToChosenCustomersSortedByPinyinBySmsAndEmail() throws Exception {
		Main main = Screens.signIn();
		// Seven digits of the clock, so each mobile is 11 characters, e.g. "1371" + "1234567".
		String n = String.valueOf(System.nanoTime()).substring(4, 11);
		String[] mobiles = { "1371" + n, "1372" + n };
		String[] names = { "安甲", "安乙" };
		for (int i = 0; i < 2; i++) {
			Customer c = new Customer();
			c.setRealname(names[i]);
			c.setMobile(mobiles[i]);
			c.setEmail(mobiles[i] + "@mail.example");
			ApiClient.addCustomer(app, c);
		}
		Product p = (Product) row(list(main), 1).findViewById(R.id.product_listitem_title).getTag();
		String msg = "我们有新产品了," + p.getName() + "，详情请点击" + p.getProductUrl();
		tap(main, p.getName(), 7);
		// Item 0 of the dialog sends by SMS, item 1 by email.
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
		Intent open = Screens.nextStarted(shadowOf(main));
		assertEquals(msg, open.getStringExtra("msg"));

		// 未选客户时提示
		Robolectric.buildActivity(MycustomerActivity.class, open).setup().get().findViewById(R.id.mycustomer_sure_btn).performClick();
		assertEquals("没有选择我的客户", ShadowToast.getTextOfLatestToast());
		MycustomerActivity my = Robolectric.buildActivity(MycustomerActivity.class, open).setup().get();
		ListView list = (ListView) my.findViewById(R.id.mycustomer_list);
		tick(list, names);
		// 按拼音首字母排序("#"在最后)，每个字母的第一行显示字母头
		mycustomerListAdapter a = (mycustomerListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		String prev = "";
		for (int i = 0; i < a.getCount(); i++) {
			Customer c = (Customer) a.getItem(i);
			// '#' becomes '[', which comes right after 'Z' in character order, so the "#" group
			// must sort last: e.g. "Z" then "[" passes, "[" then "A" fails.
			String letter = c.getSortLetters(), key = letter.replace("#", "[");
			assertTrue(key.compareTo(prev) >= 0);
			View item = a.getView(i, null, list);
			// The letter header shows exactly on the first row of each letter.
			assertEquals(!key.equals(prev), item.findViewById(R.id.catalog).getVisibility() == View.VISIBLE);
			if (c.getRealname().equals("钱二") || c.getRealname().equals(names[0]))
				assertEquals(c.getRealname().equals("钱二") ? "Q" : "A", text(item, R.id.catalog));
			// 重画的行保持勾选
			assertEquals(Arrays.asList(names).contains(c.getRealname()), ((CheckBox) item.findViewById(R.id.mycustomer_list_item_sel)).isChecked());
			prev = key;
		}
		my.findViewById(R.id.mycustomer_sure_btn).performClick();
		Intent sms = Screens.nextStarted(shadowOf(my));
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals(new HashSet<>(Arrays.asList(mobiles)),
				new HashSet<>(Arrays.asList(sms.getData().getSchemeSpecificPart().split(", "))));
		assertEquals(msg, sms.getStringExtra("sms_body"));
		// The customer screen closes once it has sent.
		assertTrue(my.isFinishing());

		// 邮件发送：选中客户的邮箱
		tap(main, p.getName(), 7);
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
		MycustomerActivity mail = Robolectric.buildActivity(MycustomerActivity.class, Screens.nextStarted(shadowOf(main))).setup().get();
		tick((ListView) mail.findViewById(R.id.mycustomer_list), names);
		mail.findViewById(R.id.mycustomer_sure_btn).performClick();
		Intent email = Screens.nextStarted(shadowOf(mail));
		assertEquals(Intent.ACTION_SENDTO, email.getAction());
		assertEquals(new HashSet<>(Arrays.asList(mobiles[0] + "@mail.example", mobiles[1] + "@mail.example")),
				new HashSet<>(Arrays.asList(email.getStringArrayExtra(Intent.EXTRA_EMAIL))));
		assertEquals(msg, email.getStringExtra(Intent.EXTRA_TEXT));

	}

	@Test
	public void myCustomersPageOnlyAtTheBottomAndReloadOnPull() throws Exception {
		// 新账户的 23 个客户：先显示一页 20 个
		StandInServer.start();
		// A fresh account, so the list holds only the 23 customers added below.
		MainTest.register(app, MainTest.newMobile("136"), "abc123");
		for (int i = 0; i < 23; i++) {
			Customer c = new Customer();
			c.setRealname("客" + i);
			// Gives mobiles such as "13900000007" for i = 7.
			c.setMobile(String.format("1390000%04d", i));
			ApiClient.addCustomer(app, c);
		}
		MycustomerActivity my = Robolectric.buildActivity(MycustomerActivity.class, new Intent().putExtra("msg", "")).setup().get();
		PullToRefreshListView lv = (PullToRefreshListView) my.findViewById(R.id.mycustomer_list);
		// The adapter count is customers plus one: 20 loaded gives 21, all 23 give 24.
		Screens.waitFor(() -> lv.getAdapter().getCount() == 21);
		// 在列表中间停下：不载入下一页
		MainTest.drag(lv, 100);
		for (int i = 0; i < 25; i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		assertEquals(21, lv.getAdapter().getCount());
		// 划到最后一行停下：载入下一页
		for (int i = 0; i < 30 && lv.getAdapter().getCount() == 21; i++) {
			MainTest.drag(lv, 200);
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		Screens.waitFor(() -> lv.getAdapter().getCount() == 24);
		// 下拉刷新：重新载入第一页
		lv.clickRefresh();
		Screens.waitFor(() -> lv.getAdapter().getCount() == 21);
	}

	/** 等客户列表显示这些客户，逐一点击勾选 */
	private static void tick(ListView list, String... names) throws Exception {
		for (String name : names) {
			// Rows appear only after the customers load, so wait for each name before clicking it.
			Screens.waitFor(() -> customerRow(list, name) != null);
			View row = customerRow(list, name);
			list.performItemClick(row, list.getPositionForView(row), 0);
		}
	}

	private static View customerRow(ListView list, String name) {
		// Starts at position 1, skipping the row before the customers, and scrolls to each
		// position so its view exists.
		for (int pos = 1; pos < list.getCount(); pos++) {
			View row = row(list, pos);
			if (text(row, R.id.mycustomer_list_item_name).equals("姓名:  " + name))
				return row;
		}
		return null;
	}

	static ListView list(Main main) {
		return (ListView) main.findViewById(R.id.frame_listview_products);
	}

	/** 在 Main 的产品列表中点名为 name 的产品，再点产品动作格的第 position 项 */
	static void tap(Main main, String name, int position) throws Exception {
		ListView lv = list(main);
		// More than two rows means at least one product besides the first and last rows, which the
		// loop below skips.
		Screens.waitFor(() -> lv.getCount() > 2);
		for (int pos = 1; pos < lv.getCount() - 1; pos++) {
			View row = row(lv, pos);
			if (name.equals(text(row, R.id.product_listitem_title))) {
				lv.performItemClick(row, pos, 0);
				clickGrid(position);
				return;
			}
		}
		// Fails the test when the name is not in the list.
		fail("no product " + name);
	}

	/** 点最近弹出的动作格的第 position 项 */
	static void clickGrid(int position) {
		// The grid is the most recently created popup window, and it must be showing.
		PopupWindow grid = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(grid.isShowing());
		((GridView) ((ViewGroup) grid.getContentView()).getChildAt(1)).performItemClick(null, position, position);
	}

	/** 在服务器上建一个自己的产品(图片 images，第一张为封面；型号 S、M；标签 新品、热卖)，下拉刷新 Main 的列表 */
	static void create(Main main, String name, String... images) throws Exception {
		Product p = new Product();
		// Id 0 makes editProduct add a new product.
		p.setProductId(0);
		p.setName(name);
		p.setIsSale(1);
		p.setIsRecommend(0);
		p.setProductImageEntityList(new ArrayList<ProductImageEntity>());
		for (String id : images) {
			ProductImageEntity image = new ProductImageEntity();
			image.setImageId(id);
			p.getProductImageEntityList().add(image);
		}
		// The first image is the cover; with no images the thumbnail is empty.
		p.setThunbnail(images.length > 0 ? images[0] : "");
		p.setProductTagEntityStr(Arrays.asList("新品", "热卖"));
		p.setProductTypeList(new ArrayList<ProductTypeEntity>());
		for (String type : new String[] { "S", "M" }) {
			ProductTypeEntity t = new ProductTypeEntity();
			t.setTypeName(type);
			t.setPrice(type.equals("S") ? 10.0 : 20.0);
			t.setStock(type.equals("S") ? 3 : 4);
			// Each type is marked with operate "i"; S costs 10.0 with stock 3, M costs 20.0 with
			// stock 4.
			t.setOperate("i");
			p.getProductTypeList().add(t);
		}
		assertTrue(ApiClient.editProduct((AppContext) RuntimeEnvironment.getApplication(), p).OK());
		ListView lv = list(main);
		((PullToRefreshListView) lv).clickRefresh();
		Screens.waitFor(() -> name.equals(text(row(lv, 1), R.id.product_listitem_title)));
	}
}
