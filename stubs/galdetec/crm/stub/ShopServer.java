/*
 * Stand-in for the shop's server, which cannot be had: every API endpoint of URLs that ApiClient
 * and the image upload call, plus image get. Plain JDK HTTP server, its own store in memory.
 * It sends no SMS: it prints each mobile code it issues. Orders and visit logs (made by shop
 * visitors on the web shop) and the accounts, products, customers, tags and shop templates it
 * starts with come from a seed file read at start.
 * Run: java galdetec.crm.stub.ShopServer [port] [seed.json]  (README: "Shop server stand-in").
 */
package galdetec.crm.stub;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class ShopServer {
	private final Map<String, List<JSONObject>> store = new HashMap<>();
	private final Map<String, byte[]> images = new HashMap<>();
	private final Map<String, String> codes = new HashMap<>();
	private final Map<String, Integer> chosenTemplates = new HashMap<>();
	private final Random random = new Random();
	private int nextId = 1000;
	private HttpServer http;

	public static void main(String[] args) throws Exception {
		ShopServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090,
				args.length > 1 ? args[1] : "src/test/resources/seed.json");
		System.out.println("Shop server stand-in on port " + s.port());
	}

	/** Starts on the port (0: a free one) with the store read from the seed file. */
	public static ShopServer start(int port, String seedFile) throws Exception {
		ShopServer s = new ShopServer();
		JSONObject seed = new JSONObject(new String(Files.readAllBytes(Paths.get(seedFile)), StandardCharsets.UTF_8));
		for (String kind : new String[] { "users", "products", "tags", "customers", "contactLogs", "visits", "orders",
				"coupons", "promotions", "templates" }) {
			List<JSONObject> list = new ArrayList<>();
			JSONArray a = seed.optJSONArray(kind);
			for (int i = 0; a != null && i < a.length(); i++) {
				list.add(a.getJSONObject(i));
			}
			s.store.put(kind, list);
		}
		s.http = HttpServer.create(new InetSocketAddress(port), 0);
		String base = "http://localhost:" + s.port() + "/";
		for (JSONObject u : s.store.get("users")) {
			s.openShop(u, base);
		}
		for (JSONObject t : s.store.get("templates")) {
			t.put("imageId", s.qr(t.getString("title")));
		}
		s.http.createContext("/", s::handle);
		s.http.start();
		return s;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	private synchronized void handle(HttpExchange ex) {
		try {
			Map<String, String> p = new HashMap<>();
			Map<String, byte[]> files = new HashMap<>();
			form(ex.getRequestURI().getRawQuery(), p);
			byte[] body = ex.getRequestBody().readAllBytes();
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("multipart/form-data")) {
				multipart(body, type.substring(type.indexOf("boundary=") + 9), p, files);
			} else {
				form(new String(body, StandardCharsets.UTF_8), p);
			}
			String path = ex.getRequestURI().getPath();
			if (path.equals("/API/image/get.do") && images.containsKey(p.get("imageId"))) {
				send(ex, 200, "image/png", images.get(p.get("imageId")));
				return;
			}
			JSONObject answer = api(path, p, files, "http://" + ex.getRequestHeaders().getFirst("Host") + "/");
			send(ex, path.equals("/API/image/get.do") ? 404 : 200, "application/json;charset=utf-8",
					answer.toString().getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			try {
				send(ex, 500, "application/json;charset=utf-8", err(9, e.toString()).toString().getBytes(StandardCharsets.UTF_8));
			} catch (Exception ignored) {
			}
		}
	}

	private JSONObject api(String path, Map<String, String> p, Map<String, byte[]> files, String base) throws Exception {
		String mobile = p.get("mobile");
		JSONObject user;
		switch (path) {
		case "/API/image/add.do":
			if (files.isEmpty()) {
				return err(2, "没有上传图片");
			}
			String imageId = String.valueOf(nextId++);
			images.put(imageId, files.values().iterator().next());
			return ok("上传成功", imageId);
		case "/API/image/get.do":
			return err(6, "图片不存在");
		case "/API/user/userLogin.do":
			user = one("users", -1, "account", p.get("account"));
			if (user == null || !user.getString("pwd").equals(p.get("pwd"))) {
				return err(2, "用户名或密码错误");
			}
			return ok("登录成功", userInfo(user));
		case "/API/userRegist/regist.do":
			return one("users", -1, "account", mobile) != null ? err(5, "该手机号已注册") : code(mobile);
		case "/API/mobileCode/mobileCode.do":
			return one("users", -1, "account", mobile) == null ? err(4, "该手机号未注册") : code(mobile);
		case "/API/user/retrievePassword.do":
			user = one("users", -1, "account", mobile);
			if (user == null) {
				return err(4, "该手机号未注册");
			}
			if (!useCode(mobile, p.get("mobileCode"))) {
				return err(3, "验证码错误");
			}
			user.put("pwd", p.get("newPwd"));
			return ok("密码已重置", null);
		case "/API/userRegist/verifyMobileCodeAndRegist.do":
			if (one("users", -1, "account", mobile) != null) {
				return err(5, "该手机号已注册");
			}
			if (!useCode(mobile, p.get("mobileCode"))) {
				return err(3, "验证码错误");
			}
			user = new JSONObject().put("uid", nextId++).put("account", mobile).put("pwd", p.get("pwd"));
			openShop(user, base);
			store.get("users").add(user);
			return ok("注册成功", userInfo(user));
		}
		user = one("users", -1, "uid", p.get("userId"));
		if (user == null) {
			return err(1, "登录已过期，请重新登录");
		}
		int uid = user.getInt("uid");
		List<JSONObject> mine;
		JSONObject o;
		switch (path) {
		case "/API/user/changePassword.do":
			if (!user.getString("pwd").equals(p.get("pwd"))) {
				return err(2, "原密码错误");
			}
			user.put("pwd", p.get("newPwd"));
			return ok("密码修改成功", null);
		case "/API/userExtend/createShop.do":
			user.put("shopName", p.get("shopName")).put("shopLogoUrl", p.get("shopLogoUrl"))
					.put("weixinPublicName", p.get("weixinPublicNumber"));
			return ok("店铺信息已保存", userInfo(user));
		case "/API/product/findProductsList.do":
			mine = mine("products", uid, "isSale", p.get("isSale"));
			String key = p.getOrDefault("orderStr", "").split(" ")[0];
			String sort = Map.of("stock", "stock", "v_a", "viewAll", "sales_num", "salesNum").getOrDefault(key, "addTime");
			return ok("", new JSONObject().put("list", page(mine, p, sort)));
		case "/API/product/add.do":
			o = new JSONObject().put("id", nextId++).put("userId", uid).put("addTime", now()).put("viewDay", 0)
					.put("viewWeek", 0).put("viewMonth", 0).put("viewAll", 0);
			o.put("productUrl", user.optString("shopUrl") + "/product/" + o.getInt("id"));
			store.get("products").add(saveProduct(o, p));
			return ok("产品已发布", null);
		case "/API/product/modify.do":
			o = mineById("products", uid, p.get("productId"));
			if (o == null) {
				return err(6, "产品不存在");
			}
			saveProduct(o, p);
			return ok("产品已保存", null);
		case "/API/product/delete.do":
			return delete("products", uid, p.get("productId"), "产品");
		case "/API/product/findTags.do":
			return ok("", new JSONArray(mine("tags", uid)));
		case "/API/product/addTag.do":
			if (one("tags", uid, "tag", p.get("tag")) != null) {
				return err(7, "标签已存在");
			}
			store.get("tags").add(new JSONObject().put("id", nextId++).put("userId", uid).put("tag", p.get("tag")));
			return ok("标签已添加", null);
		case "/API/product/deteteTag.do":
			o = one("tags", uid, "tag", p.get("tag"));
			if (o == null) {
				return err(6, "标签不存在");
			}
			store.get("tags").remove(o);
			return ok("标签已删除", null);
		case "/API/customer/findCustomer.do":
			mine = mine("customers", uid, "isWeixinBind", p.get("isWeixinBind"), "orderType", p.get("orderType"),
					"source", p.get("source"));
			return ok("", new JSONObject().put("customerEntityList", page(mine, p, "addTime")));
		case "/API/customer/add.do":
			if (empty(mobile)) {
				return err(2, "客户手机号不能为空");
			}
			if (one("customers", uid, "mobile", mobile) != null) {
				return err(8, "该客户已存在");
			}
			o = new JSONObject().put("id", nextId++).put("userId", uid).put("addTime", now()).put("lastTouchTime", now())
					.put("orderNum", 0).put("orderType", 2).put("isWeixinBind", 0)
					.put("source", toInt(p.get("source"))).put("verified", toInt(p.get("verified")));
			store.get("customers").add(copy(p, o, "realname", "mobile", "email"));
			return ok("客户已添加", null);
		case "/API/customer/modify.do":
			o = mineById("customers", uid, p.get("customerid"));
			if (o == null) {
				return err(6, "客户不存在");
			}
			copy(p, o, "realname", "mobile", "email");
			return ok("客户已修改", null);
		case "/API/customer/delete.do":
			return delete("customers", uid, p.get("customerid"), "客户");
		case "/API/customerContactLog/add.do":
			o = mineById("customers", uid, p.get("customerId"));
			if (o == null) {
				return err(6, "客户不存在");
			}
			o.put("lastTouchTime", now());
			store.get("contactLogs").add(new JSONObject().put("id", nextId++).put("userId", uid).put("customerId", o.getInt("id"))
					.put("method", p.get("method")).put("addtime", now()).put("memo", p.getOrDefault("memo", "")));
			return ok("联系记录已添加", null);
		case "/API/customerContactLog/find.do":
			return ok("", new JSONObject().put("list", page(mine("contactLogs", uid, "customerId", p.get("customerId")), p, "id")));
		case "/API/CustomerProductClickLog/getByCustomer.do":
			if (mineById("customers", uid, p.get("customerId")) == null) {
				return err(6, "客户不存在");
			}
			return ok("", visits(uid, "customerId", p, "productId", "products", "productEntity"));
		case "/API/CustomerProductClickLog/getByProduct.do":
			if (mineById("products", uid, p.get("productId")) == null) {
				return err(6, "产品不存在");
			}
			return ok("", visits(uid, "productId", p, "customerId", "customers", "customerEntity"));
		case "/API/order/findOrders.do":
			mine = mine("orders", uid, "orderStatus", p.get("orderStatus"));
			return ok("", new JSONObject().put("orderEntityList", page(mine, p, "createTime")));
		case "/API/order/findOneCustomerOrders.do":
			if (mineById("customers", uid, p.get("customerId")) == null) {
				return err(6, "客户不存在");
			}
			mine = mine("orders", uid, "customerId", p.get("customerId"));
			return ok("", new JSONObject().put("orderEntityList", page(mine, p, "createTime")));
		case "/API/order/getOneOrder.do":
			o = mineById("orders", uid, p.get("orderId"));
			if (o == null) {
				return err(6, "订单不存在");
			}
			return ok("", new JSONObject().put("orderItemEntityList", o.getJSONArray("items")));
		case "/API/order/modifyOrderStatus.do":
			o = mineById("orders", uid, p.get("ordersid"));
			if (o == null) {
				return err(6, "订单不存在");
			}
			o.put("orderStatus", toInt(p.get("orderStatus"))).put("opreateTime", now());
			return ok("订单状态已修改", null);
		case "/API/coupon/findCouponList.do":
		case "/API/coupon/createCoupon.do":
		case "/API/coupon/modifyCoupon.do":
		case "/API/coupon/deleteCoupon.do":
			return offer(path, "coupons", "coupon", "优惠券", user, p, "couponType", "couponValue", "couponRange",
					"password", "productId", "productName", "minPrice", "maxNum", "startTime", "endTime");
		case "/API/promotion/findPromotionList.do":
		case "/API/promotion/createPromotion.do":
		case "/API/promotion/modifyPromotion.do":
		case "/API/promotion/deletePromotion.do":
			return offer(path, "promotions", "promotion", "促销活动", user, p, "promotionType", "discount", "productId",
					"productName", "minPrice", "maxNum", "startTime", "endTime");
		case "/API/userExtend/findTemplates.do":
			JSONArray templates = new JSONArray();
			for (JSONObject t : mine("templates", -1, "homeType", p.get("homeType"))) {
				templates.put(new JSONObject().put("id", t.getInt("id")).put("homeType", t.getInt("homeType"))
						.put("title", t.getString("title"))
						.put("thumbnail", base + "API/image/get.do?imageId=" + t.getString("imageId") + "&size=200x200"));
			}
			return ok("", templates).put("selectedTemplateId", chosenTemplates.getOrDefault(uid + "_" + p.get("homeType"), 0));
		case "/API/userExtend/add.do":
			o = one("templates", -1, "id", p.get("templateId"));
			if (o == null) {
				return err(6, "模板不存在");
			}
			chosenTemplates.put(uid + "_" + o.getInt("homeType"), o.getInt("id"));
			return ok("模板已更换", null);
		}
		return err(404, "没有这个接口: " + path);
	}

	/** Coupons and promotions: the edit names its object by name; list filters by status (0 on, 1 ended). */
	private JSONObject offer(String path, String kind, String name, String label, JSONObject user, Map<String, String> p,
			String... fields) throws Exception {
		int uid = user.getInt("uid");
		JSONObject o = one(kind, uid, name + "Name", p.get(name + "Name"));
		if (path.contains("/find")) {
			List<JSONObject> mine = new ArrayList<>();
			for (JSONObject x : mine(kind, uid, "couponType", p.get("couponType"), "couponRange", p.get("couponRange"),
					"promotionType", p.get("promotionType"), "productId", p.get("productId"))) {
				x.put("status", toDouble(x.optString("endTime")) < now() ? "1" : "0");
				if (empty(p.get("status")) || p.get("status").equals(x.getString("status"))) {
					mine.add(x);
				}
			}
			return ok("", page(mine, p, "id"));
		} else if (path.contains("/delete")) {
			return delete(kind, uid, p.get(name + "Id"), label);
		} else if (path.contains("/create")) {
			if (o != null) {
				return err(7, label + "名称已存在");
			}
			o = new JSONObject().put("id", nextId++).put("userId", uid).put(name + "Name", p.get(name + "Name"))
					.put("entranceCode", String.format("%06d", random.nextInt(1000000)));
			o.put("url", user.optString("shopUrl") + "/" + name + "/" + o.getInt("id"));
			store.get(kind).add(o);
		} else if (o == null) {
			return err(6, label + "不存在");
		}
		copy(p, o, fields);
		for (String money : new String[] { "couponValue", "discount", "minPrice" }) {
			if (o.has(money)) {
				o.put(money, String.format(Locale.ROOT, "%.1f", toDouble(o.getString(money))));
			}
		}
		return ok(label + "已保存", null);
	}

	/** Visit logs of one customer or product, one group per product or customer visited. */
	private JSONArray visits(int uid, String by, Map<String, String> p, String groupBy, String kind, String entityKey) throws Exception {
		Map<Integer, JSONObject> groups = new HashMap<>();
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject v : mine("visits", uid, by, p.get(by))) {
			JSONObject g = groups.get(v.getInt(groupBy));
			if (g == null) {
				JSONObject entity = mineById(kind, uid, v.getString(groupBy));
				if (entity == null) {
					continue;
				}
				g = new JSONObject().put(groupBy, v.getInt(groupBy)).put("times", 0).put("addtime", 0)
						.put(entityKey, entity).put("clickLogs", new JSONArray());
				groups.put(v.getInt(groupBy), g);
				list.add(g);
			}
			g.put("times", g.getInt("times") + 1).put("addtime", Math.max(g.getInt("addtime"), v.getInt("addtime")));
			g.getJSONArray("clickLogs").put(v);
		}
		return page(list, p, "addtime");
	}

	private JSONObject saveProduct(JSONObject o, Map<String, String> p) throws Exception {
		copy(p, o, "name", "content", "thunbnail");
		o.put("isSale", toInt(p.get("isSale"))).put("isRecommend", toInt(p.get("isRecommend")));
		int id = o.getInt("id"), stock = 0, sales = 0;
		JSONArray images = new JSONArray(), tags = new JSONArray(), types = new JSONArray();
		for (String image : p.getOrDefault("productImageEntityStr", "").split(",")) {
			if (!image.isEmpty()) {
				images.put(new JSONObject().put("id", nextId++).put("productId", id).put("imageId", image));
			}
		}
		for (String tag : p.getOrDefault("productTagEntityStr", "").split(",")) {
			if (!tag.trim().isEmpty()) {
				tags.put(new JSONObject().put("id", nextId++).put("productId", id).put("tag", tag.trim()));
			}
		}
		JSONArray old = o.optJSONArray("productTypeList"), sent = new JSONArray(p.getOrDefault("productTypeList", "[]"));
		for (int i = 0; i < sent.length(); i++) {
			JSONObject t = sent.getJSONObject(i), kept = null;
			if ("d".equals(t.optString("operate"))) {
				continue;
			}
			for (int j = 0; old != null && j < old.length(); j++) {
				if ("u".equals(t.optString("operate")) && old.getJSONObject(j).getInt("id") == t.optInt("productTypeId")) {
					kept = old.getJSONObject(j);
				}
			}
			JSONObject type = new JSONObject().put("id", kept != null ? kept.getInt("id") : nextId++).put("productId", id)
					.put("typeName", t.getString("typeName")).put("price", t.getDouble("price")).put("stock", t.getInt("stock"))
					.put("salesNum", kept != null ? kept.getInt("salesNum") : 0).put("isPriceVisible", 1).put("sku", "");
			stock += type.getInt("stock");
			sales += type.getInt("salesNum");
			types.put(type);
		}
		// Types the edit does not name ("u" or "d") stay as they were
		next: for (int j = 0; old != null && j < old.length(); j++) {
			for (int i = 0; i < sent.length(); i++) {
				if (sent.getJSONObject(i).optInt("productTypeId") == old.getJSONObject(j).getInt("id")) {
					continue next;
				}
			}
			stock += old.getJSONObject(j).getInt("stock");
			sales += old.getJSONObject(j).getInt("salesNum");
			types.put(old.getJSONObject(j));
		}
		return o.put("productImageEntityList", images).put("productTagEntityList", tags).put("productTypeList", types)
				.put("stock", stock).put("salesNum", sales);
	}

	/** Gives the account its shop address and a QR code image of it (at registration, or at start for a seed account). */
	private void openShop(JSONObject user, String base) throws Exception {
		user.put("shopUrl", base + "shop/" + user.getInt("uid"));
		user.put("twoDimensionImageId", qr(user.getString("shopUrl")));
	}

	private String qr(String text) throws Exception {
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
		BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < m.getWidth(); x++) {
			for (int y = 0; y < m.getHeight(); y++) {
				img.setRGB(x, y, m.get(x, y) ? 0 : 0xFFFFFF);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		String id = String.valueOf(nextId++);
		images.put(id, out.toByteArray());
		return id;
	}

	private JSONObject code(String mobile) throws Exception {
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(mobile, code);
		System.out.println("mobile code for " + mobile + ": " + code);
		return ok("验证码已发送", null);
	}

	private boolean useCode(String mobile, String code) {
		return code != null && codes.remove(mobile, code);
	}

	private JSONObject userInfo(JSONObject user) throws Exception {
		JSONObject u = new JSONObject(user.toString());
		u.remove("pwd");
		return u;
	}

	/** The first of the user's objects (uid -1: anyone's) whose key has exactly the value. */
	private JSONObject one(String kind, int uid, String key, String value) {
		for (JSONObject o : store.get(kind)) {
			if ((uid < 0 || o.optInt("userId") == uid) && value != null && o.optString(key).equals(value)) {
				return o;
			}
		}
		return null;
	}

	/** The user's objects (uid -1: everyone's) whose keys match the given values; "-1" or empty matches all. */
	private List<JSONObject> mine(String kind, int uid, String... keyValues) {
		List<JSONObject> list = new ArrayList<>();
		next: for (JSONObject o : store.get(kind)) {
			if (uid >= 0 && o.optInt("userId") != uid) {
				continue;
			}
			for (int i = 0; i < keyValues.length; i += 2) {
				String v = keyValues[i + 1];
				if (!empty(v) && !"-1".equals(v) && o.has(keyValues[i]) && !o.optString(keyValues[i]).equals(v)) {
					continue next;
				}
			}
			list.add(o);
		}
		return list;
	}

	private JSONObject mineById(String kind, int uid, String id) {
		return one(kind, uid, "id", id);
	}

	private JSONObject delete(String kind, int uid, String id, String label) throws Exception {
		JSONObject o = mineById(kind, uid, id);
		if (o == null) {
			return err(6, label + "不存在");
		}
		store.get(kind).remove(o);
		return ok(label + "已删除", null);
	}

	/** Newest (largest sort key) first; pageIndex counts from 1 (0 is the first page too). */
	private JSONArray page(List<JSONObject> list, Map<String, String> p, String sortKey) {
		list = new ArrayList<>(list);
		list.sort(Comparator.comparingDouble((JSONObject o) -> o.optDouble(sortKey, 0)).reversed());
		int size = p.containsKey("pageSize") ? toInt(p.get("pageSize")) : 20;
		int from = Math.max(toInt(p.get("pageIndex")) - 1, 0) * size;
		return new JSONArray(list.subList(Math.min(from, list.size()), Math.min(from + size, list.size())));
	}

	private static JSONObject copy(Map<String, String> p, JSONObject o, String... keys) throws Exception {
		for (String k : keys) {
			o.put(k, p.getOrDefault(k, ""));
		}
		return o;
	}

	private static JSONObject ok(String msg, Object ret) throws Exception {
		return new JSONObject().put("errorcode", 0).put("msg", msg).put("ret", ret == null ? "" : ret);
	}

	private static JSONObject err(int code, String msg) throws Exception {
		return new JSONObject().put("errorcode", code).put("msg", msg);
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}

	private static boolean empty(String s) {
		return s == null || s.isEmpty();
	}

	private static int toInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	private static double toDouble(String s) {
		try {
			return Double.parseDouble(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	private static void form(String s, Map<String, String> p) {
		for (String pair : s == null ? new String[0] : s.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				p.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
	}

	/** multipart/form-data: parts with a file name go to files, the others to p. A body without its closing boundary is refused. */
	private static void multipart(byte[] body, String boundary, Map<String, String> p, Map<String, byte[]> files) {
		String all = new String(body, StandardCharsets.ISO_8859_1);
		if (!all.contains("--" + boundary + "--")) {
			throw new IllegalArgumentException("multipart body without its closing boundary");
		}
		for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
			int head = part.indexOf("\r\n\r\n");
			if (head < 0) {
				continue;
			}
			String headers = part.substring(0, head);
			String content = part.substring(head + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
			java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
			if (!name.find()) {
				continue;
			}
			byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
			if (headers.contains("filename=")) {
				files.put(name.group(1), bytes);
			} else {
				p.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
			}
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws Exception {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}
}
