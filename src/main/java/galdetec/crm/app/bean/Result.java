/*
 * Holds the errorcode and msg of a server reply, and OK() treats a code of 0 as success. parse
 * copies both values from the JSON object.
 */
package galdetec.crm.app.bean;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import galdetec.crm.app.AppException;

public class Result extends Base {

	private int errorCode;
	private String errorMessage;

	public boolean OK() {
		return errorCode == 0;
	}

	public String errorMessage() {
		return errorMessage;
	}

	public static Result parse(JSONObject inputStream) throws IOException,
			AppException, JSONException {
		try {
			int errorcode = inputStream.getInt("errorcode");
			Result res = new Result();
			if (errorcode == 0) {
				res.setErrorCode(errorcode);
				res.setErrorMessage(inputStream.getString("msg"));
				
			} else {
				res.setErrorCode(errorcode);
				res.setErrorMessage(inputStream.getString("msg"));
			}
			return res;
		} catch (JSONException e) {
			// 我的数据格式有问题。
			System.out.println("我的数据解析异常");
			// Any JSONException, such as a missing errorcode or msg, reaches callers as the
			// AppException built by AppException.xml.
			throw AppException.xml(e);
		}
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public String toString() {
		return String.format("RESULT: CODE:%d,MSG:%s", errorCode, errorMessage);
	}

}
