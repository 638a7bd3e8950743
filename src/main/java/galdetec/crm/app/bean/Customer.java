/*
 * Data holder for one customer whose customer number is the id inherited from Entity.
 * getCustomerid and setCustomerid read and write that same field, so setId and setCustomerid are
 * interchangeable. The other fields are plain values, and sortLetters is the key PinyinComparator
 * orders by.
 */
package galdetec.crm.app.bean;

/**
 * 客户实体类：编号即 Entity 的 id
 */
public class Customer extends Entity {
	private int user_id;
	private String realname;
	private String mobile;
	private String email;
	/**
	 * Times, counts and flags are plain ints with no range or unit checks here.
	 */
	private int addtime;
	private int last_touch_time;
	private int orderNum;
	private int orderType;
	private int isWeixinBind;
	private int source;
	private int verified;
	/**
	 * Must be non-null before sorting with PinyinComparator, which calls equals on it; the value
	 * "#" places the customer after all the others.
	 */
	private String sortLetters;

	public int getCustomerid() {
		return id;
	}

	public void setCustomerid(int customerid) {
		this.id = customerid;
	}

	public int getUser_id() {
		return user_id;
	}

	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}

	public String getRealname() {
		return realname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public int getAddtime() {
		return addtime;
	}

	public void setAddtime(int addtime) {
		this.addtime = addtime;
	}

	public int getLast_touch_time() {
		return last_touch_time;
	}

	public void setLast_touch_time(int last_touch_time) {
		this.last_touch_time = last_touch_time;
	}

	public int getOrderNum() {
		return orderNum;
	}

	public void setOrderNum(int orderNum) {
		this.orderNum = orderNum;
	}

	public int getOrderType() {
		return orderType;
	}

	public void setOrderType(int orderType) {
		this.orderType = orderType;
	}

	public int getIsWeixinBind() {
		return isWeixinBind;
	}

	public void setIsWeixinBind(int isWeixinBind) {
		this.isWeixinBind = isWeixinBind;
	}

	public int getSource() {
		return source;
	}

	public void setSource(int source) {
		this.source = source;
	}

	public int getVerified() {
		return verified;
	}

	public void setVerified(int verified) {
		this.verified = verified;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

}
