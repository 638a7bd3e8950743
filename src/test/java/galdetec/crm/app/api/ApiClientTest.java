/*
 * Integration tests that run the app's client calls, through AppContext and ApiClient, against the
 * shop server that StandInServer starts once per JVM from the seed file. All tests share that
 * server's state. Each test logs in for itself, and several assertions are written to hold
 * whatever other tests ran first. The error codes asserted here read as: 2 wrong password, 3 wrong
 * mobile code, 4 unknown mobile, 5 already registered, 6 missing record, 7 duplicate.
 */
package galdetec.crm.app.api;

import static org.junit.Assert.*;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import galdetec.crm.app.AppContext;
import galdetec.crm.app.StandInServer;
import galdetec.crm.app.bean.*;

/**
 * Every job of the app against the shop server stand-in, through AppContext and ApiClient.
 * Seed account 1 (13800000000/123456) owns the shop data; accounts 2 and 3 serve the password jobs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppContext.class)
public class ApiClientTest {
	private AppContext app;

	@BeforeClass
	public static void startServer() throws Exception {
		// Must run before any request, so that crm.server points at the running server.
		StandInServer.start();
	}

	@Before
	public void setUp() {
		app = (AppContext) RuntimeEnvironment.getApplication();
	}

	/** Logs in as LoginDialog does. */
	private User login(String account, String pwd) throws Exception {
		// The session fields are set only when the login succeeds, so a failed login leaves the
		// previous uid in place.
		User user = app.loginVerify(account, pwd);
		if (user.getValidate().OK()) {
			app.setCurUser(user);
			app.setLoginUid(user.getUid());
		}
		return user;
	}

	private void loginShop() throws Exception {
		assertTrue(login("13800000000", "123456").getValidate().OK());
	}

	private byte[] image(String imageId) throws Exception {
		// Downloads the image by id into the app cache through HttpHelp and returns the bytes of
		// the cached file.
		return Files.readAllBytes(new File(HttpHelp.getImageURI(String.format(URLs.IMAGE_URL, imageId), app.getCacheDir()).getPath()).toPath());
	}

	@Test
	public void loginRightAndWrongPasswordKeepsTheLogin() throws Exception {
		User user = login("13800000000", "123456");
		assertEquals(1, user.getUid());
		assertEquals("三三小店", user.getShopName());
		// The password is set on the User before saveLoginInfo. Logout followed by initLoginInfo
		// then checks that the uid, account and QR image id come back from the stored properties.
		user.setPwd("123456");
		app.saveLoginInfo();
		app.Logout();
		app.initLoginInfo();
		assertEquals(1, app.getLoginUid());
		assertEquals("13800000000", app.getLoginInfo().getAccount());
		assertEquals(user.getTwoDimensionImageId(), app.getProperty("user.twoDimensionImageId"));

		// The wrong password is checked without logging in, so the stored login stays until
		// cleanLoginInfo clears it and the uid reads 0.
		Result wrong = app.loginVerify("13800000000", "654321").getValidate();
		assertEquals(2, wrong.getErrorCode());
		assertFalse(wrong.getErrorMessage().isEmpty());
		app.cleanLoginInfo();
		app.initLoginInfo();
		assertEquals(0, app.getLoginUid());
	}

	@Test
	public void registerWithCodeThenCreateShopWithQrCode() throws Exception {
		app.setProperty("user.name", "13700000000");
		// reg1 reads the mobile from the user.name property, and the code is captured from what
		// the server prints. reg2 then reads user.pwd and, as the uid check shows, logs the new
		// user in.
		String code = StandInServer.printedCode("13700000000", () -> ApiClient.reg1(app).OK());
		app.setProperty("user.pwd", "abcdef");
		assertEquals(3, ApiClient.reg2(app, "wrong").getValidate().getErrorCode());
		User user = ApiClient.reg2(app, code);
		assertTrue(user.getValidate().OK());
		assertEquals(user.getUid(), app.getLoginUid());
		// Registering the same mobile a second time gives 5.
		assertEquals(5, ApiClient.reg1(app).getErrorCode());

		Shop shop = new Shop();
		shop.setShopName("新开小店");
		shop.setWeixinPublicNumber("xinkai");
		assertTrue(ApiClient.shopInfoSave(app, shop).OK());
		User again = app.loginVerify("13700000000", "abcdef");
		assertEquals("新开小店", again.getShopName());
		// The shop URL ends in /shop/<uid>, and bytes 1 to 3 of its QR image file spell PNG.
		assertTrue(again.getShopUrl().endsWith("/shop/" + user.getUid()));
		byte[] qr = image(again.getTwoDimensionImageId());
		assertEquals("PNG", new String(qr, 1, 3, "US-ASCII"));
	}

	@Test
	public void retrieveForgottenPassword() throws Exception {
		String code = StandInServer.printedCode("13800000001", () -> ApiClient.sendMobileCode(app, "13800000001").OK());
		// A wrong code is rejected with 3 before the right code resets the password. Asking for a
		// code for an unknown mobile gives 4.
		assertEquals(3, ApiClient.retrievePW(app, "newpass", "wrong", "13800000001").getErrorCode());
		assertTrue(ApiClient.retrievePW(app, "newpass", code, "13800000001").OK());
		assertTrue(app.loginVerify("13800000001", "newpass").getValidate().OK());
		assertEquals(4, ApiClient.sendMobileCode(app, "13700009999").getErrorCode());
	}

	@Test
	public void changePassword() throws Exception {
		// Within this class only this test uses this account, so changing its password does not
		// disturb the other logins.
		login("13800000002", "123456");
		assertEquals(2, ApiClient.modifyPW(app, "wrong", "654321").getErrorCode());
		assertTrue(ApiClient.modifyPW(app, "123456", "654321").OK());
		assertTrue(app.loginVerify("13800000002", "654321").getValidate().OK());
		assertFalse(app.loginVerify("13800000002", "123456").getValidate().OK());
	}

	private static List<String> names(ProductsList list) {
		List<String> names = new ArrayList<String>();
		for (Product p : list.getProductsList()) {
			names.add(p.getName());
		}
		return names;
	}

	@Test
	public void productAddEditListDelete() throws Exception {
		loginShop();
		Product product = new Product();
		product.setName("草帽");
		product.setContent("遮阳");
		product.setIsSale(1);
		product.setIsRecommend(0);
		product.setProductTagEntityStr(Arrays.asList("夏季", "新品"));
		ProductImageEntity image = new ProductImageEntity();
		image.setImageId("77");
		product.setProductImageEntityList(Arrays.asList(image));
		product.setThunbnail("77");
		ProductTypeEntity type = new ProductTypeEntity();
		type.setTypeName("大号");
		type.setPrice(30.0);
		type.setStock(5);
		type.setOperate("i");
		product.setProductTypeList(Arrays.asList(type));
		// Operate "i" inserts the size row. Image id 77 is used both as the product image and as
		// the thumbnail.
		assertTrue(ApiClient.editProduct(app, product).OK());

		// Newest-first ordering makes the product just added the first row.
		Product added = app.getProductsList(0, true, "add_time desc", "-1").getProductsList().get(0);
		assertEquals("草帽", added.getName());
		assertEquals(Arrays.asList("77"), added.getProductImageEntityStr());
		assertEquals("夏季", added.getProductTagEntityList().get(0).getTag());
		assertEquals(5, (int) added.getStock());
		int typeId = added.getProductTypeList().get(0).getProductTypeId();

		added.setName("大草帽");
		added.getProductTypeList().get(0).setStock(7);
		// Operate "u" updates the existing type row. Its id stays the same and the product's stock
		// follows it to 7.
		added.getProductTypeList().get(0).setOperate("u");
		assertTrue(ApiClient.editProduct(app, added).OK());
		ProductsList first = app.getProductsList(0, true, "add_time desc", "-1");
		Product edited = first.getProductsList().get(0);
		assertEquals("大草帽", edited.getName());
		assertEquals(typeId, edited.getProductTypeList().get(0).getProductTypeId());
		assertEquals(7, (int) edited.getStock());
		// The cached list for the same order and filter must match the list just fetched. An
		// ordering that was never fetched gives an empty cache.
		assertEquals(names(first), names(app.getProductsCache(0, "add_time desc", "-1")));
		assertEquals(0, app.getProductsCache(0, "stock desc", "-1").getProductsList().size());

		// These three checks rest on the seed data: CATALOG_SALE order with filter "0", page 2 of
		// size 2, and page 1 ordered by v_a.
		assertEquals(Arrays.asList("帆布鞋"), names(app.getProductsList(0, true, "CATALOG_SALE desc", "0")));
		assertEquals(Arrays.asList("牛仔裤", "棉布衬衫"), names(ApiClient.getProductsList(app, 2, 2, "add_time desc", "-1")));
		assertEquals(Arrays.asList("棉布衬衫", "牛仔裤"), names(ApiClient.getProductsList(app, 1, 2, "v_a desc", "-1")));

		assertTrue(ApiClient.deleteProduct(app, added.getproductId()).OK());
		assertFalse(names(app.getProductsList(0, true, "add_time desc", "-1")).contains("大草帽"));
		// Deleting the same id a second time gives 6.
		assertEquals(6, ApiClient.deleteProduct(app, added.getproductId()).getErrorCode());
	}

	private List<String> tags() throws Exception {
		List<String> tags = new ArrayList<String>();
		for (ProductTag tag : ApiClient.getProductTagsList(app).getProductTagsList()) {
			tags.add(tag.getTagName());
		}
		return tags;
	}

	@Test
	public void productTagAddListDelete() throws Exception {
		loginShop();
		assertTrue(ApiClient.addProductTag(app, "秋装").OK());
		// Adding the same tag twice gives 7. After the delete the list is back to the two seeded
		// tags.
		assertEquals(7, ApiClient.addProductTag(app, "秋装").getErrorCode());
		assertTrue(tags().contains("秋装"));
		assertTrue(ApiClient.deleteProductTag(app, "秋装").OK());
		assertEquals(Arrays.asList("新品", "热卖"), tags());
		assertEquals(6, ApiClient.deleteProductTag(app, "秋装").getErrorCode());
	}

	private static List<String> realnames(CustomersList list) {
		List<String> names = new ArrayList<String>();
		for (Customer c : list.getCustomersList()) {
			names.add(c.getRealname());
		}
		return names;
	}

	@Test
	public void customerAddEditFilterDelete() throws Exception {
		loginShop();
		Customer customer = new Customer();
		customer.setRealname("周七");
		customer.setMobile("13911112222");
		customer.setEmail("zhou@mail.example");
		customer.setSource(1);
		customer.setVerified(1);
		// addCustomer answers with a message string instead of a Result. Adding the same customer
		// a second time is reported as already existing.
		assertEquals("客户已添加", ApiClient.addCustomer(app, customer));
		assertEquals("该客户已存在", ApiClient.addCustomer(app, customer));
		CustomersList all = app.getCustomersList(0, true, "add_time desc", "-1", "-1", "-1");
		Customer added = all.getCustomersList().get(0);
		assertEquals("周七", added.getRealname());
		assertEquals(realnames(all), realnames(app.getCustomersCache(0, "-1", "-1", "-1")));

		added.setRealname("周八");
		assertEquals("客户已修改", app.editCustomer(added));
		assertEquals("周八", app.getCustomersList(0, true, "add_time desc", "-1", "-1", "-1").getCustomersList().get(0).getRealname());

		// The three trailing filters are passed in order. Each check here sets one filter and
		// leaves the others at "-1".
		assertEquals(Arrays.asList("赵一"), realnames(app.getCustomersList(0, true, "add_time desc", "1", "-1", "-1")));
		// 未下单：新客户与孙三（别的测试加的客户也在其中）
		List<String> noOrder = realnames(app.getCustomersList(0, true, "add_time desc", "-1", "2", "-1"));
		assertTrue(noOrder.containsAll(Arrays.asList("周八", "孙三")) && !noOrder.contains("赵一"));
		assertEquals(Arrays.asList("赵一"), realnames(app.getCustomersList(0, true, "add_time desc", "-1", "-1", "0")));

		// The second delete reports the customer as missing.
		assertEquals("客户已删除", ApiClient.delCustomer(app, added));
		assertFalse(realnames(app.getCustomersList(0, true, "add_time desc", "-1", "-1", "-1")).contains("周八"));
		assertEquals("客户不存在", ApiClient.delCustomer(app, added));
	}

	@Test
	public void contactLogAddAndList() throws Exception {
		loginShop();
		// Customer 3 gets a log with method "2", and customer id 999 gives 6. The list call asks
		// for page 1, size 20, for customer 3, and its map values come back as strings.
		assertTrue(ApiClient.contactLogAdd(app, 3, "2").OK());
		assertEquals(6, ApiClient.contactLogAdd(app, 999, "2").getErrorCode());
		List<java.util.Map<String, ?>> logs = ApiClient.getContactLogList(app, 1, 20, 3);
		assertEquals(1, logs.size());
		assertEquals("2", logs.get(0).get("method"));
		assertEquals("3", logs.get(0).get("customerId"));
	}

	@Test
	public void visitLogsByProductAndByCustomer() throws Exception {
		loginShop();
		// Product 1 has two seeded log rows. The second row belongs to a seeded customer with two
		// visits and two click records.
		ProductLogsList byProduct = app.getLogByProduct(0, 1);
		assertEquals(2, byProduct.getProductLogsList().size());
		ProductLog last = byProduct.getProductLogsList().get(1);
		assertEquals("赵一", last.getCustomer().getRealname());
		assertEquals(2, (int) last.getTimes());
		assertEquals(2, last.getClickLogs().size());

		// Customer 1's log lists two products. Here times comes back as a string, unlike
		// ProductLog.getTimes, and an unknown customer gives an empty list.
		List<CustomerLog> byCustomer = ApiClient.getCustomerLogList(app, 1);
		assertEquals(2, byCustomer.size());
		assertEquals("牛仔裤", byCustomer.get(0).getProduct().getName());
		assertEquals("2", byCustomer.get(1).getTimes());
		assertEquals(0, ApiClient.getCustomerLogList(app, 999).size());
	}

	@Test
	public void ordersByStatusAndCustomerItemsAndStatusChange() throws Exception {
		loginShop();
		// Status -1 lists all three seeded orders, and status 2 holds order 2 alone.
		assertEquals(3, app.getOrdersList(0, true, "add_time desc", -1).getOrdersList().size());
		Order order = app.getOrdersList(0, true, "add_time desc", 2).getOrdersList().get(0);
		assertEquals(2, order.getOrdersid());
		// Moving order 2 to status 4 takes it out of the status-2 list and makes it the only
		// status-4 order. An unknown order id gives the not-found message.
		order.setOrderStatus(4);
		assertEquals("订单状态已修改", app.changeOrderStatus(order));
		List<Order> done = app.getOrdersList(0, true, "add_time desc", 4).getOrdersList();
		assertEquals(1, done.size());
		assertEquals(2, done.get(0).getOrdersid());
		assertEquals(0, app.getOrdersList(0, true, "add_time desc", 2).getOrdersList().size());
		order.setOrdersid(999);
		assertEquals("订单不存在", app.changeOrderStatus(order));

		Customer customer = new Customer();
		customer.setCustomerid(1);
		// Customer 1 has two orders, and order 1 is the second of them.
		List<Order> orders = ApiClient.getCustomerOrderList(app, customer, 1, 20).getOrdersList();
		assertEquals(2, orders.size());
		assertEquals(1, orders.get(1).getOrdersid());

		// Order 1 has two items. The first is two units of the seeded shirt.
		List<OrderDetailItem> items = ApiClient.getOrderItemList(app, "1");
		assertEquals(2, items.size());
		assertEquals("棉布衬衫", items.get(0).getProductName());
		assertEquals(2, items.get(0).getQty());
	}

	/**
	 * Unix time in seconds, shifted by offset and returned as a string, which is the form the
	 * coupon and promotion times take here.
	 */
	private static String now(long offset) {
		return String.valueOf(System.currentTimeMillis() / 1000 + offset);
	}

	@Test
	public void couponAddEditListDelete() throws Exception {
		loginShop();
		Coupon coupon = new Coupon();
		coupon.setCouponName("满百减十");
		coupon.setCouponType(CouponTypeEnum.XJQ.getValue());
		coupon.setCouponValue("10");
		// Starting a minute ago and ending 86400 seconds (one day) later keeps the coupon running
		// during the test.
		coupon.setStartTime(now(-60));
		coupon.setEndTime(now(86400));
		coupon.setCouponRange("1");
		coupon.setProductId("0");
		coupon.setMinPrice("100");
		coupon.setMaxNum("50");
		assertTrue(ApiClient.addCoupon(app, coupon).OK());
		// Adding the same coupon a second time gives 7.
		assertEquals(7, ApiClient.addCoupon(app, coupon).getErrorCode());
		coupon.setCouponValue("12.50");
		assertTrue(ApiClient.editCoupon(app, coupon).OK());

		List<Coupon> running = ApiClient.getCouponList(app, 0, 20, "add_time desc", "0", "", "");
		assertEquals(1, running.size());
		// The value edited to "12.50" reads back as "12.5", without the trailing zero. With status
		// "1" nothing is found.
		assertEquals("12.5", running.get(0).getCouponValue());
		assertEquals("50", running.get(0).getMaxNum());
		assertEquals(0, ApiClient.getCouponList(app, 0, 20, "add_time desc", "1", "", "").size());

		assertTrue(ApiClient.delCoupon(app, running.get(0)).OK());
		assertEquals(0, ApiClient.getCouponList(app, 0, 20, "add_time desc", "", "", "").size());
		// Editing the deleted coupon gives 6.
		assertEquals(6, ApiClient.editCoupon(app, coupon).getErrorCode());
	}

	@Test
	public void promotionAddEditListDelete() throws Exception {
		loginShop();
		Promotion promotion = new Promotion();
		promotion.setPromotionName("周末特价");
		promotion.setPromotionType(CouponTypeEnum.DISCOUNT.getValue());
		promotion.setDiscount("9");
		// The promotion ran from two hours ago until one hour ago, so the last filter finds it
		// with "1" and not with "0".
		promotion.setStartTime(now(-7200));
		promotion.setEndTime(now(-3600));
		promotion.setProductId("2");
		promotion.setProductName("牛仔裤");
		assertTrue(ApiClient.addPromotion(app, promotion).OK());
		promotion.setDiscount("8.5");
		assertTrue(ApiClient.editPromotion(app, promotion).OK());

		assertEquals(0, ApiClient.getPromotionList(app, 0, 20, "add_time desc", "", "", "0").size());
		List<Promotion> ended = ApiClient.getPromotionList(app, 0, 20, "add_time desc", "", "", "1");
		assertEquals(1, ended.size());
		assertEquals("8.5", ended.get(0).getDiscount());
		assertEquals("牛仔裤", ended.get(0).getProductName());

		assertTrue(ApiClient.delPromotion(app, ended.get(0)).OK());
		assertEquals(6, ApiClient.delPromotion(app, ended.get(0)).getErrorCode());
	}

	@Test
	public void templatesListAndChoose() throws Exception {
		loginShop();
		List<ShoppingTemplate> list = app.getShoppingTemplateList(1, 1).getShoppingTemplatesList();
		assertEquals(2, list.size());
		// 选中未勾选的一个（其他测试可能已换过模板）
		int pick = list.get(0).getIsCheck() ? 1 : 0;
		assertFalse(list.get(pick).getIsCheck());
		// Thumbnails are full URLs on the configured server's image endpoint.
		assertTrue(list.get(pick).getThumbnail().startsWith(System.getProperty("crm.server") + "API/image/get.do"));
		// After the choice, the same position reads as checked. Template id 99 gives 6.
		assertTrue(app.updateShoppingTemplates(1, list.get(pick).getTemplateid()).OK());
		assertTrue(app.getShoppingTemplateList(1, 1).getShoppingTemplatesList().get(pick).getIsCheck());
		assertEquals(6, app.updateShoppingTemplates(1, 99).getErrorCode());
	}

	@Test
	public void uploadImageAndGetItBack() throws Exception {
		// Bytes such as 0 and 0xFF check that binary content survives the upload and the download
		// unchanged.
		byte[] png = { (byte) 0x89, 'P', 'N', 'G', 0, 1, 2, (byte) 0xFF };
		HttpURLConnection c = (HttpURLConnection) new URL(URLs.UPDATETEIMAGE).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=XyZ");
		OutputStream out = c.getOutputStream();
		// The multipart body is written by hand: an id field with 5630, and a data field carrying
		// the file. The answer's ret holds the id used to fetch the image back.
		out.write(("--XyZ\r\nContent-Disposition: form-data; name=\"id\"\r\n\r\n5630\r\n--XyZ\r\n"
				+ "Content-Disposition: form-data; name=\"data\"; filename=\"a.png\"\r\n\r\n").getBytes("UTF-8"));
		out.write(png);
		out.write("\r\n--XyZ--\r\n".getBytes("UTF-8"));
		out.close();
		JSONObject answer = new JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8"));
		assertEquals(0, answer.getInt("errorcode"));
		assertArrayEquals(png, image(answer.getString("ret")));
	}

	/** 以 multipart 表单（参数表或 json 对象）POST，服务器读得出各个字段 */
	@Test
	public void multipartPostsReachTheServer() throws Exception {
		Map<String, String> p = new LinkedHashMap<String, String>();
		p.put("account", "13800000000");
		p.put("pwd", "123456");
		// The same login is sent once as a parameter map to the login URL constant and once as a
		// JSON object to a relative API path. Both must answer errorcode 0.
		assertEquals(0, HttpHelp.HttpPostConnHelp(URLs.LOGIN_VALIDATE_HTTP, p, null).getInt("errorcode"));
		assertEquals(0, HttpHelp.HttpPostConnHelp("API/user/userLogin.do", new JSONObject(p), null).getInt("errorcode"));
	}

	/** 图片下载中途断开：不留下不完整的缓存文件，下次重新下载 */
	@Test
	public void brokenImageDownloadLeavesNoCacheFile() throws Exception {
		// Port 0 picks a free port. The thread answers one request with a chunked response that
		// sends a single ten-byte chunk and closes without the final chunk, so the download fails
		// partway through.
		final ServerSocket server = new ServerSocket(0);
		new Thread() {
			public void run() {
				try (Socket s = server.accept()) {
					s.getInputStream().read(new byte[4096]);
					s.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\na\r\n0123456789\r\n".getBytes());
				} catch (Exception e) {
				}
			}
		}.start();
		try {
			HttpHelp.getImageURI("http://127.0.0.1:" + server.getLocalPort() + "/broken.png", app.getCacheDir());
			fail();
		} catch (IOException e) {
			// After the IOException, no file named after the URL's last segment may remain in the
			// cache.
			assertFalse(new File(app.getCacheDir(), "broken.png").exists());
		} finally {
			server.close();
		}
	}

	@Test
	public void expiredLoginLogsOutAndTellsTheUser() throws Exception {
		// Uid 999 is unknown to the server. The request returns an empty tag list and resets the
		// login uid to 0.
		app.setLogin(true);
		app.setLoginUid(999);
		assertEquals(0, ApiClient.getProductTagsList(app).getProductTagsList().size());
		assertEquals(0, app.getLoginUid());
		// The pending main-looper tasks must run before the toast text can be read.
		ShadowLooper.idleMainLooper();
		assertEquals("登录已过期，请重新登录", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void asynRequestTaskHandsTheGetAnswerToItsListenerAndKeepsTheCookie() throws Exception {
		// The listener may run asynchronously, so the answer is passed out through an array and a
		// latch, and the test waits up to 10 seconds.
		final Object[] answer = new Object[1];
		final CountDownLatch done = new CountDownLatch(1);
		// A known cookie is set first, so the last assertion can tell that it was not replaced.
		ConstantS.cookie = "sid=1";
		AsynRequestTask task = AsynRequestTask.CreateRequestTask(null, "API/product/findTags.do?userId=1", null, null, "get");
		task.setOnReturnListener(new BaseReturnJsonObject() {
			public void returnJsonObject(Object returnObject) {
				answer[0] = returnObject;
				done.countDown();
			}
		});
		task.AsynRequestUrl();
		assertTrue(done.await(10, TimeUnit.SECONDS));
		JSONObject o = (JSONObject) answer[0];
		assertEquals(0, o.getInt("errorcode"));
		assertEquals("新品", o.getJSONArray("ret").getJSONObject(0).getString("tag"));
		assertEquals("sid=1", ConstantS.cookie); // an answer without Set-Cookie keeps the cookie
	}
}
