/*
 * Turns maps into JSON-style text by string concatenation, and computes an MD5 hex digest of a
 * string. hashMapToJson writes single-quoted keys and values and escapes them through escape.
 * hashMapToJson1 and hashMapToJson2 have identical bodies and use JSONObject.quote, which gives
 * double-quoted output. In each builder a List value becomes an array of quoted strings, any other
 * value is quoted from its string form, and the trailing comma is cut before the closing brace. No
 * state is shared, so the static methods can be called in any order.
 */
package galdetec.crm.app;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 将集合转换为json格式
 */
public class HashmapToJson {
	
	/**
	 * 将集合转换为Json格式字符串
	 */
	public static String hashMapToJson(Map<String, String> map){
		// Builds a single-quoted object by string concatenation; a backslash or single quote in a key
		// or value is escaped with a backslash.
		String string = "{";
		for (Iterator<Map.Entry<String, String>> it = map.entrySet().iterator(); it.hasNext();) {
			Map.Entry e = it.next();
			string += "'" + escape(e.getKey()) + "':";
			if (e.getValue() instanceof List) {
				string += "[";
				List<String> values = (List<String>)e.getValue();
				if(values.size() > 0) {
					for (String str : values) {
						string += "'" + escape(str) + "',";
					}
					// Cut only when the list had elements. On an empty list the last comma in the
					// string belongs to the previous entry, so cutting there would drop the key
					// and bracket just written.
					string = string.substring(0, string.lastIndexOf(","));
				}
				string += "],";
			} else {
				string += "'" + escape(e.getValue()) + "',";
			}
		}
		// 去掉最后一个逗号 (空集合时没有逗号)
		if (string.lastIndexOf(",") >= 0) {
			string = string.substring(0, string.lastIndexOf(","));
		}
		string += "}";
		return string;
	}
	/**
	 * 单引号串内的反斜杠与单引号前加反斜杠
	 */
	private static String escape(Object o) {
		// Backslashes are doubled before quotes are escaped; in the other order the backslash
		// added for a quote would be doubled too. Example: a'b becomes a\'b, and a null value
		// becomes the text null.
		return String.valueOf(o).replace("\\", "\\\\").replace("'", "\\'");
	}
	/**
	 * 将集合转换为Json格式字符串
	 * @throws UnsupportedEncodingException 
	 */
	public static String hashMapToJson1(Map<String, Object> map) throws UnsupportedEncodingException{
		String string = "{";
		for (Iterator<Map.Entry<String, Object>> it = map.entrySet().iterator(); it.hasNext();) {
			Map.Entry<String, Object> e = it.next();
			// JSONObject.quote wraps the text in double quotes and escapes quotes, backslashes and
			// control characters, so keys need no escaping of their own.
			string += JSONObject.quote(e.getKey()) + ":";
			
			if (e.getValue() instanceof List) {
				string += "[";
				List<String> values = (List<String>)e.getValue();
				if(values.size() > 0) {
					for (String str : values) {
						string += JSONObject.quote(str) + ",";
					}
					string = string.substring(0, string.lastIndexOf(","));
				}
				string += "],";
			} else {
				// The value's toString is quoted, so a number 5 becomes "5"; a null value throws
				// NullPointerException here.
				string += JSONObject.quote(e.getValue().toString()) + ",";
			}
		}
		// 去掉最后一个逗号 (空集合时没有逗号)
		if (string.lastIndexOf(",") >= 0) {
			string = string.substring(0, string.lastIndexOf(","));
		}
		string += "}";
		return string;
	}
	/**
	 * 将集合转换为Json格式字符串
	 * @throws UnsupportedEncodingException 
	 */
	public static String hashMapToJson2(Map<String, Object> map) throws UnsupportedEncodingException{
		String string = "{";
		for (Iterator<Map.Entry<String, Object>> it = map.entrySet().iterator(); it.hasNext();) {
			Map.Entry<String, Object> e = it.next();
			string += JSONObject.quote(e.getKey()) + ":";
			
			if (e.getValue() instanceof List) {
				string += "[";
				List<String> values = (List<String>)e.getValue();
				if(values.size() > 0) {
					for (String str : values) {
						string += JSONObject.quote(str) + ",";
					}
					string = string.substring(0, string.lastIndexOf(","));
				}
				string += "],";
			} else {
				string += JSONObject.quote(e.getValue().toString()) + ",";
			}
		}
		// 去掉最后一个逗号 (空集合时没有逗号)
		if (string.lastIndexOf(",") >= 0) {
			string = string.substring(0, string.lastIndexOf(","));
		}
		string += "}";
		return string;
	}
	
	
	/**
	 * Returns the 32-character lowercase hex MD5 of the string's bytes in the platform default
	 * charset, or an empty string when MD5 is unavailable.
	 */
	public final static String MD5(String s) {
		String result = "";
		try {
			MessageDigest mdInst = MessageDigest.getInstance("MD5");
			mdInst.update(s.getBytes());
			byte[] md = mdInst.digest();
			StringBuffer sb = new StringBuffer("");
			for (int offset = 0; offset < md.length; offset++) {
				int i = md[offset];
				// Java bytes are signed, so adding 256 maps them to 0..255; for example -1 becomes
				// 255, written as ff.
				if (i < 0){
					i = i + 256;
				}
				// Pads to two hex digits, so byte 10 becomes 0a rather than a; without it the
				// digest length would vary.
				if (i < 16) {
					sb.append("0");
				}
				sb.append(Integer.toHexString(i));
			}
			result = sb.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		
		return result;
	}
}
