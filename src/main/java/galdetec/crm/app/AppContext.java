package galdetec.crm.app;

import android.app.Application;
import android.os.Handler;

import galdetec.crm.app.bean.Customer;
import galdetec.crm.app.bean.CustomersList;
import galdetec.crm.app.bean.Order;
import galdetec.crm.app.bean.OrdersList;
import galdetec.crm.app.bean.ProductLogsList;
import galdetec.crm.app.bean.ProductsList;
import galdetec.crm.app.bean.Result;
import galdetec.crm.app.bean.ShoppingTemplatesList;
import galdetec.crm.app.bean.User;

/**
 * 全局应用程序类：用于保存和调用全局应用配置及访问网络数据
 */
public class AppContext extends Application {
	// SIGNATURES ONLY: issue 3 fills the bodies.
	public void setLogin(boolean login) {}
	public void setLoginUid(int uid) {}
	public int getLoginUid() { return 0; }
	public void setCurUser(User user) {}
	public User getCurUser() { return null; }
	public void initLoginInfo() {}
	public User getLoginInfo() { return null; }
	public void saveLoginInfo() {}
	public void cleanLoginInfo() {}
	public void Logout() {}
	public String getProperty(String key) { return null; }
	public void setProperty(String key, String value) {}
	public void removeProperty(String... key) {}
	public boolean isNetworkConnected() { return false; }
	public int getNetworkType() { return 0; }
	public boolean isScroll() { return false; }
	public Handler getUnLoginHandler() { return null; }
	public User loginVerify(String account, String pwd) throws AppException { return null; }
	public ProductsList getProductsList(int pageIndex, boolean isRefresh, String orderStr, String isSale) throws AppException { return null; }
	public ProductsList getProductsCache(int pageIndex, String orderStr, String isSale) { return null; }
	public CustomersList getCustomersList(int pageIndex, boolean isRefresh, String orderStr, String isWeixinBind, String orderType, String source) throws AppException { return null; }
	public CustomersList getCustomersCache(int pageIndex, String isWeixinBind, String orderType, String source) { return null; }
	public OrdersList getOrdersList(int pageIndex, boolean isRefresh, String orderStr, int orderStatus) throws AppException { return null; }
	public String changeOrderStatus(Order order) throws AppException { return null; }
	public String editCustomer(Customer customer) throws AppException { return null; }
	public ProductLogsList getLogByProduct(int pageIndex, Integer productId) throws AppException { return null; }
	public ShoppingTemplatesList getShoppingTemplateList(int pageIndex, int type) throws AppException { return null; }
	public Result updateShoppingTemplates(Integer homeType, Integer templateId) throws AppException { return null; }
}
