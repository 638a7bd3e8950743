/*
 * Holds one promotion, with every value stored as a String and passed through getters and setters
 * unchanged; this includes the ids, the discount, the limits and the times. Like Coupon, it keeps
 * a String promotionId apart from the int id inherited from Entity.
 */
package galdetec.crm.app.bean;

/**
 * 促销活动实体类
 */
public class Promotion extends Entity {
	private String userId;
	private String promotionId;
	private String promotionName;
	/**
	 * Type code as unchecked text; CouponTypeEnum gives "1" for DISCOUNT and "2" for REDUCE_PRICE.
	 */
	private String promotionType;
	private String productId;
	private String productName;
	/**
	 * discount, minPrice and maxNum are text, so parse them before comparing: String order puts
	 * "10" before "9".
	 */
	private String discount;
	private String minPrice;
	private String maxNum;
	private String startTime;
	private String endTime;
	private String entranceCode;
	private String url;
	/**
	 * Status is free text; this class defines and checks no values for it.
	 */
	private String status;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getPromotionId() {
		return promotionId;
	}

	public void setPromotionId(String promotionId) {
		this.promotionId = promotionId;
	}

	public String getPromotionName() {
		return promotionName;
	}

	public void setPromotionName(String promotionName) {
		this.promotionName = promotionName;
	}

	public String getPromotionType() {
		return promotionType;
	}

	public void setPromotionType(String promotionType) {
		this.promotionType = promotionType;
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

	public String getDiscount() {
		return discount;
	}

	public void setDiscount(String discount) {
		this.discount = discount;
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

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

}
