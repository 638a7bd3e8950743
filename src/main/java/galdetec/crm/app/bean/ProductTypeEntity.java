/*
 * Holds one sale variant of a product: type name, SKU, price, stock, sales count and a
 * price-visibility flag, plus an operate flag. An instance is built either empty, with operate "r"
 * and zero values, or from a JSON object paired with a product id.
 */
package galdetec.crm.app.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品类型实体类
 *
 */
public class ProductTypeEntity extends Entity {

	private static final long serialVersionUID = -1L; // 序列号
	private int productTypeId = 0; // 商品类型id
	private int productId = 0; // 商品id

	private Double price = (double) 0; // 价格

	private int isPriceVisible = 0; // 是否显示价格
	private int stock = 0; // 库存
	private int salesNum = 0; // 累计销量
	/**
	 * Stays "r" for instances made with the no-argument constructor; the JSON constructor replaces
	 * it with the operate key's value.
	 */
	private String operate = "r"; // 操作标志，默认 r

	private String typeName;
	private String sku;

	public ProductTypeEntity() {
	}

	/**
	 * The keys productTypeId, typeName, price, stock and operate must all be present, or org.json
	 * throws JSONException, and a null productId throws NullPointerException on unboxing. sku
	 * always starts as "" and salesNum as 0; for example, operate "i" sets isPriceVisible to 1,
	 * while "r" leaves it at 0.
	 */
	public ProductTypeEntity(JSONObject ptJson, Integer productId) throws JSONException {
		this.productId = productId;
		this.productTypeId = ptJson.getInt("productTypeId");
		this.typeName = ptJson.getString("typeName");
		this.price = ptJson.getDouble("price");
		this.stock = ptJson.getInt("stock");
		this.operate = ptJson.getString("operate");
		this.sku = "";
		if("i".equals(this.operate)){
			this.isPriceVisible = 1;
			this.salesNum = 0;
		}

	}

	public Double getPrice() {
		return price;
	}

	public String getOperate() {
		return operate;
	}

	public void setOperate(String operate) {
		this.operate = operate;
	}

	public void setPrice(Double price) {
		this.price = price;
	}

	public int getProductTypeId() {
		return productTypeId;
	}

	public Integer getSalesNum() {
		return salesNum;
	}

	public void setSalesNum(Integer salesNum) {
		this.salesNum = salesNum;
	}

	public void setProductTypeId(Integer productTypeId) {
		this.productTypeId = productTypeId;
	}

	public Integer getProductId() {
		return productId;
	}

	public void setProductId(Integer productId) {
		this.productId = productId;
	}

	public String getSku() {
		return sku;
	}

	public void setSku(String sku) {
		this.sku = sku;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public Integer getIsPriceVisible() {
		return isPriceVisible;
	}

	public void setIsPriceVisible(Integer isPriceVisible) {
		this.isPriceVisible = isPriceVisible;
	}

	public Integer getStock() {
		return stock;
	}

	public void setStock(Integer stock) {
		this.stock = stock;
	}

}
