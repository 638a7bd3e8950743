/*
 * Turns server replies about customers into beans or maps. Each parser checks the top-level
 * "errorcode", builds a list only when it is 0, and returns null otherwise. parseCustomerLog reads
 * "ret" as an array of product visit records, each carrying its product summary and nested click
 * logs. The two contact-log parsers read "ret" as an object whose "list" array holds contact
 * records; one produces ContactLog beans and the other string maps with a formatted date.
 */
package galdetec.crm.app.api;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import galdetec.crm.app.AppException;
import galdetec.crm.app.bean.ContactLog;
import galdetec.crm.app.bean.CustomerClickLog;
import galdetec.crm.app.bean.CustomerLog;
import galdetec.crm.app.common.TimeUtil;

public class ApiCustomerHelp {

	public static List<CustomerLog> parseCustomerLog(JSONObject inputStream) throws IOException, AppException, JSONException{
		List<CustomerLog> customerLogList = null;
		JSONArray retArr, clArr;
		JSONObject jsonObj, jsonObj_in, jsonObj_pro;
		int errorcode = inputStream.getInt("errorcode");
		if(errorcode == 0){
			customerLogList = new  ArrayList<CustomerLog>();
			retArr = inputStream.getJSONArray("ret");
			for(int i = 0; i < retArr.length(); i++){
				jsonObj = retArr.optJSONObject(i);
				CustomerLog customerLog = new CustomerLog();
				customerLog.setAddtime(jsonObj.getString("addtime"));
				customerLog.setProductId(jsonObj.getString("productId"));
				customerLog.setTimes(jsonObj.getString("times"));
				// Every record must carry a "productEntity" object. Its thumbnail and name are
				// written through getProduct() into the log's own product, not into a new object.
				jsonObj_pro = jsonObj.getJSONObject("productEntity");
				customerLog.getProduct().setThunbnail(jsonObj_pro.getString("thunbnail"));
				customerLog.getProduct().setName(jsonObj_pro.getString("name"));
				clArr = jsonObj.optJSONArray("clickLogs");
				// Each click log is appended to the list returned by getClickLogs(), so click logs
				// stay grouped under the record they appeared in.
				for(int j = 0; j < clArr.length(); j++){
					jsonObj_in = clArr.optJSONObject(j);
					CustomerClickLog customerClickLog = new CustomerClickLog();
					customerClickLog.setAddtime(jsonObj_in.getString("addtime"));
					customerClickLog.setCustomerId(jsonObj_in.getString("customerId"));
					customerClickLog.setId(jsonObj_in.getString("id"));
					customerClickLog.setProductId(jsonObj_in.getString("productId"));
					customerClickLog.setUserId(jsonObj_in.getString("userId"));
					customerLog.getClickLogs().add(customerClickLog);
				}
				customerLogList.add(customerLog);
			}
		}
		return customerLogList;
	}

	public static List<ContactLog> parseContactLog(JSONObject inputStream) throws IOException, AppException, JSONException{
		List<ContactLog> contactLogList = null;
		JSONArray jsonArr_list;
		JSONObject jsonObj_in;
		int errorcode = inputStream.getInt("errorcode");
		if(errorcode == 0){
			contactLogList = new  ArrayList<ContactLog>();
			// Here "ret" must be an object wrapping a "list" array, unlike parseCustomerLog, where
			// "ret" is the array itself.
			jsonArr_list = inputStream.getJSONObject("ret").getJSONArray("list");
			for(int i = 0; i < jsonArr_list.length(); i++){
				jsonObj_in = jsonArr_list.optJSONObject(i);
				ContactLog contactLog = new ContactLog();
				contactLog.setUserId(jsonObj_in.getString("userId"));
				contactLog.setCustomerId(jsonObj_in.getString("customerId"));
				contactLog.setMethod(jsonObj_in.getString("method"));
				contactLog.setAddtime(jsonObj_in.getString("addtime"));
				contactLog.setMemo(jsonObj_in.getString("memo"));
				contactLogList.add(contactLog);
			}
		}
		return contactLogList;
	}

	/**
	 * Gives the same records as parseContactLog, but as maps keyed by the JSON field names, with
	 * every value a String.
	 */
	public static List<Map<String, ?>> parseContactLogForMap(JSONObject inputStream) throws IOException, AppException, JSONException{
		List<Map<String, ?>> contactLogList = null;
		JSONArray jsonArr_list;
		JSONObject jsonObj_in;
		int errorcode = inputStream.getInt("errorcode");
		if(errorcode == 0){
			contactLogList = new  ArrayList<Map<String, ?>>();
			jsonArr_list = inputStream.getJSONObject("ret").getJSONArray("list");
			for(int i = 0; i < jsonArr_list.length(); i++){
				jsonObj_in = jsonArr_list.optJSONObject(i);
				Map<String, String> contactLog = new HashMap<String, String>();
				contactLog.put("userId", jsonObj_in.getString("userId"));
				contactLog.put("customerId", jsonObj_in.getString("customerId"));
				contactLog.put("method", jsonObj_in.getString("method"));
				// Unlike parseContactLog, which keeps "addtime" as the raw string, this reads it
				// as an int and stores the text that TimeUtil.formatDateSimple makes of it; a
				// non-numeric value throws JSONException.
				contactLog.put("addtime", TimeUtil.formatDateSimple(jsonObj_in.getInt("addtime")));
				contactLog.put("memo", jsonObj_in.getString("memo"));
				contactLogList.add(contactLog);
			}
		}
		return contactLogList;
	}

}
