/*
 * Click record with int fields only. logId is a separate field from the inherited Entity id, and
 * nothing here sets one from the other. It carries the same data as CustomerClickLog but typed as
 * ints.
 */
package galdetec.crm.app.bean;

/**
 * 商品被客户点击的记录
 */
public class ProductClickLog extends Entity {
	private int logId;
	private int customerId;
	private int addTime;
	private int productId;
	private int userId;

	public int getLogId() {
		return logId;
	}

	public void setLogId(int logId) {
		this.logId = logId;
	}

	public int getCustomerId() {
		return customerId;
	}

	public void setCustomerId(int customerId) {
		this.customerId = customerId;
	}

	public int getAddTime() {
		return addTime;
	}

	public void setAddTime(int addTime) {
		this.addTime = addTime;
	}

	public int getProductId() {
		return productId;
	}

	public void setProductId(int productId) {
		this.productId = productId;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

}
