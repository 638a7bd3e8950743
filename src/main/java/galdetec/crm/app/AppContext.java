/*
 * Keeps the session in memory (login flag, user id, current user) and mirrors it into the private
 * "config" SharedPreferences, which also back the generic property methods. Every ApiClient
 * request reads getLoginUid, so the id set here decides which account the server sees.
 * initLoginInfo restores a saved user at startup, saveLoginInfo writes back whatever setCurUser
 * last stored, and cleanLoginInfo and Logout reset the state. Product and customer pages fetched
 * from the network are also serialized to private files so the cache getters can return them
 * later. Background work can post message 1 to the main-thread handler to force a new login.
 */
package galdetec.crm.app;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import galdetec.crm.app.api.ApiClient;
import galdetec.crm.app.bean.Customer;
import galdetec.crm.app.bean.CustomersList;
import galdetec.crm.app.bean.Entity;
import galdetec.crm.app.bean.Order;
import galdetec.crm.app.bean.OrdersList;
import galdetec.crm.app.bean.ProductLogsList;
import galdetec.crm.app.bean.ProductsList;
import galdetec.crm.app.bean.Result;
import galdetec.crm.app.bean.ShoppingTemplatesList;
import galdetec.crm.app.bean.User;
import galdetec.crm.app.common.StringUtils;
import galdetec.crm.app.ui.LoginDialog;

/**
 * 全局应用程序类：用于保存和调用全局应用配置及访问网络数据
 */
public class AppContext extends Application {

	/**
	 * Sent as pageSize for products, customers, orders and product logs; template lists are
	 * requested without it.
	 */
	private static final int PAGE_SIZE = 20;// 列表每页条数

	private boolean login = false; // 登录状态
	private int loginUid = 0; // 登录用户的id
	/**
	 * Set by initLoginInfo and setCurUser and nulled by cleanLoginInfo; saveLoginInfo reads it and
	 * needs it to be non-null.
	 */
	private User curUser;

	/**
	 * 登录过期（消息1）时提示用户并打开登录界面
	 */
	private final Handler unLoginHandler = new Handler(Looper.getMainLooper()) {
		// The handler is bound to the main looper, so any thread can send what == 1 through
		// getUnLoginHandler and the toast and activity start still run on the UI thread; other
		// codes do nothing.
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				Toast.makeText(AppContext.this, "登录已过期，请重新登录", Toast.LENGTH_SHORT).show();
				// NEW_TASK is required because the start comes from the application context rather
				// than an activity, and CLEAR_TASK drops the existing back stack so the login
				// screen stands alone.
				startActivity(new Intent(AppContext.this, LoginDialog.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
			}
		}
	};

	public void setLogin(boolean login) {
		this.login = login;
	}

	public void setLoginUid(int uid) {
		this.loginUid = uid;
	}

	/**
	 * ApiClient.post sends this as the userId of every request; 0 means no logged-in user.
	 */
	public int getLoginUid() {
		return loginUid;
	}

	public void setCurUser(User user) {
		this.curUser = user;
	}

	public User getCurUser() {
		return curUser;
	}

	/**
	 * 初始化用户登录信息：有保存的登录则以其为当前用户
	 */
	public void initLoginInfo() {
		// A saved uid above 0 counts as a stored login; otherwise Logout runs, which clears the
		// cookie and flags but leaves curUser and the stored preferences as they are.
		User user = getLoginInfo();
		if (user.getUid() > 0) {
			curUser = user;
			login = true;
			loginUid = user.getUid();
		} else {
			Logout();
		}
	}

	/**
	 * 获取保存的登录信息（没有保存时各项为空）
	 */
	public User getLoginInfo() {
		// Reads the same keys that saveLoginInfo writes and cleanLoginInfo removes, so a new field
		// needs its key in all three places; missing string keys come back null and the uid is
		// converted with 0 as the default.
		User user = new User();
		user.setUid(StringUtils.toInt(getProperty("user.uid"), 0));
		user.setAccount(getProperty("user.name"));
		user.setPwd(getProperty("user.pwd"));
		user.setName(getProperty("user.realname"));
		user.setShopName(getProperty("user.shopName"));
		user.setShopUrl(getProperty("user.shopUrl"));
		user.setShopLogoUrl(getProperty("user.shopLogoUrl"));
		user.setWeixinPublicName(getProperty("user.weixinPublicName"));
		user.setTwoDimensionImageId(getProperty("user.twoDimensionImageId"));
		// Boolean.parseBoolean gives false for null or any text other than "true", so an unsaved
		// flag reads as not remembered.
		user.setRememberMe(Boolean.parseBoolean(getProperty("user.isRememberMe")));
		return user;
	}

	/**
	 * 保存当前用户的登录信息
	 */
	public void saveLoginInfo() {
		// Uses curUser, so setCurUser or initLoginInfo must have set it first or this throws a
		// NullPointerException; commit writes synchronously, so the data is stored when the method
		// returns.
		User user = curUser;
		getSettings().edit().putString("user.uid", String.valueOf(user.getUid()))
				.putString("user.name", user.getAccount())
				.putString("user.pwd", user.getPwd())
				.putString("user.realname", user.getName())
				.putString("user.shopName", user.getShopName())
				.putString("user.shopUrl", user.getShopUrl())
				.putString("user.shopLogoUrl", user.getShopLogoUrl())
				.putString("user.weixinPublicName", user.getWeixinPublicName())
				.putString("user.twoDimensionImageId", user.getTwoDimensionImageId())
				.putString("user.isRememberMe", String.valueOf(user.isRememberMe())).commit();
	}

	/**
	 * 清除登录信息及当前用户
	 */
	public void cleanLoginInfo() {
		// Clears memory and storage but not the request cookie, whereas Logout clears the cookie
		// and flags but keeps the stored data.
		this.curUser = null;
		this.loginUid = 0;
		this.login = false;
		removeProperty("user.uid", "user.name", "user.pwd", "user.realname", "user.shopName", "user.shopUrl",
				"user.shopLogoUrl", "user.weixinPublicName", "user.twoDimensionImageId", "user.isRememberMe");
	}

	/**
	 * 用户注销
	 */
	public void Logout() {
		// With the uid back at 0, later ApiClient requests go out with userId=0.
		ApiClient.cleanCookie();
		this.login = false;
		this.loginUid = 0;
	}

	/**
	 * Every property method shares this one private preferences file named "config".
	 */
	private SharedPreferences getSettings() {
		return getSharedPreferences("config", MODE_PRIVATE);
	}

	public String getProperty(String key) {
		return getSettings().getString(key, null);
	}

	public void setProperty(String key, String value) {
		getSettings().edit().putString(key, value).commit();
	}

	/**
	 * All keys go through one editor and one commit, so they are removed together; an empty
	 * argument list commits no change.
	 */
	public void removeProperty(String... key) {
		SharedPreferences.Editor editor = getSettings().edit();
		for (String k : key) {
			editor.remove(k);
		}
		editor.commit();
	}

	/**
	 * 检测网络是否可用
	 */
	public boolean isNetworkConnected() {
		return getNetworkType() != 0;
	}

	/**
	 * 获取当前网络类型：0 没有网络，1 WIFI，2 其他网络
	 */
	public int getNetworkType() {
		// Example: a connected Wi-Fi network gives 1, a connected mobile network 2, and no active
		// or an unconnected network 0, which isNetworkConnected treats as offline.
		ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return 0;
		}
		return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
	}

	/**
	 * 是否左右滑动切换页面
	 */
	public boolean isScroll() {
		// A missing "perf_scroll" entry is null, which parses as false, so sliding stays off until
		// "true" is stored.
		return Boolean.parseBoolean(getProperty("perf_scroll"));
	}

	public Handler getUnLoginHandler() {
		return unLoginHandler;
	}

	/**
	 * 用户登录验证
	 */
	public User loginVerify(String account, String pwd) throws AppException {
		// Returns the parsed User without changing any state here; the flag, uid and current user
		// change only through the separate setters.
		return ApiClient.login(this, account, pwd);
	}

	/**
	 * 产品列表（isRefresh 不论，总从网络读取）
	 */
	public ProductsList getProductsList(int pageIndex, boolean isRefresh, String orderStr, String isSale) throws AppException {
		// Always goes to the network; the page is cached only after a successful parse, since a
		// network or parse failure throws first. Example key for page 1, orderStr "time" and
		// isSale "1": products_1_time_1, with a null argument written as "null".
		ProductsList list = ApiClient.getProductsList(this, pageIndex, PAGE_SIZE, orderStr, isSale);
		saveCache("products_" + pageIndex + "_" + orderStr + "_" + isSale, list);
		return list;
	}

	/**
	 * Builds the same key as getProductsList; with no file or an unreadable one it returns a new
	 * empty list rather than null.
	 */
	public ProductsList getProductsCache(int pageIndex, String orderStr, String isSale) {
		Entity list = readCache("products_" + pageIndex + "_" + orderStr + "_" + isSale);
		return list != null ? (ProductsList) list : new ProductsList();
	}

	public CustomersList getCustomersList(int pageIndex, boolean isRefresh, String orderStr, String isWeixinBind, String orderType, String source) throws AppException {
		CustomersList list = ApiClient.getCustomersList(this, pageIndex, PAGE_SIZE, orderStr, isWeixinBind, orderType, source);
		// The key leaves out orderStr, so pages fetched with the same filters but another sort
		// order share and overwrite one cache file.
		saveCache("customers_" + pageIndex + "_" + isWeixinBind + "_" + orderType + "_" + source, list);
		return list;
	}

	public CustomersList getCustomersCache(int pageIndex, String isWeixinBind, String orderType, String source) {
		Entity list = readCache("customers_" + pageIndex + "_" + isWeixinBind + "_" + orderType + "_" + source);
		return list != null ? (CustomersList) list : new CustomersList();
	}

	/**
	 * 最近一次加载成功的列表存入私有文件，文件名为列表种类及参数
	 */
	private void saveCache(String key, Entity list) {
		// openFileOutput in private mode replaces any earlier file of that name; write errors are
		// only printed, so a successful network result still reaches the caller.
		try (ObjectOutputStream out = new ObjectOutputStream(openFileOutput(key, MODE_PRIVATE))) {
			out.writeObject(list);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 读取缓存的列表，没有时为 null
	 */
	private Entity readCache(String key) {
		// Any failure, such as a missing file or content that no longer deserializes, becomes
		// null.
		try (ObjectInputStream in = new ObjectInputStream(openFileInput(key))) {
			return (Entity) in.readObject();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Orders, product logs and templates below are not cached; they pass straight to ApiClient.
	 */
	public OrdersList getOrdersList(int pageIndex, boolean isRefresh, String orderStr, int orderStatus) throws AppException {
		return ApiClient.getOrdersList(this, pageIndex, PAGE_SIZE, orderStr, orderStatus);
	}

	public String changeOrderStatus(Order order) throws AppException {
		return ApiClient.changeOrderStatus(this, order);
	}

	public String editCustomer(Customer customer) throws AppException {
		return ApiClient.editCustomer(this, customer);
	}

	public ProductLogsList getLogByProduct(int pageIndex, Integer productId) throws AppException {
		return ApiClient.getLogByProduct(this, pageIndex, PAGE_SIZE, productId);
	}

	public ShoppingTemplatesList getShoppingTemplateList(int pageIndex, int type) throws AppException {
		return ApiClient.getShoppingTemplateList(this, pageIndex, type);
	}

	public Result updateShoppingTemplates(Integer homeType, Integer templateId) throws AppException {
		return ApiClient.updateShoppingTemplates(this, homeType, templateId);
	}
}
