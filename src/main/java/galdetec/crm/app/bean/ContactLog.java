/*
 * Plain serializable record of one contact with a customer: the user, the customer, the method,
 * the time added and a memo, all kept as strings and exposed through matching getters and setters.
 */
package galdetec.crm.app.bean;

/**
 * 客户联系记录
 */
public class ContactLog extends Base {
	private String userId;
	private String customerId;
	private String method;
	private String addtime;
	private String memo;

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

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public String getAddtime() {
		return addtime;
	}

	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

}
