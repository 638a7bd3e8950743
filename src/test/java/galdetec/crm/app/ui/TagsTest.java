/*
 * Signs in, opens ProductAdd from Main and TagsList from ProductAdd, then exercises the tag
 * screen. Publishing with nothing checked and saving an empty name each give a toast. A new tag is
 * then added through TagsAdd, swiped open and deleted, and two existing tags are checked and
 * handed back. Rows are located through ProductAddTest's row and text helpers, and
 * ProductAddTest.cleanUpServer runs after each test.
 */
package galdetec.crm.app.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import galdetec.crm.app.AppContext;
import galdetec.crm.app.api.ApiClient;
import galdetec.crm.app.bean.ProductTag;
import galdetec.crm.wetobao.R;

/**
 * 产品标签：ProductAdd 打开 TagsList，TagsAdd 新增标签，滑开一行删除，选中几个交回 ProductAdd
 */
@RunWith(RobolectricTestRunner.class)
public class TagsTest {

	@After
	public void cleanUp() throws Exception {
		// Runs after every test, whether it passed or failed.
		ProductAddTest.cleanUpServer();
	}

	@Test
	public void tagsListAddsSlidesDeletesAndHandsBackTheChosen() throws Exception {
		Main main = Screens.signIn();
		// 标签多于一屏：新标签要滚动才看得到
		AppContext app = (AppContext) RuntimeEnvironment.getApplication();
		for (int i = 0; i < 12; i++)
			ApiClient.addProductTag(app, "i7多" + i + "_" + System.nanoTime());
		main.findViewById(R.id.main_head_addproduct).performClick();
		ProductAdd add = Robolectric.buildActivity(ProductAdd.class, Screens.nextStarted(shadowOf(main))).setup().get();
		add.findViewById(R.id.product_pub_tag_select).performClick();
		TagsList tags = Robolectric.buildActivity(TagsList.class, Screens.nextStarted(shadowOf(add))).setup().get();
		// Waiting for an existing row confirms the list has loaded before publish is tried with
		// nothing checked.
		tagRow(tags, "新品");
		tags.findViewById(R.id.product_tag_publish).performClick();
		assertEquals("请选择产品标签", ShadowToast.getTextOfLatestToast());

		// 新增标签：空名称给出提示，新标签出现在列表中
		tags.findViewById(R.id.product_tag_add).performClick();
		TagsAdd tagsAdd = Robolectric.buildActivity(TagsAdd.class, Screens.nextStarted(shadowOf(tags))).setup().get();
		tagsAdd.findViewById(R.id.product_tag_ad_publish).performClick();
		assertEquals("请输入标签名称", ShadowToast.getTextOfLatestToast());
		// nanoTime makes the name unique, so the later absence checks can only be about this tag.
		String name = "i7标签" + System.nanoTime();
		((EditText) tagsAdd.findViewById(R.id.product_tag_ad_title)).setText(name);
		tagsAdd.findViewById(R.id.product_tag_ad_publish).performClick();
		// TagsAdd finishes after the add, and then the list has to show the new name, found by
		// scrolling.
		Screens.waitFor(() -> tagsAdd.isFinishing());
		View row = tagRow(tags, name);

		// 向左滑开这一行，露出删除按钮；确认后标签被删除，列表仍在
		ListView list = (ListView) tags.findViewById(R.id.tags_list);
		// The swipe runs along the row's vertical middle, starting 10 px from its right edge and
		// moving 150 px left. For a 480 px wide row, x goes from 470 to 320.
		float y = row.getTop() + row.getHeight() / 2f, x = row.getWidth() - 10;
		long t = SystemClock.uptimeMillis();
		// All three events share down time t so they form one gesture, with event times 50 ms
		// apart.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x - 150, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x - 150, y, 0));
		// A positive scrollX means the row slid left to reveal its delete button. A first visible
		// position above 0 shows the list had to scroll to reach the new row.
		assertTrue(row.getScrollX() > 0);
		assertTrue(list.getFirstVisiblePosition() > 0);
		row.findViewById(R.id.tags_list_item_deletebutton).performClick();
		// Item 0 of the confirm dialog goes ahead with the delete.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Screens.waitFor(() -> "标签已删除".equals(ShadowToast.getTextOfLatestToast()));
		// 滑开的行已收起：列表中没有一行仍是滑开的
		for (int pos = 0; pos < list.getCount(); pos++)
			assertEquals(0, ProductAddTest.row(list, pos).getScrollX());
		// After the delete, the row is gone from the list, TagsList is still open and the server's
		// tag list no longer holds the name.
		assertNull(findRow(tags, name));
		assertFalse(tags.isFinishing());
		for (ProductTag tag : ApiClient.getProductTagsList(app).getProductTagsList())
			assertNotEquals(name, tag.getTagName());

		// 选中两个标签交回 ProductAdd
		tagRow(tags, "新品").findViewById(R.id.tags_list_item_checkBox).performClick();
		tagRow(tags, "热卖").findViewById(R.id.tags_list_item_checkBox).performClick();
		tags.findViewById(R.id.product_tag_publish).performClick();
		assertTrue(tags.isFinishing());
		Screens.waitFor(() -> "新品,热卖".equals(ProductAddTest.text(add, R.id.product_pub_tag)));
	}

	/** 等标签列表显示名为 name 的一行 */
	static View tagRow(TagsList tags, String name) throws Exception {
		// Waits because the list may still be loading, then looks the row up again since waitFor
		// returns no value.
		Screens.waitFor(() -> findRow(tags, name) != null);
		return findRow(tags, name);
	}

	/** 逐行滚动查找名为 name 的一行 */
	static View findRow(TagsList tags, String name) {
		ListView list = (ListView) tags.findViewById(R.id.tags_list);
		// Rows the helper cannot produce come back null and are skipped. The first row whose name
		// text equals name is returned.
		for (int pos = 0; pos < list.getCount(); pos++) {
			View row = ProductAddTest.row(list, pos);
			if (row != null && name.equals(ProductAddTest.text(row, R.id.tags_list_item_name)))
				return row;
		}
		// null when no row has the name, which the delete check relies on.
		return null;
	}
}
