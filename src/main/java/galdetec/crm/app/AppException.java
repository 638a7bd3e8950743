/*
 * Wraps a failure as either a network or a data-parsing error and keeps the original as its cause.
 * The constructor is private, so instances come only from the network and xml factories, and
 * makeToast maps the type to a localized message.
 */
package galdetec.crm.app;

import android.content.Context;
import android.widget.Toast;

import galdetec.crm.wetobao.R;

/**
 * 应用程序异常类：网络异常与数据解析异常
 */
public class AppException extends Exception {

	public final static byte TYPE_NETWORK = 0x01;
	public final static byte TYPE_XML = 0x02;

	private byte type;

	private AppException(byte type, Exception excp) {
		super(excp);
		this.type = type;
	}

	public byte getType() {
		return type;
	}

	/**
	 * 提示异常信息
	 */
	public void makeToast(Context ctx) {
		switch (type) {
		case TYPE_NETWORK:
			Toast.makeText(ctx, R.string.network_not_connected, Toast.LENGTH_SHORT).show();
			break;
		case TYPE_XML:
			Toast.makeText(ctx, R.string.xml_parser_failed, Toast.LENGTH_SHORT).show();
			break;
		}
	}

	public static AppException network(Exception e) {
		return new AppException(TYPE_NETWORK, e);
	}

	public static AppException xml(Exception e) {
		return new AppException(TYPE_XML, e);
	}
}
