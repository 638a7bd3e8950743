/*
 * Turns a JSON reply from the product list endpoint into a ProductsList that holds one Product per
 * element of ret.list. parse reads errorcode first. Only a zero code leads on to ret.list; any
 * other code gives an empty list and keeps no error details. For each element it copies the scalar
 * fields, then builds the image, tag and type sublists from three nested arrays, and finally
 * appends the product to the shared list and counts it in productCount.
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

public class ProductsList extends Entity {

	/**
	 * Catalog codes 1 to 5; parse never assigns catalog, so a list built there reports 0 from
	 * getCatalog.
	 */
	public final static int CATALOG_ADDTIME = 1;
	public final static int CATALOG_STOCK = 2;
	public final static int CATALOG_CLICK = 3;
	public final static int CATALOG_SALE = 4;
	public final static int CATALOG_NOSALE = 5;

	private int catalog;
	private int pageSize;
	private int productCount;
	/**
	 * Created along with the object, so the getter never returns null; parse fills this same
	 * mutable list through getProductsList.
	 */
	private List<Product> productslist = new ArrayList<Product>();

	public int getCatalog() {
		return catalog;
	}

	public int getPageSize() {
		return productCount;
	}

	/**
	 * Counts the elements of ret.list that parse has visited, which equals the list size when
	 * parse finishes normally.
	 */
	public int getNewsCount() {
		return productCount;
	}

	public List<Product> getProductsList() {
		return productslist;
	}

	public static ProductsList parse(JSONObject inputStream)
			throws IOException, AppException, JSONException {
		ProductsList productsList = new ProductsList();
		// getInt throws JSONException when errorcode is missing or cannot be converted to a
		// number, so such a reply never reaches the list.
		int errorcode = inputStream.getInt("errorcode");
		if (errorcode == 0) {
			JSONObject retDic = inputStream.getJSONObject("ret");
			// getJSONObject and getJSONArray throw JSONException when ret or list is absent; an
			// empty list array gives no products and a count of 0.
			JSONArray tnsArray = retDic.getJSONArray("list");
			for (int i = 0; i < tnsArray.length(); i++) {
				productsList.productCount++;
				// optJSONObject returns null, rather than throwing, for an element that is not a
				// JSON object.
				JSONObject productObj = tnsArray.optJSONObject(i);
				Product product = new Product();
				product.setProductId(StringUtils.toInt(productObj.get("id")));
				product.setUserId(StringUtils.toInt(productObj.get("userId")));
				// getString throws JSONException when the key is missing, so every product must
				// carry name, content and productUrl.
				product.setName(productObj.getString("name"));
				product.setThunbnail(String.format(URLs.IMAGE_URL, productObj.getString("thunbnail")));
				product.setContent(productObj.getString("content"));
				product.setProductUrl(productObj.getString("productUrl"));
				product.setIsSale(StringUtils.toInt(productObj.get("isSale")));
				product.setIsRecommend(StringUtils.toInt(productObj
						.get("isRecommend")));
				product.setViewDay(StringUtils
						.toInt(productObj.get("viewDay")));
				product.setViewWeek(StringUtils.toInt(productObj
						.get("viewWeek")));
				product.setViewMonth(StringUtils.toInt(productObj
						.get("viewMonth")));
				product.setViewAll(StringUtils.toInt(productObj.get("viewAll")));
				product.setAddTime(StringUtils.toInt(productObj.get("addTime")));
				product.setSalesNum(StringUtils.toInt(productObj.get("salesNum")));
				product.setStock(StringUtils.toInt(productObj.get("stock")));
				String thumbanilStr = StringUtils.toString(productObj.get("thunbnail"), "");
				product.setThunbnail(thumbanilStr);
				
				// Each product gets fresh sublists. The three nested arrays are required because
				// getJSONArray throws when a key is absent, but an empty array simply yields an
				// empty list.
				List<ProductImageEntity>  productImagelist= new ArrayList<ProductImageEntity>();
				JSONArray productImageArray =productObj.getJSONArray("productImageEntityList");		
				for(int j=0;j<productImageArray.length();j++){
					JSONObject productImageObj=productImageArray.optJSONObject(j);
					ProductImageEntity  productImage=new ProductImageEntity();
 				   productImage.setId(StringUtils.toInt(productImageObj.get("id")));
				   productImage.setImageId(productImageObj.getString("imageId"));		
				   productImagelist.add(productImage);
				}
				product.setProductImageEntityList(productImagelist);
				
				List<ProductTagEntity>  productTagEntitylist= new ArrayList<ProductTagEntity>();
				JSONArray productTagArray =productObj.getJSONArray("productTagEntityList");		
				for(int j=0;j<productTagArray.length();j++){
					JSONObject productTagObj=productTagArray.optJSONObject(j);
					ProductTagEntity  productTag=new ProductTagEntity();
					productTag.setId(StringUtils.toInt(productTagObj.get("id")));
					productTag.setProductId(StringUtils.toInt(productTagObj.get("productId")));
					productTag.setTag(productTagObj.getString("tag"));
				    productTagEntitylist.add(productTag);
				}
				product.setProductTagEntityList(productTagEntitylist);
				
				List<ProductTypeEntity>  productTypeEntitylist= new ArrayList<ProductTypeEntity>();
				// Types come from productTypeList, not productTypeEntityList. Each type's id goes
				// into productTypeId, and price is read with getDouble, which throws when it is
				// missing or not numeric.
				JSONArray productTypeArray =productObj.getJSONArray("productTypeList");		
				for(int j=0;j<productTypeArray.length();j++){
					JSONObject productTypeObj=productTypeArray.optJSONObject(j);
					ProductTypeEntity   productType=new ProductTypeEntity();
					productType.setIsPriceVisible(StringUtils.toInt(productTypeObj.get("isPriceVisible")));
					productType.setProductTypeId(StringUtils.toInt(productTypeObj.get("id")));
					productType.setPrice(StringUtils.toDouble(productTypeObj.getDouble("price")));
					productType.setProductId(StringUtils.toInt(productTypeObj.get("productId")));
					productType.setTypeName(productTypeObj.getString("typeName"));
					productType.setSalesNum(StringUtils.toInt(productTypeObj.get("salesNum")));
					productType.setSku(productTypeObj.getString("sku"));
					productType.setStock(StringUtils.toInt(productTypeObj.get("stock")));				
					productTypeEntitylist.add(productType);
				}
				product.setProductTypeList(productTypeEntitylist);
				
				// The getter returns the field itself, so the product is appended to productslist.
				productsList.getProductsList().add(product);
			}
			return productsList;
		}
		// Reached only for a nonzero errorcode: the list is empty, productCount is 0, and neither
		// the code nor msg is kept.
		return productsList;
	}
}
