/*
 * Holds one line of an order: ints for the order, the product and the quantity, and Strings for
 * the names, the product type id, the paid price and a thumbnail reference. Values are stored as
 * given, and nothing computes a line total or checks qty.
 */
package galdetec.crm.app.bean;

/**
 * 订单明细实体类
 */
public class OrderDetailItem extends Entity {
	private int orderId;
	private int productId;
	private String productName;
	/**
	 * The type id is a String while productId is an int; nothing converts between them.
	 */
	private String productTypeId;
	private String productTypeName;
	private int qty;
	/**
	 * The price is kept as text, so arithmetic needs parsing first.
	 */
	private String payPrice;
	private String thunbnail;

	public int getOrderId() {
		return orderId;
	}

	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}

	public int getProductId() {
		return productId;
	}

	public void setProductId(int productId) {
		this.productId = productId;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getProductTypeId() {
		return productTypeId;
	}

	public void setProductTypeId(String productTypeId) {
		this.productTypeId = productTypeId;
	}

	public String getProductTypeName() {
		return productTypeName;
	}

	public void setProductTypeName(String productTypeName) {
		this.productTypeName = productTypeName;
	}

	public int getQty() {
		return qty;
	}

	public void setQty(int qty) {
		this.qty = qty;
	}

	public String getPayPrice() {
		return payPrice;
	}

	public void setPayPrice(String payPrice) {
		this.payPrice = payPrice;
	}

	public String getThunbnail() {
		return thunbnail;
	}

	public void setThunbnail(String thunbnail) {
		this.thunbnail = thunbnail;
	}

}
