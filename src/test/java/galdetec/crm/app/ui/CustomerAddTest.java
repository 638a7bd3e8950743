/*
 * Drives the add-customer flows on Main's customer page under Robolectric: picking one contact,
 * creating a contact, and importing several through ContactMultipleSelectActivity. A PhoneContacts
 * provider is registered before Main opens, so the contact URIs the tests hand back resolve to
 * rows it holds. choose() clicks an add button and a dialog item, then returns the Intent Main
 * started. Each test feeds a result back through receiveResult and waits until the customer
 * appears in the list. The static helpers mobile, customers, views, rows, row and loaded are also
 * used by CustomerGridTest.
 */
package galdetec.crm.app.ui;

import static galdetec.crm.app.ui.Screens.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import galdetec.crm.app.PhoneContacts;
import galdetec.crm.app.adapter.ContactListAdapter;
import galdetec.crm.app.api.ConstantS;
import galdetec.crm.app.bean.Customer;
import galdetec.crm.wetobao.R;

/**
 * 添加客户：Main 的头部按钮或空列表的按钮，选一个联系人、新建联系人或在通讯录多选中批量导入
 */
@RunWith(RobolectricTestRunner.class)
public class CustomerAddTest {
	/**
	 * Seeded from the clock modulo 100000000, so numbers differ between runs, and the value stays
	 * small enough for the nine-digit format in mobile().
	 */
	private static long seq = System.currentTimeMillis() % 100000000;
	PhoneContacts phone;
	Main main;
	ListView list;

	/** 本次运行独有的手机号 */
	static String mobile() {
		// Pre-increments, so successive calls never repeat within a run; for example seq 12345678
		// gives "15012345679", always 11 digits.
		return "15" + String.format("%09d", ++seq);
	}

	/** 签入 Main 并打开客户页，等客户列表载入 */
	static Main customers() throws Exception {
		// Each call signs in again and returns a fresh Main on the customer page.
		Main main = Screens.signIn();
		main.findViewById(R.id.main_footbar_customer).performClick();
		// 产品页的加载结果也会收起头部的进度条，等它也到了，筛选按钮的 loaded 才可靠
		MainTest.loaded(main, R.id.frame_listview_products, R.id.frame_listview_customers);
		// Waits until at least one customer row exists, so callers can look customers up straight
		// away.
		waitFor(() -> !rows(main.findViewById(R.id.frame_listview_customers)).isEmpty());
		return main;
	}

	/** 列表各行的视图(去掉头尾) */
	static List<View> views(ListView lv) {
		List<View> l = new ArrayList<>();
		ListAdapter a = lv.getAdapter();
		// Iterates over adapter positions between the header and footer views; with one header,
		// one footer and a count of 5, only positions 1 to 3 are read.
		for (int i = lv.getHeaderViewsCount(); i < a.getCount() - lv.getFooterViewsCount(); i++)
			l.add(a.getView(i, null, lv));
		return l;
	}

	/** Main 客户列表各行的客户 */
	static List<Customer> rows(ListView lv) {
		List<Customer> l = new ArrayList<>();
		for (View v : views(lv))
			l.add((Customer) v.findViewById(R.id.customer_listitem_name).getTag());
		return l;
	}

	/**
	 * Returns the first customer whose realname equals name, or null when none does; tests wait on
	 * that null to turn non-null.
	 */
	static Customer row(ListView lv, String name) {
		for (Customer c : rows(lv))
			if (c.getRealname().equals(name))
				return c;
		return null;
	}

	/** 等主线程处理完 Main 头部进度条所示的载入 */
	static void loaded(Main main) throws Exception {
		// Waits for the head progress bar to stop being visible, which is how these tests know a
		// reload has finished.
		waitFor(() -> main.findViewById(R.id.main_head_progress).getVisibility() != View.VISIBLE);
	}

	@Before
	public void setUp() throws Exception {
		// The provider is registered under the contacts authority before Main is created, so URIs
		// returned by phone.add resolve when Main reads them.
		phone = Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
		main = customers();
		list = main.findViewById(R.id.frame_listview_customers);
	}

	/** 点添加客户的第 item 项，返回 Main 为结果 code 打开的 Intent */
	Intent choose(View button, int item, int code) {
		// The click opens the add-customer dialog; clickOnItem then picks item 0 for pick, 1 for
		// new contact or 2 for several contacts.
		button.performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		ShadowActivity.IntentForResult r = shadowOf(main).getNextStartedActivityForResult();
		// Asserts the request code, because Main decides what to do with the result by this code.
		assertEquals(code, r.requestCode);
		// The intent is returned so the caller can pass it back to receiveResult as the request
		// being answered.
		return r.intent;
	}

	@Test
	public void pickedOrNewContactBecomesCustomer() throws Exception {
		View head = main.findViewById(R.id.main_head_customer_add);
		assertEquals(View.VISIBLE, head.getVisibility());
		String m1 = mobile(), m2 = mobile();
		Intent pick = choose(head, 0, ConstantS.customer_contacts_pick);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Answers the pick with the URI of a contact added just now, whose name carries the unique
		// number.
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(phone.add("周" + m1, m1, null)));
		waitFor(() -> row(list, "周" + m1) != null);
		assertEquals("客户已添加", ShadowToast.getTextOfLatestToast());
		Customer c = row(list, "周" + m1);
		// A customer added from a picked contact has source 1 and verified 1.
		assertEquals(Arrays.asList(m1, 1, 1), Arrays.asList(c.getMobile(), c.getSource(), c.getVerified()));
		// 新客户没有订单：在未下单一栏
		loaded(main);
		// loaded() runs before the click so the earlier reload cannot be mistaken for the filtered
		// one, and again after it.
		main.findViewById(R.id.frame_btn_customer4).performClick();
		loaded(main);
		assertNotNull(row(list, "周" + m1));
		// 空列表的按钮：新建联系人
		ListAdapter a = list.getAdapter();
		// The adapter's last position is the empty-list footer, which holds its own add-customer
		// button.
		View empty = a.getView(a.getCount() - 1, null, list).findViewById(R.id.main_foot_customer_add);
		Intent add = choose(empty, 1, ConstantS.customer_contacts_add);
		assertEquals(Intent.ACTION_INSERT, add.getAction());
		shadowOf(main).receiveResult(add, Activity.RESULT_OK, new Intent().setData(phone.add("吴" + m2, m2, "wu@example.com")));
		waitFor(() -> row(list, "吴" + m2) != null);
		assertEquals("wu@example.com", row(list, "吴" + m2).getEmail());
	}

	@Test
	public void contactThatCannotBeCustomerGivesItsMessage() throws Exception {
		View head = main.findViewById(R.id.main_head_customer_add);
		// 没有电话的联系人
		shadowOf(main).receiveResult(choose(head, 0, 1), Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.android.contacts/contacts/2")));
		assertEquals("添加客户失败", ShadowToast.getTextOfLatestToast());
		// 电话与已有客户(孙三)相同
		shadowOf(main).receiveResult(choose(head, 0, 1), Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.android.contacts/contacts/3")));
		waitFor(() -> "该客户已存在".equals(ShadowToast.getTextOfLatestToast()));
		// 什么也没选
		shadowOf(main).receiveResult(choose(head, 0, 1), Activity.RESULT_CANCELED, null);
		assertEquals("没有选择客户", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void severalContactsImportedAtOnce() throws Exception {
		String m1 = mobile(), m2 = mobile();
		phone.add("郑" + m1, m1, null);
		phone.add("艾" + m2, m2, null);
		Intent several = choose(main.findViewById(R.id.main_head_customer_add), 2, ConstantS.customer_contacts_add_multiple);
		ContactMultipleSelectActivity sel = Robolectric.buildActivity(ContactMultipleSelectActivity.class, several).setup().get();
		ListView lv = sel.findViewById(R.id.country_lvcountry);
		// Five rows: the two contacts added above plus Han Mei, Li Lei and Wang, which
		// PhoneContacts already holds.
		waitFor(() -> views(lv).size() == 5);
		// 按拼音排序，每个字母的第一行显示字母
		List<String> titles = new ArrayList<>(), heads = new ArrayList<>();
		for (View v : views(lv)) {
			titles.add(((TextView) v.findViewById(R.id.title)).getText().toString());
			TextView catalog = v.findViewById(R.id.catalog);
			heads.add(catalog.getVisibility() == View.VISIBLE ? catalog.getText().toString() : "");
		}
		// Sorted by pinyin initial: 艾 A, Han H, Li L, Wang W, 郑 Z. Each letter occurs once, so
		// every row shows its catalog letter.
		assertEquals(Arrays.asList("艾" + m2, "Han Mei", "Li Lei", "Wang", "郑" + m1), titles);
		assertEquals(Arrays.asList("A", "H", "L", "W", "Z"), heads);
		// 再刷新：联系人不会重复
		phone.add("郑" + mobile(), null, null);
		((galdetec.crm.app.widget.PullToRefreshListView) lv).clickRefresh();
		waitFor(() -> views(lv).size() != 5);
		assertEquals(6, views(lv).size());
		// 点行勾选两个新联系人并确定
		for (int i = 0; i < views(lv).size(); i++) {
			// Adapter position i + 1 skips the pull-to-refresh header at position 0, while the
			// item id passed below is i.
			View v = lv.getAdapter().getView(i + 1, null, lv);
			String t = ((TextView) v.findViewById(R.id.title)).getText().toString();
			if (t.equals("郑" + m1) || t.equals("艾" + m2))
				lv.performItemClick(v, i + 1, i);
		}
		sel.findViewById(R.id.contact_multiple_select_sure).performClick();
		assertTrue(sel.isFinishing());
		// Main receives the selection activity's own result code and intent, just as the platform
		// would deliver them.
		shadowOf(main).receiveResult(several, shadowOf(sel).getResultCode(), shadowOf(sel).getResultIntent());
		waitFor(() -> row(list, "郑" + m1) != null && row(list, "艾" + m2) != null);
		loaded(main);
		// 导入的客户来源为通讯录(1)且已认证：在按来源 1 筛选的一栏
		main.findViewById(R.id.frame_btn_customer6).performClick();
		loaded(main);
		assertNull(row(list, "赵一"));
		for (String name : new String[] { "郑" + m1, "艾" + m2 })
			assertEquals(name, 1, row(list, name) == null ? -1 : row(list, name).getVerified());
	}

	/** 通讯录客户列表：勾选的行滚出再滚回(重画)仍显示勾选 */
	@Test
	public void tickedContactStaysTickedWhenRedrawn() {
		Customer c = new Customer();
		c.setRealname("郑一");
		c.setMobile(mobile());
		// The adapter is built directly with a single customer, so no Main list loading is
		// involved.
		ContactListAdapter a = new ContactListAdapter(main, Arrays.asList(c), R.layout.mycustomer_list_item);
		((CheckBox) a.getView(0, null, list).findViewById(R.id.mycustomer_list_item_sel)).setChecked(true);
		// getView with a null convertView inflates a new row, so the tick can only survive if the
		// adapter keeps the checked state itself.
		assertTrue(((CheckBox) a.getView(0, null, list).findViewById(R.id.mycustomer_list_item_sel)).isChecked());
		assertEquals(1, a.getSelectedList().size());
	}

	@Test
	public void nothingChosenAmongContactsGivesItsMessage() throws Exception {
		Intent several = choose(main.findViewById(R.id.main_head_customer_add), 2, ConstantS.customer_contacts_add_multiple);
		ContactMultipleSelectActivity sel = Robolectric.buildActivity(ContactMultipleSelectActivity.class, several).setup().get();
		// Only the three contacts PhoneContacts already holds are listed; pressing sure with none
		// ticked must give "没有选择客户".
		waitFor(() -> views(sel.findViewById(R.id.country_lvcountry)).size() == 3);
		sel.findViewById(R.id.contact_multiple_select_sure).performClick();
		shadowOf(main).receiveResult(several, shadowOf(sel).getResultCode(), shadowOf(sel).getResultIntent());
		assertEquals("没有选择客户", ShadowToast.getTextOfLatestToast());
	}
}
