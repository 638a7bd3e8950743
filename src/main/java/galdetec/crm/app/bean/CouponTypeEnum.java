/*
 * Four fixed types, each pairing a code string with a display name; toString returns the display
 * name in place of the constant name.
 */
package galdetec.crm.app.bean;

/**
 * 优惠券和促销的类型：value 为提交给服务器的编号（从 1 起），name 为界面显示的名称
 */
public enum CouponTypeEnum {
	/**
	 * Codes repeat across pairs: YHQ and DISCOUNT share "1", and XJQ and REDUCE_PRICE share "2",
	 * so a code alone does not pick out one constant.
	 */
	YHQ("1", "优惠券"), XJQ("2", "现金券"), DISCOUNT("1", "打折"), REDUCE_PRICE("2", "减价");

	private final String value;
	private final String name;

	private CouponTypeEnum(String value, String name) {
		this.value = value;
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public String toString() {
		return name;
	}
}
