/*
 * Parses the template list reply into ShoppingTemplate objects and marks the one the server
 * reports as selected. On errorcode 0 it reads the ret array and selectedTemplateId and builds one
 * template per element. On any other code the list stays empty, and errorcode and msg are stored
 * in a Result that getValidate returns. Because validate is set only on that path, callers can
 * tell a server error from success by checking it for null.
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

public class ShoppingTemplatesList extends Entity {

	public final static int CATALOG_INDEX = 1;
	public final static int CATALOG_LIST = 2;
	public final static int CATALOG_DETAIL = 3;

	private int catalog;
	private int pageSize;
	private int templateCount;
    private Result validate;
	private List<ShoppingTemplate> templatesList = new ArrayList<ShoppingTemplate>();

	public int getCatalog() {
		return catalog;
	}

	public int getPageSize() {
		return templateCount;
	}

	public int getNewsCount() {
		return templateCount;
	}

	public List<ShoppingTemplate> getShoppingTemplatesList() {
		return templatesList;
	}

	public Result getValidate() {
		return validate;
	}

	public void setValidate(Result validate) {
		this.validate = validate;
	}

	public static ShoppingTemplatesList parse(JSONObject inputStream)
			throws IOException, AppException, JSONException {
		ShoppingTemplatesList shoppingTemplatesList = new ShoppingTemplatesList();
		int errorcode = inputStream.getInt("errorcode");
		if (errorcode == 0) {
			JSONArray tnsArray =inputStream.getJSONArray("ret");
			// Required on success: getInt throws JSONException when selectedTemplateId is missing,
			// even if ret is empty.
			int selectId =inputStream.getInt("selectedTemplateId");	
			for (int i = 0; i < tnsArray.length(); i++) {
				shoppingTemplatesList.templateCount++;
				JSONObject templateObj = tnsArray.optJSONObject(i);
				ShoppingTemplate template = new ShoppingTemplate();
				template.setTemplateid(StringUtils.toInt(templateObj.get("id")));
				template.setThumbnail(templateObj.getString("thumbnail"));
				template.setHomeType(StringUtils.toInt(templateObj.get("homeType")));
				template.setTitle(templateObj.getString("title"));
				// getTemplateid returns an Integer that is unboxed for the comparison. Example:
				// with selectedTemplateId 7 and template ids 3 and 7, only the second is checked;
				// if no id matches, every template stays unchecked.
				if(template.getTemplateid()==selectId) {
					template.setIsCheck(true);
				} else{
					template.setIsCheck(false);
				}
				shoppingTemplatesList.getShoppingTemplatesList().add(template);
			}
			return shoppingTemplatesList;
		}else{
			// msg is required here, since getString throws JSONException when the error reply
			// lacks it.
			String  msg=inputStream.getString("msg");
			Result  result=new Result();
			result.setErrorCode(errorcode);
			result.setErrorMessage(msg);
			shoppingTemplatesList.setValidate(result);
		}
		return shoppingTemplatesList;
	}
}
