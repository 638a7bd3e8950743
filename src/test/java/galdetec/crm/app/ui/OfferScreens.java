/*
 * Holds the tests shared by the coupon and promotion screens. A subclass passes the label used in
 * toasts and names, the kind used in share links, the message for a missing value, the position of
 * its tile on the more page, the list and form activity classes, and thirteen view or string ids.
 * Before each test it signs in, opens the list from the tile, and keeps the list activity and its
 * ListView in fields that every helper uses. The list shows changes only after a broadcast-driven
 * refresh, so the tests wait on item() rather than reading rows right after a save or delete.
 */
package galdetec.crm.app.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import galdetec.crm.app.bean.Product;
import galdetec.crm.wetobao.R;

/**
 * 卡券与促销两组界面的共同测试：列表（筛选、广播刷新）、新增（检查）、格子（分享、复制、编辑）、编辑与删除。
 * CouponTest、PromotionTest 给出各自的界面和控件。
 */
public abstract class OfferScreens {
	private final String label, kind, valueMsg;
	private final int position, listId, addId, cg0, cg1, nameId, valueId, startId, endId, productId, sureId, delId, titleId, editTitle;
	private final Class<? extends Activity> listClass, addClass;
	private Activity list;
	private ListView lv;

	protected OfferScreens(String label, String kind, String valueMsg, int position, Class<? extends Activity> listClass,
			Class<? extends Activity> addClass, int... ids) {
		this.label = label;
		this.kind = kind;
		this.valueMsg = valueMsg;
		this.position = position;
		this.listClass = listClass;
		this.addClass = addClass;
		// ids must hold at least 13 values in this order: list, add button, the two status
		// filters, name, value, start, end, product spinner, save, delete, title view, and the
		// edit title string; fewer values throw ArrayIndexOutOfBoundsException.
		listId = ids[0]; addId = ids[1]; cg0 = ids[2]; cg1 = ids[3]; nameId = ids[4]; valueId = ids[5]; startId = ids[6];
		endId = ids[7]; productId = ids[8]; sureId = ids[9]; delId = ids[10]; titleId = ids[11]; editTitle = ids[12];
	}

	@Before
	public void openList() throws Exception {
		Main main = Screens.signIn();
		list = Robolectric.buildActivity(listClass, MoreGridTest.more(main, position)).setup().get();
		lv = list.findViewById(listId);
	}

	private static String day(int days) {
		// Formats the date days ahead of now in the default time zone; the long constant keeps
		// days * 86400000 from overflowing int.
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + days * 86400000L));
	}

	private static void text(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Unlike save, this does not wait for the screen to close: the checks rejecting the form show
	 * their toast on the click itself.
	 */
	private String saveSays(Activity a) {
		a.findViewById(sureId).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	private static Product product(Activity a, int id) {
		return (Product) ((Spinner) a.findViewById(id)).getSelectedItem();
	}

	private Activity openAdd() throws Exception {
		list.findViewById(addId).performClick();
		Activity add = Robolectric.buildActivity(addClass, Screens.nextStarted(shadowOf(list))).setup().get();
		// Products load asynchronously, and add selects index 1, so the spinner must hold more
		// than one entry.
		Screens.waitFor(() -> ((Spinner) add.findViewById(productId)).getCount() > 1);
		return add;
	}

	/** 保存后等界面关闭，返回提示 */
	private String save(Activity a) throws Exception {
		a.findViewById(sureId).performClick();
		Screens.waitFor(a::isFinishing);
		return ShadowToast.getTextOfLatestToast();
	}

	/** 新增：各项填好，产品选第一个真实产品，返回其名称 */
	protected String add(String name, String start, String end) throws Exception {
		Activity add = openAdd();
		text(add, nameId, name);
		text(add, valueId, "9.5");
		text(add, startId, start);
		text(add, endId, end);
		((Spinner) add.findViewById(productId)).setSelection(1);
		assertEquals(label + "已保存", save(add));
		// The spinner of the closed form still holds the chosen product, so its name is read after
		// saving.
		return product(add, productId).getName();
	}

	/** 列表中该名称的行所带的对象 */
	protected Object item(String name) {
		int i = MoreGridTest.row(lv, name);
		// Returns the object behind the row, or null when no row has that name; a new object after
		// a refresh shows the list was reloaded.
		return i < 0 ? null : lv.getAdapter().getView(i, null, lv).findViewById(R.id.coupon_listitem_couponname).getTag();
	}

	/** 格子的编辑打开该名称的编辑界面 */
	protected Activity edit(String name) throws Exception {
		MoreGridTest.clickRow(lv, name);
		// Item 4 of the row's quick action popup opens the edit form.
		MoreGridTest.clickAction(4);
		return Robolectric.buildActivity(addClass, Screens.nextStarted(shadowOf(list))).setup().get();
	}

	/** 编辑界面删除：确认后关闭，列表由广播刷新（等刷新完成，免得迟到的结果落到下一个测试） */
	protected void delete(String name) throws Exception {
		Activity edit = edit(name);
		edit.findViewById(delId).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.waitFor(edit::isFinishing);
		assertTrue(ShadowToast.showedToast(label + "已删除"));
		// The list's private state field is read through reflection, and the test treats 0 as the
		// refresh having finished.
		Screens.waitFor(() -> item(name) == null && (int) ReflectionHelpers.getField(lv, "state") == 0);
	}

	@Test
	public void addChecksItsFormAndTheListFiltersByStatus() throws Exception {
		Activity add = openAdd();
		// Each empty or wrong field gives its own toast, in order: name, value, start time, end
		// time, then an end time before the start.
		assertEquals("请输入" + label + "名称", saveSays(add));
		String name = label + System.nanoTime();
		text(add, nameId, name);
		assertEquals(valueMsg, saveSays(add));
		text(add, valueId, "9.5");
		assertEquals("请输入正确的开始时间", saveSays(add));
		// 开始时间由日期时间对话框选：明天 10:30
		add.findViewById(startId).performClick();
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		String[] d = day(1).split("-");
		((DatePicker) picker.findViewById(R.id.datepicker)).updateDate(Integer.parseInt(d[0]), Integer.parseInt(d[1]) - 1, Integer.parseInt(d[2]));
		((TimePicker) picker.findViewById(R.id.timepicker)).setHour(10);
		((TimePicker) picker.findViewById(R.id.timepicker)).setMinute(30);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The dialog's result reaches the start field through the main looper, so the looper is
		// run before the field is read.
		ShadowLooper.idleMainLooper();
		assertEquals(day(1) + " 10:30", text(add, startId));
		assertEquals("请输入正确的结束时间", saveSays(add));
		// Today 10:30 is earlier than the start, tomorrow 10:30, so the end time is rejected.
		text(add, endId, day(0) + " 10:30");
		assertEquals("结束时间不能早于开始时间", saveSays(add));
		text(add, endId, day(2) + " 10:30");
		assertEquals(label + "已保存", save(add));
		// 已结束的一个
		String ended = name + "旧";
		// Dates in 2020 make this one already ended, so it appears only under filter 1.
		add(ended, "2020-01-01 10:00", "2020-01-02 10:00");
		// 列表由广播刷新；筛选 0 进行中，1 已结束
		Screens.waitFor(() -> item(name) != null);
		assertNull(item(ended));
		list.findViewById(cg1).performClick();
		Screens.waitFor(() -> item(ended) != null && item(name) == null);
		// The selected filter button is disabled and the other stays enabled.
		assertFalse(list.findViewById(cg1).isEnabled());
		assertTrue(list.findViewById(cg0).isEnabled());
		delete(ended);
		list.findViewById(cg0).performClick();
		Screens.waitFor(() -> item(name) != null);
		delete(name);
	}

	@Test
	public void gridSharesCopiesAndEditsKeepingTheProductAndTheEditDeletes() throws Exception {
		String name = label + System.nanoTime();
		String productName = add(name, day(1) + " 10:30", day(2) + " 10:30");
		Screens.waitFor(() -> item(name) != null);
		MoreGridTest.clickRow(lv, name);
		String text = MoreGridTest.share(list, 0);
		// The share text carries the start with seconds and the end date, and ends with a link
		// whose path is the kind followed by a numeric id.
		assertTrue(text, text.startsWith("三三小店  -  " + name + ", 请多多支持！  有效期:" + day(1) + " 10:30:00 至  " + day(2)));
		assertTrue(text, text.matches(".*详情请点击:http://\\S+/" + kind + "/\\d+"));
		MoreGridTest.clickRow(lv, name);
		MoreGridTest.clickAction(5);
		assertEquals(text, MoreGridTest.clipboard());
		// 编辑：产品选择随该对象，不动它保存仍是原产品
		Activity edit = edit(name);
		assertEquals(edit.getString(editTitle), text(edit, titleId));
		Screens.waitFor(() -> productName.equals(product(edit, productId).getName()));
		text(edit, valueId, "7");
		Object before = item(name);
		assertEquals(label + "已保存", save(edit));
		// Waiting for a different row object ensures the saved value is read from the refreshed
		// list.
		Screens.waitFor(() -> item(name) != null && item(name) != before);
		Activity again = edit(name);
		// The value 7 comes back formatted with two decimals.
		assertEquals("7.00", text(again, valueId));
		Screens.waitFor(() -> productName.equals(product(again, productId).getName()));
		// Closing the second form without saving leaves the object unchanged for the delete.
		again.finish();
		delete(name);
	}
}
