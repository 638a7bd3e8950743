/*
 * Builds an OrdersList from a JSON response. parse reads errorcode and, only when it is 0, walks
 * ret.orderEntityList, turning each element into an Order through its setters, appending it to the
 * list and bumping count. A nonzero errorcode returns an empty list with count 0; a missing
 * required key throws JSONException and nothing is returned.
 */
package galdetec.crm.app.bean;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import galdetec.crm.app.AppException;

/**
 * 订单列表
 */
public class OrdersList extends Entity {

    public final static int CATALOG_1 = 1;
    public final static int CATALOG_2 = 2;
    public final static int CATALOG_3 = 3;
    public final static int CATALOG_4 = 4;
    public final static int CATALOG_5 = 5;
    private int catalog;
    private int pageSize;
    /**
     * Number of entries parse has read, growing with the list: an orderEntityList of four items
     * gives count 4.
     */
    private int count;
    private List<Order> list = new ArrayList<Order>();

    public int getCatalog() {
        return catalog;
    }

    public int getPageSize() {
        return count;
    }

    /**
     * Reports the same count field, the number of orders parsed.
     */
    public int getNewsCount() {
        return count;
    }

    /**
     * Returns the stored list, not a copy; parse itself appends through this getter.
     */
    public List<Order> getOrdersList() {
        return list;
    }

    public static OrdersList parse(JSONObject inputStream) throws IOException, AppException, JSONException {
    	OrdersList ordersList = new OrdersList();
    	
        // 返回的响应 0成功
        int errorcode = inputStream.getInt("errorcode");
        if(errorcode==0){
	        JSONArray tnsArray = inputStream.getJSONObject("ret").getJSONArray("orderEntityList");
            for (int i = 0; i < tnsArray.length(); i++) {
                JSONObject jsonObj_in = tnsArray.optJSONObject(i);
                ordersList.count++;
                
                Order order = new Order();
                // Every key below is read with getInt or getString, which throw when the key is
                // absent, so unlike email in CustomersList.parse nothing here is optional;
                // orderType is not read at all.
                order.setOrdersid(jsonObj_in.getInt("id"));
                order.setUserId(jsonObj_in.getInt("userId"));
                order.setCustomerId(jsonObj_in.getInt("customerId"));
                order.setItemQty(jsonObj_in.getInt("itemQty"));
                order.setMemo(jsonObj_in.getString("memo"));
                order.setCreateTime(jsonObj_in.getInt("createTime"));
                order.setUserMobile(jsonObj_in.getString("userMobile"));
                order.setOrderStatus(jsonObj_in.getInt("orderStatus"));
                order.setOrderPrice(jsonObj_in.getString("orderPrice"));
                order.setPayPrice(jsonObj_in.getString("payPrice"));
                order.setOpreateTime(jsonObj_in.getInt("opreateTime"));
                order.setCustomerMobile(jsonObj_in.getString("customerMobile"));
                order.setRecipientUsername(jsonObj_in.getString("recipientUsername"));
                order.setRecipientAddress(jsonObj_in.getString("recipientAddress"));
                order.setRecipientDistrict(jsonObj_in.getString("recipientDistrict"));
                order.setRecipientCity(jsonObj_in.getString("recipientCity"));
                order.setRecipientProvince(jsonObj_in.getString("recipientProvince"));
                order.setRecipientCountry(jsonObj_in.getString("recipientCountry"));
                order.setRecipientMobile(jsonObj_in.getString("recipientMobile"));
                order.setRecipientPostcode(jsonObj_in.getString("recipientPostcode"));
                order.setFirstItemThumbnail(jsonObj_in.getString("firstItemThumbnail"));

                ordersList.getOrdersList().add(order);
            }
        	return ordersList;
        }
        return ordersList;
    }
}
