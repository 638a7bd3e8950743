/*
 * Holds one click record as five String fields, including its own String id. It extends Base
 * rather than Entity, so it has no inherited int id.
 */
package galdetec.crm.app.bean;

/**
 * 客户点击商品的记录
 */
public class CustomerClickLog extends Base {
	/**
	 * A String id, unlike the int id of Entity subclasses such as ProductClickLog.
	 */
	private String id;
	private String userId;
	private String customerId;
	private String productId;
	private String addtime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getCustomerId() {
		return customerId;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getAddtime() {
		return addtime;
	}

	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}

}
