/*
 * Tests the tiles on Main's more page that open the QR code screen, the shopping template screen
 * and two browser pages, with a fresh sign-in before each test. Its static helpers click a tile
 * and return the started Intent, click an item in the latest quick action popup, unwrap a shared
 * Intent, read the clipboard, and find list rows by name; OfferScreens uses them for the coupon
 * and promotion screens.
 */
package galdetec.crm.app.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import galdetec.crm.app.AppContext;
import galdetec.crm.app.adapter.ShoppingTemplateAdapter;
import galdetec.crm.app.bean.ShoppingTemplate;
import galdetec.crm.wetobao.R;
import greendroid.widget.QuickActionWidget;

/**
 * 更多页的格子：我的二维码、购物模板、我要看、个人设置（卡券和促销见 CouponTest、PromotionTest）
 */
@RunWith(RobolectricTestRunner.class)
public class MoreGridTest {
	private Main main;

	@Before
	public void setUp() throws Exception {
		main = Screens.signIn();
	}

	/** 点击 Main 更多页的第 position 格，返回随后打开的 Intent */
	static Intent more(Main main, int position) throws Exception {
		((GridView) main.findViewById(R.id.more_gridview)).performItemClick(null, position, position);
		// The item is clicked with a null view and the position as its id, and the Intent that
		// main started as a result is returned.
		return Screens.nextStarted(shadowOf(main));
	}

	/** 点击最近弹出的快捷动作格的第 position 项 */
	static void clickAction(int position) {
		// The popup must be showing; in its content view, the child at index 1 is the grid whose
		// items are clicked.
		QuickActionWidget w = (QuickActionWidget) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(w.isShowing());
		((GridView) ((ViewGroup) w.getContentView()).getChildAt(1)).performItemClick(null, position, position);
	}

	/** 点击快捷动作格的分享项，返回分享出去的文字（选择器则取其中的 Intent） */
	static String share(Activity from, int position) throws Exception {
		clickAction(position);
		Intent i = Screens.nextStarted(shadowOf(from));
		// A chooser wraps the real send Intent under EXTRA_INTENT; either way, a send Intent must
		// come out, and its text is returned.
		if (Intent.ACTION_CHOOSER.equals(i.getAction()))
			i = i.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, i.getAction());
		return i.getStringExtra(Intent.EXTRA_TEXT);
	}

	static String clipboard() {
		return ((ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString();
	}

	/** 列表中名称（coupon_listitem_couponname）为 name 的行的位置，没有时为 -1 */
	static int row(ListView lv, String name) {
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			TextView tv = lv.getAdapter().getView(i, null, lv).findViewById(R.id.coupon_listitem_couponname);
			// Rows without this text view are skipped; the index returned counts every adapter
			// row.
			if (tv != null && name.equals(tv.getText().toString()))
				return i;
		}
		return -1;
	}

	static void clickRow(ListView lv, String name) {
		int i = row(lv, name);
		// The row view is built fresh for the click, and the id passed is 0.
		lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, 0);
	}

	@Test
	public void myQrCodeIsShownSharedSavedAndCopied() throws Exception {
		MoreMyTwoDimension qr = Robolectric.buildActivity(MoreMyTwoDimension.class, more(main, 0)).setup().get();
		ImageView image = qr.findViewById(R.id.mytwodimensionimage);
		// 桩服务器的二维码图片为 200x200
		Screens.waitFor(() -> ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 200);
		String url = ((AppContext) qr.getApplication()).getLoginInfo().getShopUrl();
		assertTrue(url.endsWith("/shop/1"));
		// Platforms 0 to 3 are share items. Each click closes the popup, so the image is tapped
		// again before every share.
		for (int platform = 0; platform < 4; platform++) {
			image.performClick();
			String text = share(qr, platform);
			assertTrue(text, text.startsWith("我开新店了,详情请点击:三三小店，详情请点击:" + url + ",我的二维码:"));
		}
		// 手机相册：新图片的地址为 EXTERNAL_CONTENT_URI/1，写入的内容收在 saved 中
		ShadowContentResolver cr = shadowOf(RuntimeEnvironment.getApplication().getContentResolver());
		// The content resolver's shadow records insert and update statements and writes the saved
		// bytes to the registered stream, so the gallery save can be checked without a real media
		// store.
		cr.setNextDatabaseIdForInserts(0);
		ByteArrayOutputStream saved = new ByteArrayOutputStream();
		cr.registerOutputStream(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"), saved);
		image.performClick();
		// Item 4 saves the image to the gallery; below, item 5 copies the share text.
		clickAction(4);
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cr.getInsertStatements().get(0).getUri());
		assertEquals("三三小店", cr.getInsertStatements().get(0).getContentValues().getAsString(MediaStore.Images.Media.DISPLAY_NAME));
		assertTrue(saved.size() > 0);
		// 写入后发布(IS_PENDING 0)
		assertEquals(0, (int) cr.getUpdateStatements().get(0).getContentValues().getAsInteger(MediaStore.Images.Media.IS_PENDING));
		image.performClick();
		clickAction(5);
		assertTrue(clipboard().startsWith("我开新店了,详情请点击:三三小店"));
	}

	/** 格子中各模板的标题，已选的带 "✓" */
	private static List<String> templates(GridView grid) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			CheckBox cb = grid.getAdapter().getView(i, null, grid).findViewById(R.id.tempate_listitem_checkBox);
			// The CheckBox text gets a "✓" when it is checked, so one list shows both titles and
			// the current choice.
			titles.add(cb.getText() + (cb.isChecked() ? "✓" : ""));
		}
		return titles;
	}

	private static List<String> waitTemplates(GridView grid, String... titles) throws Exception {
		// The marks are stripped before comparing, because which template is chosen varies:
		// ["简约首页✓", "图文首页"] becomes "[简约首页, 图文首页]". The fresh titles, marks included, are then
		// returned.
		Screens.waitFor(() -> templates(grid).toString().replace("✓", "").equals(Arrays.toString(titles)));
		return templates(grid);
	}

	@Test
	public void templatesAreListedByKindAndChosen() throws Exception {
		Intent intent = more(main, 1);
		MoreShoppingTemplate screen = Robolectric.buildActivity(MoreShoppingTemplate.class, intent).setup().get();
		GridView grid = screen.findViewById(R.id.shoppingtemplategrid);
		waitTemplates(grid, "简约首页", "图文首页");
		// The three buttons switch the grid between list, detail and home page templates.
		screen.findViewById(R.id.more_shoppingtemplate_list_btn).performClick();
		waitTemplates(grid, "双列列表");
		screen.findViewById(R.id.more_shoppingtemplate_detais_btn).performClick();
		waitTemplates(grid, "大图详情");
		screen.findViewById(R.id.more_shoppingtemplate_index_btn).performClick();
		// 选中首页模板中未选的那个
		int pick = waitTemplates(grid, "简约首页", "图文首页").get(0).endsWith("✓") ? 1 : 0;
		String title = pick == 0 ? "简约首页" : "图文首页";
		grid.performItemClick(grid.getAdapter().getView(pick, null, grid), pick, 0);
		Screens.waitFor(() -> "模板已更换".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, templates(grid).stream().filter(t -> t.endsWith("✓")).count());
		assertTrue(templates(grid).contains(title + "✓"));
		// 桩服务器记下了选择：重新打开仍显示已选
		MoreShoppingTemplate again = Robolectric.buildActivity(MoreShoppingTemplate.class, intent).setup().get();
		assertTrue(waitTemplates(again.findViewById(R.id.shoppingtemplategrid), "简约首页", "图文首页").contains(title + "✓"));
	}

	/** 没有缩略图的模板显示默认图 */
	@Test
	public void templateWithoutThumbnailShowsTheDefaultImage() {
		ShoppingTemplate t = new ShoppingTemplate();
		t.setTitle("无图");
		t.setIsCheck(false);
		// The adapter is built directly with main as its context and a null parent; the template
		// never has an image set.
		View v = new ShoppingTemplateAdapter(main, Arrays.asList(t), R.layout.shoppingtemplate_listitem).getView(0, null, null);
		ImageView face = v.findViewById(R.id.tempate_listitem_image);
		assertEquals(R.drawable.widget_dface, shadowOf(face.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void lookAtShopAndMyInformationOpenInTheBrowser() throws Exception {
		Intent shop = more(main, 2);
		assertEquals(Intent.ACTION_VIEW, shop.getAction());
		assertEquals(((AppContext) main.getApplication()).getLoginInfo().getShopUrl(), shop.getDataString());
		assertTrue(shop.getDataString().endsWith("/shop/1"));
		Intent info = more(main, 3);
		assertEquals(Intent.ACTION_VIEW, info.getAction());
		// Tile 3 opens a page on the server named by the crm.server system property, for user id
		// 1.
		assertEquals(System.getProperty("crm.server") + "showInfoForImprove.html?userId=1", info.getDataString());
	}
}
