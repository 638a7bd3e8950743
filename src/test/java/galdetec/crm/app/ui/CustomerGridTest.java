/*
 * Tests the action grid that pops up when a customer in Main's list is tapped. act() finds a row
 * by its displayed name, clicks it and taps a grid cell by index: 0 SMS, 1 call, 2 email, 3
 * orders, 4 edit, 5 delete, 6 contact log, 7 visit log, 8 copy. create() adds a uniquely numbered
 * customer through ApiClient, then refreshes the list until it shows. Screens opened from the grid
 * are built from the started Intent with Robolectric.buildActivity and checked for what they load.
 */
package galdetec.crm.app.ui;

import static galdetec.crm.app.ui.CustomerAddTest.*;
import static galdetec.crm.app.ui.Screens.nextStarted;
import static galdetec.crm.app.ui.Screens.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import galdetec.crm.app.AppContext;
import galdetec.crm.app.PhoneContacts;
import galdetec.crm.app.api.ApiClient;
import galdetec.crm.app.bean.Customer;
import galdetec.crm.app.bean.CustomerLog;
import galdetec.crm.app.bean.Order;
import galdetec.crm.app.widget.PullToRefreshListView;
import galdetec.crm.wetobao.R;
import greendroid.widget.CustomerActionGrid;

/**
 * 客户操作(在 Main 中点客户)：短信、电话、邮件、订单、编辑、删除、联系记录、浏览记录、复制
 */
@RunWith(RobolectricTestRunner.class)
public class CustomerGridTest {
	AppContext app = (AppContext) RuntimeEnvironment.getApplication();
	Main main;
	PullToRefreshListView list;

	@Before
	public void setUp() throws Exception {
		main = customers();
		list = main.findViewById(R.id.frame_listview_customers);
	}

	/** 最近弹出的操作格 */
	static CustomerActionGrid grid() {
		// Looks up the most recent popup through the application's shadow and asserts it is
		// showing, so a tap that opened nothing fails here.
		PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(w.isShowing());
		return (CustomerActionGrid) w;
	}

	/** 点弹出的操作格的第 item 项 */
	static void tap(int item) {
		((GridView) ((ViewGroup) grid().getContentView()).getChildAt(1)).performItemClick(null, item, item);
	}

	/** 在 Main 客户列表中点名为 name 的客户，再点操作格的第 item 项 */
	void act(String name, int item) {
		// Matches on the name TextView's text, so customers created by this class can be found by
		// the realname set in create().
		List<View> rows = views(list);
		for (int i = 0; i < rows.size(); i++)
			if (((TextView) rows.get(i).findViewById(R.id.customer_listitem_name)).getText().toString().equals(name)) {
				// Position i + 1 accounts for the pull-to-refresh header ahead of the rows.
				list.performItemClick(rows.get(i), i + 1, 0);
				tap(item);
				return;
			}
		fail(name);
	}

	/** 在店里加一个本次运行独有的客户，刷新 Main 的列表直到它出现 */
	Customer create(String email) throws Exception {
		Customer c = new Customer();
		c.setMobile(mobile());
		c.setRealname("冯" + c.getMobile());
		c.setEmail(email);
		c.setSource(1); // 如同从通讯录导入
		c.setVerified(1);
		// addCustomer returns a message string, and "客户已添加" is the success message.
		assertEquals("客户已添加", ApiClient.addCustomer(app, c));
		list.clickRefresh();
		waitFor(() -> row(list, c.getRealname()) != null);
		// Returns the customer read from the list row rather than c, so it carries the customer id
		// the store assigned, which later ApiClient calls need.
		return row(list, c.getRealname());
	}

	@Test
	public void smsCallAndEmailOpenPhoneAppsAndAreLogged() throws Exception {
		Customer c = create("feng@example.com");
		// The invitation built from the shop URL is expected as the SMS body, the email text and
		// the clipboard contents.
		String text = "我开新店了，详情请点击" + app.getCurUser().getShopUrl() + "，有事可联系张三";
		assertTrue(text.contains("/shop/1"));
		act(c.getRealname(), 0);
		Intent sms = nextStarted(shadowOf(main));
		assertEquals(Arrays.asList(Intent.ACTION_SENDTO, "smsto:" + c.getMobile(), text),
				Arrays.asList(sms.getAction(), sms.getDataString(), sms.getStringExtra("sms_body")));
		act(c.getRealname(), 1);
		Intent call = nextStarted(shadowOf(main));
		assertEquals(Intent.ACTION_DIAL + " tel:" + c.getMobile(), call.getAction() + " " + call.getDataString());
		act(c.getRealname(), 2);
		Intent mail = nextStarted(shadowOf(main));
		assertEquals(Arrays.asList(Intent.ACTION_SENDTO, "feng@example.com", text),
				Arrays.asList(mail.getAction(), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0], mail.getStringExtra(Intent.EXTRA_TEXT)));
		// 复制邀请
		act(c.getRealname(), 8);
		assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
		assertEquals(text, ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
		// 联系记录：邮件、电话、短信，新的在前
		waitFor(() -> ApiClient.getContactLogList(app, 1, 20, c.getCustomerid()).size() == 3);
		act(c.getRealname(), 6);
		ContactLogActivity log = Robolectric.buildActivity(ContactLogActivity.class, nextStarted(shadowOf(main))).setup().get();
		ListView lv = log.findViewById(R.id.contact_log_customer_record);
		// The footer is removed once loading has finished, so the adapter can be read safely after
		// this wait.
		waitFor(() -> lv.getFooterViewsCount() == 0);
		List<Object> methods = new ArrayList<>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			methods.add(((Map<?, ?>) lv.getAdapter().getItem(i)).get("method"));
		// Newest first, the method codes read 3, 1, 2 for the email, call and SMS made above, in
		// reverse order.
		assertEquals(Arrays.asList("3", "1", "2"), methods);
		assertEquals(c.getRealname(), ((TextView) log.findViewById(R.id.contact_log_customer_realname)).getText().toString());
		// 没有邮箱的客户(孙三，在"未下单"一栏)
		main.findViewById(R.id.frame_btn_customer4).performClick();
		loaded(main);
		act("孙三", 2);
		assertEquals("此客户没有邮箱", ShadowToast.getTextOfLatestToast());
		// Besides the toast, no activity may have been started for a customer without an email.
		assertNull(shadowOf(main).peekNextStartedActivity());
	}

	@Test
	public void contactLogShowsEveryPage() throws Exception {
		// 23 条联系记录：一页 20 条之后的也显示，不重复
		Customer c = create("");
		for (int i = 0; i < 23; i++)
			assertTrue(ApiClient.contactLogAdd(app, c.getCustomerid(), "1").OK());
		act(c.getRealname(), 6);
		ContactLogActivity log = Robolectric.buildActivity(ContactLogActivity.class, nextStarted(shadowOf(main))).setup().get();
		ListView lv = log.findViewById(R.id.contact_log_customer_record);
		waitFor(() -> lv.getFooterViewsCount() == 0);
		// With 20 entries per page, 23 means the first page plus the 3 from the second, none
		// missing and none repeated.
		assertEquals(23, lv.getAdapter().getCount());
	}

	@Test
	public void ordersOfCustomerReloadAndOpenWithTheCustomer() throws Exception {
		main.findViewById(R.id.frame_btn_customer2).performClick(); // "已绑微信"：赵一
		loaded(main);
		act("赵一", 3);
		CustomerOrderListActivity orders = Robolectric.buildActivity(CustomerOrderListActivity.class, nextStarted(shadowOf(main))).setup().get();
		PullToRefreshListView lv = orders.findViewById(R.id.customer_order_list);
		waitFor(() -> lv.getFooterViewsCount() == 0);
		// The tag of the first row is kept so the row after the refresh can be shown to be a new
		// object.
		Object first = views(lv).get(0).findViewById(R.id.order_listitem_face).getTag();
		// 下拉刷新重新载入第一页，不是追加下一页
		lv.clickRefresh();
		// The progress bar lives in the header view at adapter position 0; the refresh has
		// finished once it is hidden.
		View progress = lv.getAdapter().getView(0, null, lv).findViewById(R.id.head_progressBar);
		waitFor(() -> progress.getVisibility() != View.VISIBLE);
		List<View> rows = views(lv);
		// Two rows after the refresh means the first page replaced the list; appending would have
		// doubled it.
		assertEquals(2, rows.size());
		assertNotSame(first, rows.get(0).findViewById(R.id.order_listitem_face).getTag());
		// Position 2 is the second row, because the header sits at position 0.
		lv.performItemClick(rows.get(1), 2, 0);
		Intent open = nextStarted(shadowOf(orders));
		Order order = (Order) open.getSerializableExtra("obj");
		assertEquals(1, order.getOrdersid());
		OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, open).setup().get();
		// Tapping the mobile number in order detail opens the same action grid, for that order's
		// customer.
		detail.findViewById(R.id.order_detail_customerMobile).performClick();
		assertEquals("赵一", grid().getCustomer().getRealname());
	}

	@Test
	public void editThroughContactEditorSavesNewDetails() throws Exception {
		// Only this test needs the contacts provider, so it is registered here rather than in
		// setUp.
		PhoneContacts phone = Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
		Customer c = create("");
		act(c.getRealname(), 4);
		ShadowActivity.IntentForResult edit = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_INSERT_OR_EDIT, edit.intent.getAction());
		// The editor is opened with the customer's mobile filled in as the phone extra.
		assertEquals(c.getMobile(), edit.intent.getStringExtra(ContactsContract.Intents.Insert.PHONE));
		String m = mobile();
		// The editor's result points at a new contact with a new name, number and email, and Main
		// copies these onto the customer.
		shadowOf(main).receiveResult(edit.intent, Activity.RESULT_OK, new Intent().setData(phone.add("卫" + m, m, "wei@example.com")));
		waitFor(() -> "客户已修改".equals(ShadowToast.getTextOfLatestToast()));
		Customer saved = null;
		// Sorting by add_time desc puts the customer just created on the first page of 20; if it
		// is not there, saved stays null and the assertion below throws.
		for (Customer s : ApiClient.getCustomersList(app, 1, 20, "add_time desc", "-1", "-1", "-1").getCustomersList())
			if (s.getCustomerid() == c.getCustomerid())
				saved = s;
		assertEquals(Arrays.asList("卫" + m, m, "wei@example.com"), Arrays.asList(saved.getRealname(), saved.getMobile(), saved.getEmail()));
	}

	@Test
	public void deleteAfterConfirmingRefreshesList() throws Exception {
		Customer c = create("");
		act(c.getRealname(), 5);
		// Deletion waits for the positive button of the confirm dialog.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> row(list, c.getRealname()) == null);
		assertEquals("客户已删除", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void visitLogShowsProductsWithEachVisit() throws Exception {
		main.findViewById(R.id.frame_btn_customer2).performClick();
		loaded(main);
		act("赵一", 7);
		CustomerLogActivity log = Robolectric.buildActivity(CustomerLogActivity.class, nextStarted(shadowOf(main))).setup().get();
		ExpandableListView lv = log.findViewById(R.id.customer_log_list);
		// The adapter is set only after the visit log has loaded, so its absence means loading is
		// still going on.
		waitFor(() -> lv.getExpandableListAdapter() != null);
		ExpandableListAdapter a = lv.getExpandableListAdapter();
		List<String> seen = new ArrayList<>();
		for (int g = 0; g < a.getGroupCount(); g++)
			seen.add(((CustomerLog) a.getGroup(g)).getProduct().getName() + "×" + a.getChildrenCount(g));
		assertEquals(Arrays.asList("牛仔裤×1", "棉布衬衫×2"), seen);
		assertTrue(lv.isGroupExpanded(0));
		assertEquals(View.GONE, log.findViewById(R.id.nodata_tip).getVisibility());
		assertEquals("订单数:2", ((TextView) log.findViewById(R.id.customer_log_customer_ordernum)).getText().toString());
	}
}
