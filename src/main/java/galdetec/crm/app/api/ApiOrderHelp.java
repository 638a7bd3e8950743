/*
 * Extracts the line items of one order from a server reply. When "errorcode" is 0 it reads
 * "ret"."orderItemEntityList" and maps each element to an OrderDetailItem, four numeric fields via
 * getInt and five text fields via getString.
 */
package galdetec.crm.app.api;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import galdetec.crm.app.AppException;
import galdetec.crm.app.bean.OrderDetailItem;

public class ApiOrderHelp {

	public static List<OrderDetailItem> parseOrderItem(JSONObject inputStream) throws IOException, AppException, JSONException{
		// Created up front, so a nonzero errorcode yields an empty list, never null, unlike the
		// coupon, customer and promotion parsers.
		List<OrderDetailItem> list = new ArrayList<OrderDetailItem>();
		int errorcode = inputStream.getInt("errorcode");
		if(0 == errorcode){
			JSONArray tnsArray = inputStream.getJSONObject("ret").getJSONArray("orderItemEntityList");
			for (int i = 0; i < tnsArray.length(); i++) {
				JSONObject jsonObj_in = tnsArray.optJSONObject(i);
				OrderDetailItem orderItem = new OrderDetailItem();
				// getInt throws JSONException when the value cannot be read as an int.
				orderItem.setId(jsonObj_in.getInt("id"));
				orderItem.setProductId(jsonObj_in.getInt("productId"));
				orderItem.setQty(jsonObj_in.getInt("qty"));
				orderItem.setOrderId(jsonObj_in.getInt("orderId"));
				orderItem.setProductName(jsonObj_in.getString("productName"));
				orderItem.setThunbnail(jsonObj_in.getString("thunbnail"));
				orderItem.setProductTypeId(jsonObj_in.getString("productTypeId"));
				orderItem.setProductTypeName(jsonObj_in.getString("productTypeName"));
				orderItem.setPayPrice(jsonObj_in.getString("payPrice"));
				list.add(orderItem);
			}
		}
		return list;
	}

}
