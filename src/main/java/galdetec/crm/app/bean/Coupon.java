/*
 * Plain data holder for one coupon. Every field is a String, and each getter and setter passes it
 * through unchanged with no check or conversion, so numeric-looking values such as couponValue,
 * minPrice and maxNum stay text. The int id inherited from Entity is kept apart from couponId, and
 * nothing here ties the two together.
 */
package galdetec.crm.app.bean;

/**
 * 优惠券实体类
 */
public class Coupon extends Entity {
	private String userId;
	/**
	 * String key, separate from the inherited int id; neither setter updates the other.
	 */
	private String couponId;
	private String couponRange;
	private String productId;
	private String productName;
	private String password;
	/**
	 * Stored as text with no check of its value; for comparison, CouponTypeEnum.getValue gives "1"
	 * for YHQ and "2" for XJQ.
	 */
	private String couponType;
	private String couponValue;
	private String couponName;
	private String minPrice;
	private String maxNum;
	/**
	 * Both times are raw text in whatever format was set, and nothing checks that the start comes
	 * before the end.
	 */
	private String startTime;
	private String endTime;
	private String entranceCode;
	private String url;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getCouponId() {
		return couponId;
	}

	public void setCouponId(String couponId) {
		this.couponId = couponId;
	}

	public String getCouponRange() {
		return couponRange;
	}

	public void setCouponRange(String couponRange) {
		this.couponRange = couponRange;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getCouponType() {
		return couponType;
	}

	public void setCouponType(String couponType) {
		this.couponType = couponType;
	}

	public String getCouponValue() {
		return couponValue;
	}

	public void setCouponValue(String couponValue) {
		this.couponValue = couponValue;
	}

	public String getCouponName() {
		return couponName;
	}

	public void setCouponName(String couponName) {
		this.couponName = couponName;
	}

	public String getMinPrice() {
		return minPrice;
	}

	public void setMinPrice(String minPrice) {
		this.minPrice = minPrice;
	}

	public String getMaxNum() {
		return maxNum;
	}

	public void setMaxNum(String maxNum) {
		this.maxNum = maxNum;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getEntranceCode() {
		return entranceCode;
	}

	public void setEntranceCode(String entranceCode) {
		this.entranceCode = entranceCode;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
