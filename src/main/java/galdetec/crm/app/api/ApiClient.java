/*
 * Turns each server operation into a form-encoded POST built by post, which always puts userId
 * from the app context first and URL-encodes every value, then hands the JSON answer to a parser.
 * Failures come out as AppException: encoding problems as network errors and parse errors as xml
 * errors, while xml() passes on an AppException already thrown by the request unchanged. Simple
 * commands return the parsed Result or only its error message, lists go through their own parse
 * methods, and list() turns null parser output into an empty list. Login and registration answers
 * become User objects through user().
 */
package galdetec.crm.app.api;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import android.text.TextUtils;

import galdetec.crm.app.AppContext;
import galdetec.crm.app.AppException;
import galdetec.crm.app.bean.Coupon;
import galdetec.crm.app.bean.Customer;
import galdetec.crm.app.bean.CustomerLog;
import galdetec.crm.app.bean.CustomersList;
import galdetec.crm.app.bean.Order;
import galdetec.crm.app.bean.OrderDetailItem;
import galdetec.crm.app.bean.OrdersList;
import galdetec.crm.app.bean.Product;
import galdetec.crm.app.bean.ProductLogsList;
import galdetec.crm.app.bean.ProductTagsList;
import galdetec.crm.app.bean.ProductTypeEntity;
import galdetec.crm.app.bean.ProductsList;
import galdetec.crm.app.bean.Promotion;
import galdetec.crm.app.bean.Result;
import galdetec.crm.app.bean.Shop;
import galdetec.crm.app.bean.ShoppingTemplatesList;
import galdetec.crm.app.bean.URLs;
import galdetec.crm.app.bean.User;

/**
 * API客户端接口：用于访问网络数据
 * 每个请求都以表单参数 POST 到 URLs 的地址，参数名同 bean 的字段名；
 * 登录用户以 userId 参数（appContext.getLoginUid()）告知服务器。
 */
public class ApiClient {

	/**
	 * 发送请求：params 依次为参数名、参数值
	 */
	private static JSONObject post(AppContext appContext, String url, Object... params) throws AppException {
		// userId always comes first, taken from AppContext.getLoginUid, so requests made before
		// login send 0.
		StringBuilder sb = new StringBuilder("userId=").append(appContext.getLoginUid());
		try {
			// Parameters are read as name/value pairs: with uid 7, post(ctx, url, "pageIndex", 2,
			// "orderStr", null) gives userId=7&pageIndex=2&orderStr=. An odd count reads past the
			// array end, which the catch below reports as a network AppException.
			for (int i = 0; i < params.length; i += 2) {
				// Null values become empty strings and the rest are sent through toString, so
				// numbers, Integer and JSONArray values all travel as text; names are appended
				// without encoding.
				String value = params[i + 1] == null ? "" : params[i + 1].toString();
				sb.append('&').append(params[i]).append('=').append(URLEncoder.encode(value, "UTF-8"));
			}
		} catch (Exception e) {
			throw AppException.network(e);
		}
		// The built string is passed as the request body, and the JSON answer is returned for the
		// caller to parse.
		return HttpHelp.HttpPostConnHelp(appContext, url, sb.toString(), null);
	}

	private static AppException xml(Exception e) {
		// Keeps an AppException as it is, so a network error raised by post inside a parse block
		// is not relabelled as a parse error; anything else becomes an xml error.
		return e instanceof AppException ? (AppException) e : AppException.xml(e);
	}

	private static Result result(JSONObject o) throws AppException {
		try {
			return Result.parse(o);
		} catch (Exception e) {
			throw xml(e);
		}
	}

	/**
	 * 登录与注册的应答：ret 为用户信息
	 */
	private static User user(JSONObject o) throws AppException {
		// The Result is stored in the user even on failure, so callers check getValidate().OK()
		// rather than the uid.
		User user = new User();
		user.setValidate(result(o));
		if (user.getValidate().OK()) {
			try {
				JSONObject u = o.getJSONObject("ret");
				// uid and account are required and throw if absent, which becomes an xml error;
				// the other fields use optString and become empty strings when missing. No
				// password is set from the answer.
				user.setUid(u.getInt("uid"));
				user.setAccount(u.getString("account"));
				user.setName(u.optString("name"));
				user.setShopName(u.optString("shopName"));
				user.setShopUrl(u.optString("shopUrl"));
				user.setShopLogoUrl(u.optString("shopLogoUrl"));
				user.setWeixinPublicName(u.optString("weixinPublicName"));
				user.setTwoDimensionImageId(u.optString("twoDimensionImageId"));
			} catch (Exception e) {
				throw xml(e);
			}
		}
		return user;
	}

	/**
	 * 出错时解析器给出 null，调用方直接取 size()，故换成空列表
	 */
	private static <T> List<T> list(List<T> list) {
		return list == null ? new ArrayList<T>() : list;
	}

	/**
	 * 清除 GET 请求保存的 cookie
	 */
	public static void cleanCookie() {
		ConstantS.cookie = "";
	}

	public static User login(AppContext appContext, String account, String pwd) throws AppException {
		// Sends the current uid along with the credentials; the returned User's validation tells
		// whether the login succeeded.
		return user(post(appContext, URLs.LOGIN_VALIDATE_HTTP, "account", account, "pwd", pwd));
	}

	/**
	 * 后台检查登录：以保存的账号密码重新验证，不通过则退出登录
	 */
	public static void checkBackGround(AppContext appContext) throws AppException {
		User user = appContext.getLoginInfo();
		// A network or parse failure in login propagates as an exception and does not log out;
		// only an answer that is not OK does.
		if (!login(appContext, user.getAccount(), user.getPwd()).getValidate().OK()) {
			appContext.Logout();
		}
	}

	/**
	 * 注册第一步：向 user.name 中的手机号发送验证码
	 */
	public static Result reg1(AppContext appContext) throws AppException {
		// The mobile number is read from the stored user.name property, so it must be saved with
		// setProperty before this call.
		return result(post(appContext, URLs.REGISTAPI1, "mobile", appContext.getProperty("user.name")));
	}

	/**
	 * 注册第二步：验证码正确则以 user.name、user.pwd 建立账号。注册即登录，接着建店的请求要带上新账号
	 */
	public static User reg2(AppContext appContext, String mobileCode) throws AppException {
		// Both the mobile and the password come from the stored properties user.name and user.pwd.
		User user = user(post(appContext, URLs.REGISTAPI2, "mobile", appContext.getProperty("user.name"),
				"pwd", appContext.getProperty("user.pwd"), "mobileCode", mobileCode));
		// Only the login flag and uid are set; curUser and the saved login preferences are not
		// touched here.
		if (user.getValidate().OK()) {
			appContext.setLogin(true);
			appContext.setLoginUid(user.getUid());
		}
		return user;
	}

	public static Result sendMobileCode(AppContext appContext, String mobile) throws AppException {
		return result(post(appContext, URLs.YZM_SEND_MOBILECODE, "mobile", mobile));
	}

	public static Result retrievePW(AppContext appContext, String newPwd, String mobileCode, String mobile) throws AppException {
		return result(post(appContext, URLs.USER_RETRIEVE_PW, "mobile", mobile, "mobileCode", mobileCode, "newPwd", newPwd));
	}

	public static Result modifyPW(AppContext appContext, String pwd, String newPwd) throws AppException {
		return result(post(appContext, URLs.USER_CHANGEPW, "pwd", pwd, "newPwd", newPwd));
	}

	public static Result shopInfoSave(AppContext appContext, Shop shop) throws AppException {
		// No shop id is sent; only userId accompanies the three fields.
		return result(post(appContext, URLs.SHOP_INFO_SAVE, "shopName", shop.getShopName(),
				"shopLogoUrl", shop.getShopLogoUrl(), "weixinPublicNumber", shop.getWeixinPublicNumber()));
	}

	public static ProductsList getProductsList(AppContext appContext, int pageIndex, int pageSize, String orderStr, String isSale) throws AppException {
		try {
			// pageIndex and pageSize are boxed ints sent as decimal text; a null orderStr or
			// isSale is sent empty.
			return ProductsList.parse(post(appContext, URLs.PRODUCT_LIST, "pageIndex", pageIndex, "pageSize", pageSize,
					"orderStr", orderStr, "isSale", isSale));
		} catch (Exception e) {
			throw xml(e);
		}
	}

	/**
	 * 产品编号为 0 时新增，否则修改；规格以 ProductTypeEntity(JSONObject) 读取的形式传递
	 */
	public static Result editProduct(AppContext appContext, Product product) throws AppException {
		// Each spec becomes one object with five keys; a null spec list leaves the array empty, so
		// [] is sent.
		JSONArray types = new JSONArray();
		try {
			if (product.getProductTypeList() != null) {
				for (ProductTypeEntity type : product.getProductTypeList()) {
					types.put(new JSONObject().put("productTypeId", type.getProductTypeId()).put("typeName", type.getTypeName())
							.put("price", type.getPrice()).put("stock", type.getStock()).put("operate", type.getOperate()));
				}
			}
		} catch (Exception e) {
			throw xml(e);
		}
		// Tags are joined with commas, and a null tag list is sent as an empty string.
		List<String> tags = product.getProductTagEntityStr();
		// A productId above 0 selects the modify address and 0 or below selects add, with the id
		// sent either way; the types array travels as its JSON text, URL-encoded like any other
		// value.
		return result(post(appContext, product.getproductId() > 0 ? URLs.PRODUCT_MODIFY : URLs.PRODUCT_ADD,
				"productId", product.getproductId(), "name", product.getName(), "content", product.getContent(),
				"thunbnail", product.getThunbnail(), "isSale", product.getIsSale(), "isRecommend", product.getIsRecommend(),
				"productTagEntityStr", tags == null ? "" : TextUtils.join(",", tags),
				"productImageEntityStr", TextUtils.join(",", product.getProductImageEntityStr()),
				"productTypeList", types));
	}

	public static Result deleteProduct(AppContext appContext, int productId) throws AppException {
		return result(post(appContext, URLs.PRODUCT_DELETE, "productId", productId));
	}

	public static ProductTagsList getProductTagsList(AppContext appContext) throws AppException {
		try {
			// Sends no parameters beyond userId.
			return ProductTagsList.parse(post(appContext, URLs.PRODUCTTAG_LIST));
		} catch (Exception e) {
			throw xml(e);
		}
	}

	public static Result addProductTag(AppContext appContext, String tag) throws AppException {
		return result(post(appContext, URLs.PRODUCTTAG_ADD, "tag", tag));
	}

	public static Result deleteProductTag(AppContext appContext, String tag) throws AppException {
		return result(post(appContext, URLs.PRODUCTTAG_DELETE, "tag", tag));
	}

	public static CustomersList getCustomersList(AppContext appContext, int pageIndex, int pageSize, String orderStr,
			String isWeixinBind, String orderType, String source) throws AppException {
		try {
			return CustomersList.parse(post(appContext, URLs.CUSTOMER_LIST, "pageIndex", pageIndex, "pageSize", pageSize,
					"orderStr", orderStr, "isWeixinBind", isWeixinBind, "orderType", orderType, "source", source));
		} catch (Exception e) {
			throw xml(e);
		}
	}

	public static String addCustomer(AppContext appContext, Customer customer) throws AppException {
		// Returns only the error message of the parsed Result rather than the Result itself; edit
		// and delete below do the same.
		return result(post(appContext, URLs.CUSTOMER_ADD_ONE, "realname", customer.getRealname(), "mobile", customer.getMobile(),
				"email", customer.getEmail(), "source", customer.getSource(), "verified", customer.getVerified())).getErrorMessage();
	}

	public static String editCustomer(AppContext appContext, Customer customer) throws AppException {
		return result(post(appContext, URLs.CUSTOMER_EDIT_ONE, "customerid", customer.getCustomerid(),
				"realname", customer.getRealname(), "mobile", customer.getMobile(), "email", customer.getEmail())).getErrorMessage();
	}

	public static String delCustomer(AppContext appContext, Customer customer) throws AppException {
		return result(post(appContext, URLs.CUSTOMER_DEL_ONE, "customerid", customer.getCustomerid())).getErrorMessage();
	}

	public static Result contactLogAdd(AppContext appContext, int customerId, String method) throws AppException {
		return result(post(appContext, URLs.CONTACTLOG_ADD, "customerId", customerId, "method", method));
	}

	public static List<Map<String, ?>> getContactLogList(AppContext appContext, int pageIndex, int pageSize, int customerId) throws AppException {
		try {
			// Null from the parser becomes an empty list, so callers always get a non-null list.
			return list(ApiCustomerHelp.parseContactLogForMap(post(appContext, URLs.CONTACTLOG_LIST,
					"pageIndex", pageIndex, "pageSize", pageSize, "customerId", customerId)));
		} catch (Exception e) {
			throw xml(e);
		}
	}

	public static List<CustomerLog> getCustomerLogList(AppContext appContext, int customerId) throws AppException {
		try {
			return list(ApiCustomerHelp.parseCustomerLog(post(appContext, URLs.LOGBYCUSTOMER_LIST, "customerId", customerId)));
		} catch (Exception e) {
			throw xml(e);
		}
	}

	public static ProductLogsList getLogByProduct(AppContext appContext, int pageIndex, int pageSize, int productId) throws AppException {
		try {
			return ProductLogsList.parse(post(appContext, URLs.LOGBYPRODUCT_LIST, "pageIndex", pageIndex, "pageSize", pageSize,
					"productId", productId));
		} catch (Exception e) {
			throw xml(e);
		}
	}

	public static OrdersList getOrdersList(AppContext appContext, int pageIndex, int pageSize, String orderStr, int orderStatus) throws AppException {
		try {
			return OrdersList.parse(post(appContext, URLs.ORDER_LIST, "pageIndex", pageIndex, "pageSize", pageSize,
					"orderStr", orderStr, "orderStatus", orderStatus));
		} catch (Exception e) {
			throw xml(e);
		}
	}

	public static OrdersList getCustomerOrderList(AppContext appContext, Customer customer, int pageIndex, int pageSize) throws AppException {
		try {
			return OrdersList.parse(post(appContext, URLs.CUSTOMER_ORDER_LIST, "customerId", customer.getCustomerid(),
					"pageIndex", pageIndex, "pageSize", pageSize));
		} catch (Exception e) {
			throw xml(e);
		}
	}

	public static List<OrderDetailItem> getOrderItemList(AppContext appContext, String orderId) throws AppException {
		try {
			return ApiOrderHelp.parseOrderItem(post(appContext, URLs.ORDER_ITEM_LIST, "orderId", orderId));
		} catch (Exception e) {
			throw xml(e);
		}
	}

	public static String changeOrderStatus(AppContext appContext, Order order) throws AppException {
		// Sends the status already set on the order, so that field must hold the new status before
		// the call.
		return result(post(appContext, URLs.CHANGE_ORDER_STATUS, "ordersid", order.getOrdersid(),
				"orderStatus", order.getOrderStatus())).getErrorMessage();
	}

	public static List<Coupon> getCouponList(AppContext appContext, int pageIndex, int pageSize, String orderStr,
			String status, String couponType, String couponRange) throws AppException {
		try {
			return list(ApiCouponHelp.parseCouponList(post(appContext, URLs.COUPON_LIST, "pageIndex", pageIndex,
					"pageSize", pageSize, "orderStr", orderStr, "status", status, "couponType", couponType, "couponRange", couponRange)));
		} catch (Exception e) {
			throw xml(e);
		}
	}

	public static Result addCoupon(AppContext appContext, Coupon coupon) throws AppException {
		return saveCoupon(appContext, URLs.COUPON_ADD_ONE, coupon);
	}

	/**
	 * 编辑不带编号：名称（编辑界面锁定）指明所改的优惠券
	 */
	public static Result editCoupon(AppContext appContext, Coupon coupon) throws AppException {
		return saveCoupon(appContext, URLs.COUPON_EDIT_ONE, coupon);
	}

	private static Result saveCoupon(AppContext appContext, String url, Coupon c) throws AppException {
		// Add and edit send the same eleven fields and differ only in the address.
		return result(post(appContext, url, "couponName", c.getCouponName(), "couponType", c.getCouponType(),
				"couponValue", c.getCouponValue(), "startTime", c.getStartTime(), "endTime", c.getEndTime(),
				"couponRange", c.getCouponRange(), "productId", c.getProductId(), "productName", c.getProductName(),
				"password", c.getPassword(), "minPrice", c.getMinPrice(), "maxNum", c.getMaxNum()));
	}

	public static Result delCoupon(AppContext appContext, Coupon coupon) throws AppException {
		// Delete, unlike edit, identifies the coupon by its id.
		return result(post(appContext, URLs.COUPON_DEL_ONE, "couponId", coupon.getCouponId()));
	}

	public static List<Promotion> getPromotionList(AppContext appContext, int pageIndex, int pageSize, String orderStr,
			String promotionType, String productId, String status) throws AppException {
		try {
			return list(ApiPromotionHelp.parsePromotionList(post(appContext, URLs.PROMOTION_LIST, "pageIndex", pageIndex,
					"pageSize", pageSize, "orderStr", orderStr, "promotionType", promotionType, "productId", productId, "status", status)));
		} catch (Exception e) {
			throw xml(e);
		}
	}

	public static Result addPromotion(AppContext appContext, Promotion promotion) throws AppException {
		return savePromotion(appContext, URLs.PROMOTION_ADD_ONE, promotion);
	}

	/**
	 * 编辑不带编号：名称（编辑界面锁定）指明所改的促销活动
	 */
	public static Result editPromotion(AppContext appContext, Promotion promotion) throws AppException {
		return savePromotion(appContext, URLs.PROMOTION_EDIT_ONE, promotion);
	}

	private static Result savePromotion(AppContext appContext, String url, Promotion p) throws AppException {
		// Add and edit send the same nine fields and differ only in the address the caller passes.
		return result(post(appContext, url, "promotionName", p.getPromotionName(), "promotionType", p.getPromotionType(),
				"discount", p.getDiscount(), "startTime", p.getStartTime(), "endTime", p.getEndTime(),
				"productId", p.getProductId(), "productName", p.getProductName(), "minPrice", p.getMinPrice(), "maxNum", p.getMaxNum()));
	}

	public static Result delPromotion(AppContext appContext, Promotion promotion) throws AppException {
		return result(post(appContext, URLs.PROMOTION_DEL_ONE, "promotionId", promotion.getPromotionId()));
	}

	public static ShoppingTemplatesList getShoppingTemplateList(AppContext appContext, int pageIndex, int homeType) throws AppException {
		try {
			// Only pageIndex and homeType are sent; no pageSize is included.
			return ShoppingTemplatesList.parse(post(appContext, URLs.TEMPLATE_LIST, "pageIndex", pageIndex, "homeType", homeType));
		} catch (Exception e) {
			throw xml(e);
		}
	}

	public static Result updateShoppingTemplates(AppContext appContext, Integer homeType, Integer templateId) throws AppException {
		// A null Integer argument is sent as an empty value by post.
		return result(post(appContext, URLs.UPDATETEMPLATE_LIST, "homeType", homeType, "templateId", templateId));
	}
}
