/*
 * Turns a server JSON reply into a list of ProductLog objects. parse reads errorcode first; only 0
 * leads to reading the ret array, and any other value returns an empty list. Each ret element
 * yields a ProductLog with time, customer id, visit count, an optional nested customer and an
 * optional list of click logs. Nested parts that fail become null, and elements whose own fields
 * fail are dropped without an error.
 */
package galdetec.crm.app.bean;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import galdetec.crm.app.AppException;
import galdetec.crm.app.common.StringUtils;

/**
 * 商品访问日志列表类
 *
 */
public class ProductLogsList extends Entity {

	public final static int CATALOG_ADDTIME = 1; // 时间
	public final static int CATALOG_STOCK = 2; // 库存
	public final static int CATALOG_CLICK = 3; // 访问次数
	public final static int CATALOG_SALE = 4; // 已上架
	public final static int CATALOG_NOSALE = 5; // 未上架

	private int logCount;
	private int pageSize;
	private int catalog;
	private List<ProductLog> productLogslist = new ArrayList<ProductLog>();

	public int getCatalog() {
		return catalog;
	}

	public int getPageSize() {
		return logCount;
	}

	public int getNewsCount() {
		return logCount;
	}

	public List<ProductLog> getProductLogsList() {
		return productLogslist;
	}

	public static ProductLogsList parse(JSONObject inputStream)
			throws IOException, AppException, JSONException {
		ProductLogsList productLogsList = new ProductLogsList();
		JSONArray tnsArray;
		JSONObject productLogObj;
		Customer customer;
		JSONObject customerObj;
		// getInt throws JSONException when errorcode is missing, so such a reply fails the whole
		// parse.
		int errorcode = inputStream.getInt("errorcode");
		if (errorcode == 0) {
			tnsArray = inputStream.getJSONArray("ret");
			for (int i = 0; i < tnsArray.length(); i++) {
				try {
					// Counted before the element is read, so logCount includes skipped entries:
					// for a ret of three items whose second is not an object, logCount is 3 but
					// the list holds 2.
					productLogsList.logCount++;
					productLogObj = tnsArray.optJSONObject(i);
					ProductLog productLog = new ProductLog();
					// A missing addtime, customerId or times key reaches the outer catch and drops
					// the whole entry; the inner tries guard only the nested parts.
					productLog.setAddtime(StringUtils.toInt(productLogObj
							.get("addtime")));
					productLog.setCustomerId(StringUtils.toInt(productLogObj
							.get("customerId")));
					productLog.setTimes(StringUtils.toInt(productLogObj
							.get("times")));
					customer = new Customer();
					// All eleven customer fields must read, and the Customer is attached only at
					// the end, so a missing customerEntity or any missing or mistyped key leaves
					// the log's customer null rather than half filled.
					try {
						customerObj = productLogObj
								.getJSONObject("customerEntity");
						if (customerObj == null) {
							productLog.setCustomer(null);
						} else {
							customer.setCustomerid(customerObj.getInt("id"));
							customer.setUser_id(customerObj.getInt("userId"));
							customer.setRealname(customerObj
									.getString("realname"));
							customer.setMobile(customerObj.getString("mobile"));
							customer.setAddtime(customerObj.getInt("addTime"));
							customer.setLast_touch_time(customerObj
									.getInt("lastTouchTime"));
							customer.setOrderNum(customerObj.getInt("orderNum"));
							customer.setOrderType(customerObj
									.getInt("orderType"));
							customer.setIsWeixinBind(customerObj
									.getInt("isWeixinBind"));
							customer.setSource(customerObj.getInt("source"));
							customer.setVerified(customerObj.getInt("verified"));
							productLog.setCustomer(customer);
						}
					} catch (Exception e) {
						productLog.setCustomer(null);
					}

					// 访问日志列表
					try {
						List<ProductClickLog> ProductClickLoglist = new ArrayList<ProductClickLog>();
						JSONArray clickLogArray = productLogObj
								.getJSONArray("clickLogs");
						for (int j = 0; j < clickLogArray.length(); j++) {
							JSONObject productClickLogObj = clickLogArray
									.optJSONObject(j);
							ProductClickLog productClickLog = new ProductClickLog();
							productClickLog.setLogId(StringUtils
									.toInt(productClickLogObj.get("id")));
							productClickLog.setCustomerId(StringUtils
									.toInt(productClickLogObj
											.get("customerId")));
							productClickLog.setAddTime(StringUtils
									.toInt(productClickLogObj.get("addtime")));
							productClickLog.setProductId(StringUtils
									.toInt(productClickLogObj.get("productId")));
							productClickLog.setUserId(StringUtils
									.toInt(productClickLogObj.get("userId")));
							ProductClickLoglist.add(productClickLog);
						}
						productLog.setClickLogst(ProductClickLoglist);
					} catch (Exception e) {
						productLog.setClickLogst(null);
					}
					// Reached only when the entry's own fields read, so the list follows the order
					// of ret with failed entries left out.
					productLogsList.getProductLogsList().add(productLog);
				} catch (Exception e) {

				}

			}
			return productLogsList;
		}
		// A nonzero errorcode returns an empty list with logCount 0.
		return productLogsList;
	}

}
