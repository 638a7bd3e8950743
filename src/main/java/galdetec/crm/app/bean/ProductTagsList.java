/*
 * Parses a server JSON reply into ProductTag objects. When errorcode is 0, each ret element gives
 * one tag from its id, userId and tag keys; otherwise the list stays empty. Unlike
 * ProductLogsList.parse, nothing here is caught, so one malformed element ends the whole parse
 * with an exception and no partial list is returned.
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
 * 商品标签实体列表类
 *
 */
public class ProductTagsList extends Entity {
	private int tagCount;
	private List<ProductTag> productTagsList = new ArrayList<ProductTag>();

	public int getPageSize() {
		return tagCount;
	}

	public int getNewsCount() {
		return tagCount;
	}

	public List<ProductTag> getProductTagsList() {
		return productTagsList;
	}

	public static ProductTagsList parse(JSONObject inputStream)
			throws IOException, AppException, JSONException {
		ProductTagsList productTagsList = new ProductTagsList();
		JSONArray tnsArray;
		JSONObject tagObj;
		int errorcode = inputStream.getInt("errorcode");
		if (errorcode == 0) {
			// 获取返回的数据
			tnsArray = inputStream.getJSONArray("ret");
			for (int i = 0; i < tnsArray.length(); i++) {
				// Rises once per element, so on success it equals the list size.
				productTagsList.tagCount++;
				// A non-object element gives null here, and the following get then throws
				// NullPointerException.
				tagObj = tnsArray.optJSONObject(i);
				ProductTag productTag = new ProductTag();
				productTag.setTagId(StringUtils.toInt(tagObj.get("id")));
				productTag
						.setUserId(StringUtils.toInt(tagObj.get("userId")));
				// getString throws JSONException when the tag key is missing.
				productTag.setTagName(tagObj.getString("tag"));
				productTagsList.getProductTagsList().add(productTag);
			}
			return productTagsList;
		}
		return productTagsList;
	}

}
