/*
 * Null-tolerant string checks and conversions that return a default instead of throwing.
 */
package galdetec.crm.app.common;

/**
 * 字符串操作工具包
 */
public class StringUtils {

	/**
	 * 判断给定字符串是否空白串：null、空串或只含空白字符
	 */
	public static boolean isEmpty(String input) {
		return input == null || input.trim().length() == 0;
	}

	/**
	 * 字符串转整数，失败时返回默认值
	 */
	public static int toInt(String str, int defValue) {
		try {
			// Null input throws inside the try and yields defValue; " 42 " gives 42, while "4.2"
			// gives defValue.
			return Integer.parseInt(str.trim());
		} catch (Exception e) {
		}
		return defValue;
	}

	/**
	 * 对象转整数，失败时返回 0
	 */
	public static int toInt(Object obj) {
		if (obj == null)
			return 0;
		return toInt(obj.toString(), 0);
	}

	public static double toDouble(String str) {
		try {
			// Returns 0 for null or unparsable text, which cannot be told apart from a real zero.
			return Double.parseDouble(str.trim());
		} catch (Exception e) {
		}
		return 0;
	}

	public static Double toDouble(double d) {
		return Double.valueOf(d);
	}

	/**
	 * 对象转字符串，null 时返回默认值
	 */
	public static String toString(Object obj, String defValue) {
		return obj == null ? defValue : obj.toString();
	}
}
