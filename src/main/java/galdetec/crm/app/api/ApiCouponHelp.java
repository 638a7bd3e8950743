/*
 * Turns a server reply already parsed into a JSONObject into a list of Coupon beans.
 * parseCouponList reads the top-level "errorcode" and, only when it is 0, walks the "ret" array
 * and copies fifteen string fields from each element into a new Coupon, in array order.
 */
package galdetec.crm.app.api;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import galdetec.crm.app.AppException;
import galdetec.crm.app.bean.Coupon;

public class ApiCouponHelp {

	public static List<Coupon> parseCouponList(JSONObject inputStream) throws IOException, AppException, JSONException{
		// Stays null when errorcode is nonzero, so callers must treat null as a failed reply
		// rather than as an empty result.
		List<Coupon> couponList = null;
		JSONArray retArr;
		JSONObject jsonObj;
		int errorcode = inputStream.getInt("errorcode");
		if(errorcode == 0){
			retArr = inputStream.getJSONArray("ret");
			couponList = new  ArrayList<Coupon>();
			for(int i = 0; i < retArr.length(); i++){
				jsonObj = retArr.optJSONObject(i);
				Coupon coupon = new Coupon();
				// getString throws JSONException for any missing key, which aborts the whole list,
				// not just this coupon.
				coupon.setUserId(jsonObj.getString("userId"));
				coupon.setCouponId(jsonObj.getString("id"));
				coupon.setCouponRange(jsonObj.getString("couponRange"));
				coupon.setProductId(jsonObj.getString("productId"));
				coupon.setPassword(jsonObj.getString("password"));
				coupon.setCouponType(jsonObj.getString("couponType"));
				coupon.setCouponValue(jsonObj.getString("couponValue"));
				coupon.setCouponName(jsonObj.getString("couponName"));
				coupon.setMinPrice(jsonObj.getString("minPrice"));
				coupon.setMaxNum(jsonObj.getString("maxNum"));
				coupon.setStartTime(jsonObj.getString("startTime"));
				coupon.setEndTime(jsonObj.getString("endTime"));
				coupon.setEntranceCode(jsonObj.getString("entranceCode"));
				coupon.setUrl(jsonObj.getString("url"));
				coupon.setProductName(jsonObj.getString("productName"));
				couponList.add(coupon);
			}
		}
		return couponList;
	}

}
