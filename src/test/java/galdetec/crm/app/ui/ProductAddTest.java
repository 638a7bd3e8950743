/*
 * Robolectric tests for ProductAdd in both modes: publishing a new product from Main's head
 * button, the checks made when the empty list's button opens it, and editing then deleting a
 * product opened from the action grid. Each test acts through the screens and then reads the
 * product back from the server with stored(), so the assertions check saved data rather than
 * screen state. The static helpers (row, text, typeRow, stored, cleanUpServer) are also used by
 * the other test classes. Everything these tests create is named so cleanUpServer can find it and
 * delete it after each test.
 */
package galdetec.crm.app.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import galdetec.crm.app.AppContext;
import galdetec.crm.app.StandInServer;
import galdetec.crm.app.api.ApiClient;
import galdetec.crm.app.bean.Customer;
import galdetec.crm.app.bean.Product;
import galdetec.crm.app.bean.ProductImageEntity;
import galdetec.crm.app.bean.ProductTag;
import galdetec.crm.app.bean.ProductTypeEntity;
import galdetec.crm.app.bean.Shop;
import galdetec.crm.wetobao.R;

/**
 * 新增产品：从 Main 的头部按钮或空列表的按钮进入 ProductAdd，上传图片、选标签、增删型号后发布
 */
@RunWith(RobolectricTestRunner.class)
public class ProductAddTest {

	@After
	public void cleanUp() throws Exception {
		// Runs after every test, pass or fail, so one test's leftovers never show up in another's
		// list.
		cleanUpServer();
	}

	/** 删去这几组测试在服务器上留下的产品、客户和标签，别的测试看到的仍是种子数据 */
	static void cleanUpServer() throws Exception {
		AppContext app = (AppContext) RuntimeEnvironment.getApplication();
		// With nobody signed in no API call can be made, so there is nothing to clean.
		if (app.getLoginUid() == 0)
			return;
		// Looks through the newest 500 products; any test product must have a name starting with
		// "i7" to be removed here.
		for (Product p : ApiClient.getProductsList(app, 1, 500, "add_time desc", "-1").getProductsList())
			if (p.getName().startsWith("i7"))
				ApiClient.deleteProduct(app, p.getproductId());
		for (Customer c : ApiClient.getCustomersList(app, 1, 500, "add_time desc", "-1", "-1", "-1").getCustomersList())
			if (c.getRealname().matches("安[甲乙]"))
				ApiClient.delCustomer(app, c);
		for (ProductTag t : ApiClient.getProductTagsList(app).getProductTagsList())
			if (t.getTagName().startsWith("i7"))
				ApiClient.deleteProductTag(app, t.getTagName());
	}

	@Test
	public void publishFromHeadButtonIsListedInMain() throws Exception {
		Main main = Screens.signIn();
		main.findViewById(R.id.main_head_addproduct).performClick();
		// Robolectric does not start activities by itself, so ProductAdd is built from the intent
		// Main started.
		ProductAdd add = Robolectric.buildActivity(ProductAdd.class, Screens.nextStarted(shadowOf(main))).setup().get();
		// 从相册选一张图片，上传到服务器
		pickImage(add, 0, new Intent().setData(Uri.fromFile(picture())));
		// The time suffix keeps the name unique across runs, and the "i7" prefix lets
		// cleanUpServer delete it.
		String name = "i7新品" + System.nanoTime();
		((EditText) add.findViewById(R.id.product_pub_title)).setText(name);
		((EditText) add.findViewById(R.id.product_pub_content)).setText("纯棉");
		((CheckBox) add.findViewById(R.id.product_pub_isSale)).setChecked(true);
		((CheckBox) add.findViewById(R.id.product_pub_isRecommend)).setChecked(true);
		// 在标签列表中选一个标签
		add.findViewById(R.id.product_pub_tag_select).performClick();
		TagsList tags = Robolectric.buildActivity(TagsList.class, Screens.nextStarted(shadowOf(add))).setup().get();
		TagsTest.tagRow(tags, "热卖").findViewById(R.id.tags_list_item_checkBox).performClick();
		tags.findViewById(R.id.product_tag_publish).performClick();
		// Choosing a tag comes back to ProductAdd later, so wait until the tag field shows it.
		Screens.waitFor(() -> "热卖".equals(text(add, R.id.product_pub_tag)));
		// 加两个型号，删去第一个，填写第二个
		add.findViewById(R.id.product_pub_addbtu).performClick();
		add.findViewById(R.id.product_pub_addbtu).performClick();
		ViewGroup types = (ViewGroup) add.findViewById(R.id.type_picker_layout);
		((ViewGroup) ((ViewGroup) types.getChildAt(0)).getChildAt(0)).getChildAt(0).performClick();
		assertEquals(1, types.getChildCount());
		// The row left over is now index 0, filled as name L, price 88.5, stock 6.
		typeRow(add, 0, "L", "88.5", "6");
		add.findViewById(R.id.product_pub_publish).performClick();
		// Publishing runs in the background, so wait until the screen finishes before reading the
		// toast.
		Screens.waitFor(() -> add.isFinishing());
		assertEquals("产品已发布", ShadowToast.getTextOfLatestToast());

		Product p = stored(name);
		assertEquals("纯棉", p.getContent());
		assertEquals(1, (int) p.getIsSale());
		assertEquals(1, (int) p.getIsRecommend());
		assertEquals("热卖", p.getProductTagEntityList().get(0).getTag());
		assertEquals(1, p.getProductImageEntityList().size());
		// With one image uploaded, that image's id is saved as the thumbnail.
		assertEquals(p.getProductImageEntityList().get(0).getImageId(), p.getThunbnail());
		ProductTypeEntity type = p.getProductTypeList().get(0);
		assertEquals("L 88.5 6", type.getTypeName() + " " + type.getPrice() + " " + type.getStock());
		assertEquals(1, p.getProductTypeList().size());
		// 发布广播让 Main 重新加载，新产品排在最前
		ListView lv = (ListView) main.findViewById(R.id.frame_listview_products);
		// Position 1 is the first product row, since these helpers treat position 0 as a
		// non-product row.
		Screens.waitFor(() -> name.equals(text(row(lv, 1), R.id.product_listitem_title)));
	}

	@Test
	public void emptyListButtonOpensProductAddWhichChecksImageAndName() throws Exception {
		// 新开的店没有产品：空列表显示新增产品按钮
		String mobile = "1370" + String.valueOf(System.nanoTime()).substring(4, 11);
		register(mobile);
		// The login screen starts Main, and Main is built from that intent.
		Main main = Robolectric.buildActivity(Main.class, Screens.nextStarted(shadowOf(Screens.login(mobile, "123456")))).setup().get();
		View addBtu = main.findViewById(R.id.main_foot_addproduct);
		// The button is shown only after the empty product list has loaded.
		Screens.waitFor(() -> addBtu.getVisibility() == View.VISIBLE);
		addBtu.performClick();
		ProductAdd add = Robolectric.buildActivity(ProductAdd.class, Screens.nextStarted(shadowOf(main))).setup().get();
		assertEquals("新增产品", text(add, R.id.product_pub_head_title));
		// In add mode there is nothing to delete, so the delete button is hidden.
		assertEquals(View.GONE, add.findViewById(R.id.product_pub_delete).getVisibility());
		View publish = add.findViewById(R.id.product_pub_publish);
		publish.performClick();
		// The image check comes first: with no image the name is not checked at all.
		assertEquals("必须上传一张图片", ShadowToast.getTextOfLatestToast());
		// 拍照得到的图片
		pickImage(add, 1, new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
		publish.performClick();
		assertEquals("请输入产品名称", ShadowToast.getTextOfLatestToast());
		EditText title = (EditText) add.findViewById(R.id.product_pub_title);
		// A new char array is all '\0', so replacing it gives 49 copies of one character, one over
		// the 48 limit.
		title.setText(new String(new char[49]).replace('\0', '长'));
		publish.performClick();
		assertEquals("产品名不得长于48个字符", ShadowToast.getTextOfLatestToast());
		// Every failed check only shows a toast and leaves the screen open.
		assertFalse(add.isFinishing());
	}

	@Test
	public void editFromGridFirstItemSavesImagesTypesAndDeletes() throws Exception {
		Main main = Screens.signIn();
		String name = "i7编辑" + System.nanoTime();
		// Makes a product with images i7a (the cover) and i7b, types S and M, and two tags.
		ProductGridTest.create(main, name, "i7a", "i7b");
		// Kept so the saved type ids can be compared after editing.
		Product before = stored(name);
		// Grid item 0 opens the product in ProductAdd for editing.
		ProductGridTest.tap(main, name, 0);
		ProductAdd add = Robolectric.buildActivity(ProductAdd.class, Screens.nextStarted(shadowOf(main))).setup().get();
		assertEquals("编辑产品", text(add, R.id.product_pub_head_title));
		assertEquals(name, text(add, R.id.product_pub_title));
		assertEquals("新品,热卖", text(add, R.id.product_pub_tag));
		assertEquals(2, ((ViewGroup) add.findViewById(R.id.type_picker_layout)).getChildCount());
		// The star marks the cover: here i7a.
		assertEquals("i7a* i7b", strip(add));
		// 点图片：设为封面；删去封面后第一张图片成为封面
		image(add, "i7b").performClick();
		// In the image dialog item 1 makes it the cover and item 0 deletes it.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("i7a i7b*", strip(add));
		image(add, "i7b").performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// Deleting the cover leaves only i7a, which strip() shows without a star.
		assertEquals("i7a", strip(add));
		// 改第一个型号的价格，删去第二个，加一个型号
		typeRow(add, 0, "S", "12.5", "3");
		ViewGroup types = (ViewGroup) add.findViewById(R.id.type_picker_layout);
		((ViewGroup) ((ViewGroup) types.getChildAt(1)).getChildAt(0)).getChildAt(0).performClick();
		add.findViewById(R.id.product_pub_addbtu).performClick();
		typeRow(add, 1, "XL", "30", "1");
		add.findViewById(R.id.product_pub_baocun).performClick();
		Screens.waitFor(() -> add.isFinishing());
		assertEquals("产品已保存", ShadowToast.getTextOfLatestToast());
		Product after = stored(name);
		assertEquals("i7a", after.getThunbnail());
		assertEquals("i7a", after.getProductImageEntityList().get(0).getImageId());
		assertEquals(1, after.getProductImageEntityList().size());
		assertEquals(2, after.getProductTypeList().size());
		ProductTypeEntity s = after.getProductTypeList().get(0), xl = after.getProductTypeList().get(1);
		// The edited type keeps its server id, so it was updated, not deleted and added again.
		assertEquals(before.getProductTypeList().get(0).getProductTypeId(), s.getProductTypeId());
		assertEquals(12.5, s.getPrice(), 0);
		// The price typed as "30" is read back as the double 30.0.
		assertEquals("XL 30.0 1", xl.getTypeName() + " " + xl.getPrice() + " " + xl.getStock());

		// 删除：先确认，再从服务器上删去
		ProductGridTest.tap(main, name, 0);
		ProductAdd edit = Robolectric.buildActivity(ProductAdd.class, Screens.nextStarted(shadowOf(main))).setup().get();
		edit.findViewById(R.id.product_pub_delete).performClick();
		// Item 0 of the confirm dialog goes ahead with the delete.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Screens.waitFor(() -> edit.isFinishing());
		assertEquals("产品已删除", ShadowToast.getTextOfLatestToast());
		// null from stored() means no product of that name is left on the server.
		assertNull(stored(name));
	}

	/** 图片条：各图片的 id，封面后加 * */
	static String strip(Activity add) {
		// Skips the first and last children: the first must be an image (it is cast), the last is
		// the add control that pickImage clicks. A star is added for each non-image child that
		// follows another non-image child, so children [a, x, x, b, add] give "a* b" and [a, x,
		// add] give "a".
		ViewGroup g = (ViewGroup) add.findViewById(R.id.img_list);
		StringBuilder s = new StringBuilder();
		for (int i = 1; i < g.getChildCount() - 1; i++) {
			Object tag = g.getChildAt(i).getTag();
			if (tag instanceof ProductImageEntity)
				s.append(' ').append(((ProductImageEntity) tag).getImageId());
			else if (!(g.getChildAt(i - 1).getTag() instanceof ProductImageEntity))
				s.append('*');
		}
		// trim() removes the space left when the string ends with one and when no star follows.
		return (((ProductImageEntity) g.getChildAt(0).getTag()).getImageId() + s).trim();
	}

	static View image(Activity add, String id) {
		// Returns the first image child with that id, or null, in which case the caller's click
		// throws.
		ViewGroup g = (ViewGroup) add.findViewById(R.id.img_list);
		for (int i = 0; i < g.getChildCount(); i++)
			if (g.getChildAt(i).getTag() instanceof ProductImageEntity && id.equals(((ProductImageEntity) g.getChildAt(i).getTag()).getImageId()))
				return g.getChildAt(i);
		return null;
	}

	/** 点击新增图片，在对话框中选相册(0)或拍照(1)，以 data 作为选图界面的结果，等图片上传完显示出来 */
	static void pickImage(ProductAdd add, int item, Intent data) throws Exception {
		ViewGroup strip = (ViewGroup) add.findViewById(R.id.img_list);
		// Counted first so the wait below can tell when exactly one more image has come back.
		int images = imageCount(strip);
		// The last child of the strip is the add-image control.
		strip.getChildAt(strip.getChildCount() - 1).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		// ProductAdd starts the picker for a result, so its intent is taken from the for-result
		// queue.
		Intent pick = shadowOf(add).getNextStartedActivityForResult().intent;
		assertEquals(item == 0 ? Intent.ACTION_GET_CONTENT : MediaStore.ACTION_IMAGE_CAPTURE, pick.getAction());
		// Hands the picker's answer back as if the user had chosen; the upload starts from here.
		shadowOf(add).receiveResult(pick, Activity.RESULT_OK, data);
		// The image view is added only after the upload finishes, in the background.
		Screens.waitFor(() -> imageCount(strip) == images + 1);
	}

	static int imageCount(ViewGroup strip) {
		int n = 0;
		for (int i = 0; i < strip.getChildCount(); i++)
			if (strip.getChildAt(i).getTag() instanceof ProductImageEntity)
				n++;
		return n;
	}

	/** 填写第 i 个型号的名称、价格、库存 */
	static void typeRow(Activity add, int i, String... values) {
		// Child 1 of type row i holds the fields; each field group keeps its EditText at child 1,
		// filled from values in the order name, price, stock, so values needs at least three
		// entries.
		ViewGroup row = (ViewGroup) ((ViewGroup) ((ViewGroup) add.findViewById(R.id.type_picker_layout)).getChildAt(i)).getChildAt(1);
		for (int j = 0; j < 3; j++)
			((EditText) ((ViewGroup) row.getChildAt(j + 1)).getChildAt(1)).setText(values[j]);
	}

	/** Main 产品列表第 pos 行(滚动到它) */
	static View row(ListView lv, int pos) {
		// setSelection scrolls the list, and idling the main looper lays the rows out before
		// reading them.
		lv.setSelection(pos);
		ShadowLooper.idleMainLooper();
		// Children are counted from the first visible row, so position minus first visible
		// position gives the child; it is null if that row is not laid out.
		return lv.getChildAt(pos - lv.getFirstVisiblePosition());
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** 服务器上名为 name 的产品(没有则为 null) */
	static Product stored(String name) throws Exception {
		AppContext app = (AppContext) RuntimeEnvironment.getApplication();
		// Same 500-product window as cleanUpServer; the name must match exactly.
		for (Product p : ApiClient.getProductsList(app, 1, 500, "add_time desc", "-1").getProductsList())
			if (p.getName().equals(name))
				return p;
		return null;
	}

	private static File picture() throws Exception {
		// The same cache file is written over on each call.
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick.png");
		try (FileOutputStream out = new FileOutputStream(f)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f;
	}

	/** 以手机号注册新账户并开店(服务器打印验证码) */
	private static void register(String mobile) throws Exception {
		// The server is started before registering, as MainTest.register needs it.
		StandInServer.start();
		AppContext app = (AppContext) RuntimeEnvironment.getApplication();
		MainTest.register(app, mobile, "123456");
		Shop shop = new Shop();
		shop.setShopName("i7新店");
		// Saving a shop name gives the new account its shop; the call must succeed.
		assertTrue(ApiClient.shopInfoSave(app, shop).OK());
	}
}
