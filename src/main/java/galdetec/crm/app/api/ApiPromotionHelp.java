/*
 * Converts a server reply into Promotion beans. Only when the top-level "errorcode" is 0 does
 * parsePromotionList read the "ret" array, copying fourteen string fields from each element, in
 * array order, into a new Promotion.
 */
package galdetec.crm.app.api;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import galdetec.crm.app.AppException;
import galdetec.crm.app.bean.Promotion;

public class ApiPromotionHelp {
	
	public static List<Promotion> parsePromotionList(JSONObject inputStream) throws IOException, AppException, JSONException{
		// Left null for a nonzero errorcode, so callers receive null rather than an empty list on
		// a failed reply.
		List<Promotion> list = null;
		JSONArray retArr;
		JSONObject jsonObj;
		int errorcode = inputStream.getInt("errorcode");
		if(errorcode == 0){
			retArr = inputStream.getJSONArray("ret");
			list = new  ArrayList<Promotion>();
			for(int i = 0; i < retArr.length(); i++){
				jsonObj = retArr.optJSONObject(i);
				Promotion promotion = new Promotion();
				// The JSON key "id" feeds promotionId. Every key is read with getString, so one
				// missing key throws JSONException and no list is returned.
				promotion.setPromotionId(jsonObj.getString("id"));
				promotion.setUserId(jsonObj.getString("userId"));
				promotion.setStartTime(jsonObj.getString("startTime"));
				promotion.setEndTime(jsonObj.getString("endTime"));
				promotion.setStatus(jsonObj.getString("status"));
				promotion.setProductId(jsonObj.getString("productId"));
				promotion.setDiscount(jsonObj.getString("discount"));
				promotion.setEntranceCode(jsonObj.getString("entranceCode"));
				promotion.setMinPrice(jsonObj.getString("minPrice"));
				promotion.setMaxNum(jsonObj.getString("maxNum"));
				promotion.setPromotionName(jsonObj.getString("promotionName"));
				promotion.setPromotionType(jsonObj.getString("promotionType"));
				promotion.setUrl(jsonObj.getString("url"));
				promotion.setProductName(jsonObj.getString("productName"));
				list.add(promotion);
			}
		}
		return list;
	}

}
