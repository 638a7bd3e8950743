/*
 * Turns a JSON response into a list of Customer beans. parse checks errorcode and, only when it is
 * 0, walks ret.customerEntityList, copying each element's fields into a new Customer and counting
 * it. A nonzero errorcode yields an empty list with count 0 rather than an exception.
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
 * 客户列表
 */
public class CustomersList extends Entity {

    public final static int CATALOG_1 = 1;
    public final static int CATALOG_2 = 2;
    public final static int CATALOG_3 = 3;
    public final static int CATALOG_4 = 4;
    public final static int CATALOG_5 = 5;
    public final static int CATALOG_6 = 6;
    private int catalog;
    private int pageSize;
    /**
     * Number of entries parse has read, kept equal to the list size: an array of three customers
     * leaves count 3 and three list items.
     */
    private int count;
    private List<Customer> list = new ArrayList<Customer>();

    public int getCatalog() {
        return catalog;
    }

    public int getPageSize() {
        return count;
    }

    public int getCount() {
        return count;
    }

    /**
     * Returns the stored list itself rather than a copy, so a caller's changes alter this object.
     */
    public List<Customer> getCustomersList() {
        return list;
    }

    public static CustomersList parse(JSONObject inputStream) throws IOException, AppException, JSONException {
    	CustomersList customersList = new CustomersList();
        // 返回的响应 0成功
        int errorcode = inputStream.getInt("errorcode");
        if(errorcode==0){
	        JSONArray tnsArray = inputStream.getJSONObject("ret").getJSONArray("customerEntityList");
            for (int i = 0; i < tnsArray.length(); i++) {
                JSONObject jsonObj_in = tnsArray.optJSONObject(i);
                // The count goes up before the fields are read, so if a required key is missing,
                // the JSONException aborts the whole parse and no partial result is returned.
                customersList.count++;
                Customer customer = new Customer();
                customer.setCustomerid(jsonObj_in.getInt("id"));
                customer.setUser_id(jsonObj_in.getInt("userId"));
                customer.setRealname(jsonObj_in.getString("realname"));
                customer.setMobile(jsonObj_in.getString("mobile"));
                // Email is the one optional field: optString supplies a default when the key is
                // absent, while every other key here uses a get call that throws.
                customer.setEmail(jsonObj_in.optString("email"));
                customer.setAddtime(jsonObj_in.getInt("addTime"));
                customer.setLast_touch_time(jsonObj_in.getInt("lastTouchTime"));
                customer.setOrderNum(jsonObj_in.getInt("orderNum"));
                customer.setOrderType(jsonObj_in.getInt("orderType"));
                customer.setIsWeixinBind(jsonObj_in.getInt("isWeixinBind"));
                customer.setSource(jsonObj_in.getInt("source"));
                customer.setVerified(jsonObj_in.getInt("verified"));
                customersList.getCustomersList().add(customer);
            }
        	return customersList;
        }
        return customersList;
    }
}
