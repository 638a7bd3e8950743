/*
 * Sends requests to the CRM server over URLConnection and parses each response body as JSON. Every
 * method follows the same path: build the URL, set timeouts and any extra headers from the
 * property map, write a body for POSTs, read the response line by line into one string, then parse
 * it. The three POST variants differ in body format and in how failures reach the caller; the GET
 * variant keeps a session cookie in ConstantS.cookie across calls. getImageURI separately
 * downloads an image into a cache directory and returns its file Uri.
 */
package galdetec.crm.app.api;

import android.net.Uri;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

import galdetec.crm.app.AppContext;
import galdetec.crm.app.AppException;

/**
 * 请求服务器的帮助类
 * */
public class HttpHelp {
	/**
	 * Base address prepended to relative paths by the JSON POST and HttpGetConnHelp; the
	 * crm.server system property overrides it if set before this class loads.
	 */
	public static final String SURL = System.getProperty("crm.server", "http://crm.example/");
	/**
	 * Both timeouts are 30000 ms; RequestTimeOut is passed to setReadTimeout and ReadTimeOut to
	 * setConnectTimeout.
	 */
	public static final int RequestTimeOut = 30000;
	public static final int ReadTimeOut = 30000;
	private static final String PREFIX = "--";
	private static final String LINE_END = "\r\n";
	private static final String CONTENT_TYPE = "multipart/form-data"; // 内容类型
	/**
	 * Generated once when the class loads, so every multipart request in the process uses the same
	 * boundary in its Content-Type header and around each part.
	 */
	private static final String BOUNDARY = UUID.randomUUID().toString(); // 边界标识
																			// 随机生成

	public static JSONObject HttpPostConnHelp(AppContext appContext,
			String _url, String _para, HashMap<String, String> PropertyMap)
			throws AppException {
		// _url is used as given, not joined to SURL, and _para is written unchanged as the body,
		// so the caller must encode it; the log line joins them only for reading.
		System.out.println("_url=>" + _url + "?" + _para);
		try {
			String mUrl = _url;
			URL url = new URL(mUrl);
			URLConnection connection = url.openConnection();
			connection.setReadTimeout(RequestTimeOut);
			connection.setConnectTimeout(ReadTimeOut);
			// Headers must be set before getOutputStream opens the connection; setting one
			// afterwards throws IllegalStateException.
			if (PropertyMap != null) {
				Iterator it = PropertyMap.keySet().iterator();
				while (it.hasNext()) {
					String key = (String) it.next();
					String value = PropertyMap.get(key);
					connection.setRequestProperty(key, value);
				}
			}

			// 通知连接对象打开输出流（可以通过连接对象获得）,并获得输出流对象
			// 注意outputstream中使用的数据,有些需要在调用connect()方法之前设定
			// 如果要输出流,必须首先调用此方法
			connection.setDoOutput(true);

			// Writing a body makes an HTTP connection send a POST; the text is encoded as UTF-8.
			OutputStreamWriter out = new OutputStreamWriter(
					connection.getOutputStream(), "utf-8");
			out.write(_para);
			out.flush();
			out.close();
			String sTotalString = "";
			InputStream l_urlStream = connection.getInputStream();
			// 读出所有数据
			BufferedReader l_reader = new BufferedReader(new InputStreamReader(
					l_urlStream));
			// Lines are joined without their line breaks, so a multi-line body becomes one string
			// before parsing.
			while (true) {
				String sCurrentLine = l_reader.readLine();
				if (sCurrentLine == null) {
					break;
				}
				sTotalString += sCurrentLine;
			}
			System.out.println("_rs=>" + sTotalString);
			// 把json信息保存到json对象中
			JSONObject o = new JSONObject(sTotalString);
			// getInt throws when the body has no errorcode, which lands in the catch below. Code 1
			// logs the user out and sends message 1 to the unlogin handler, yet the object is
			// still returned.
			int errorcode = o.getInt("errorcode");
			if (errorcode == 1) {
				appContext.Logout();
				appContext.getUnLoginHandler().sendEmptyMessage(1);
			}
			return o;
		} catch (Exception e) {
			e.printStackTrace();
			// Every failure, including bad JSON, reaches the caller as AppException.network rather
			// than a null result.
			throw AppException.network(e);
		}
	}

	/**
	 * 
	 * 功能描述：以multipart表单格式上传参数的请求
	 * 
	 * 参数描述：String _url：请求地址 Map<String,String>param:传递参数
	 */
	public static JSONObject HttpPostConnHelp(String _url,
			Map<String, String> param, HashMap<String, String> PropertyMap) {
		// Stays null on any failure, since exceptions are only printed.
		JSONObject json = null;
		String mUrl = _url;
		try {
			URL url = new URL(mUrl);
			URLConnection connection = url.openConnection();
			// 设置每次读数据的超时时间
			connection.setReadTimeout(RequestTimeOut);
			// 设置建立连接的超时时间
			connection.setConnectTimeout(ReadTimeOut);
			// 通知连接对象打开输出流（可以通过连接对象获得）,并获得输出流对象
			// 注意outputstream中使用的数据,有些需要在调用connect()方法之前设定
			// 如果要输出流,必须首先调用此方法
			connection.setDoOutput(true);
			// Set before the property map, so a Content-Type entry in that map replaces this one.
			connection.setRequestProperty("Content-Type", CONTENT_TYPE + ";boundary=" + BOUNDARY);
			if (PropertyMap != null) {
				Iterator it = PropertyMap.keySet().iterator();
				while (it.hasNext()) {
					String key = (String) it.next();
					String value = PropertyMap.get(key);
					connection.setRequestProperty(key, value);
				}
			}

			DataOutputStream dos = new DataOutputStream(
					connection.getOutputStream());
			// Each entry becomes one part: boundary line, Content-Disposition line naming the key,
			// blank line, value. Example: key a, value 1 with boundary B gives
			// "--B\r\nContent-Disposition: form-data; name=\"a\"\r\n\r\n1\r\n". The closing
			// boundary is written only when at least one part was.
			if (param != null && param.size() > 0) {
				Iterator<String> it = param.keySet().iterator();
				while (it.hasNext()) {
					StringBuffer sb = new StringBuffer();
					String key = it.next();
					String value = param.get(key);
					sb.append(PREFIX).append(BOUNDARY).append(LINE_END);
					sb.append("Content-Disposition: form-data; name=\"")
							.append(key).append("\"").append(LINE_END)
							.append(LINE_END);
					sb.append(value).append(LINE_END);
					// getBytes encodes names and values with the platform default charset.
					dos.write(sb.toString().getBytes());

				}
				// 结束边界
				dos.write((PREFIX + BOUNDARY + PREFIX + LINE_END).getBytes());
			}
			dos.flush();
			dos.close();

			String sTotalString = "";
			InputStream l_urlStream = connection.getInputStream();
			// 读出所有数据
			BufferedReader l_reader = new BufferedReader(new InputStreamReader(
					l_urlStream));
			while (true) {
				String sCurrentLine = l_reader.readLine();
				if (sCurrentLine == null) {
					break;
				}
				sTotalString += sCurrentLine;
			}
			json = new JSONObject(sTotalString);
			System.out.println(json.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * 
	 * 功能描述：以json格式传递数据
	 * 
	 * @param url
	 * @param jsonObj
	 * @param propertyMap
	 */
	public static JSONObject HttpPostConnHelp(String url, JSONObject jsonObj,
			HashMap<String, String> propertyMap) {
		JSONObject jsonRs = null;
		try {

			// Unlike the other POSTs, url is a path appended to SURL.
			String mUrl = SURL + url;
			URL u = new URL(mUrl);
			URLConnection connection = u.openConnection();
			// 设置每次读数据的超时时间
			connection.setReadTimeout(RequestTimeOut);
			// 设置建立连接的超时时间
			connection.setConnectTimeout(ReadTimeOut);
			// 通知连接对象打开输出流（可以通过连接对象获得）,并获得输出流对象
			// 注意outputstream中使用的数据,有些需要在调用connect()方法之前设定
			// 如果要输出流,必须首先调用此方法
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", CONTENT_TYPE + ";boundary=" + BOUNDARY);
			if (propertyMap != null) {
				Iterator it = propertyMap.keySet().iterator();
				while (it.hasNext()) {
					String key = (String) it.next();
					String value = propertyMap.get(key);
					connection.setRequestProperty(key, value);
				}
			}
			DataOutputStream dos = new DataOutputStream(
					connection.getOutputStream());
			// Same multipart layout as the Map variant, with each JSON key as a field name and its
			// value read through getString.
			if (jsonObj != null && jsonObj.length() > 0) {
				Iterator<String> it = jsonObj.keys();
				while (it.hasNext()) {
					StringBuffer sb = new StringBuffer();
					String key = it.next();
					String value = jsonObj.getString(key);
					sb.append(PREFIX).append(BOUNDARY).append(LINE_END);
					sb.append("Content-Disposition: form-data; name=\"")
							.append(key).append("\"").append(LINE_END)
							.append(LINE_END);
					sb.append(value).append(LINE_END);
					dos.write(sb.toString().getBytes());

				}
				// 结束边界
				dos.write((PREFIX + BOUNDARY + PREFIX + LINE_END).getBytes());
			}
			dos.flush();
			dos.close();

			String sTotalString = "";
			InputStream l_urlStream = connection.getInputStream();
			// 读出所有数据
			BufferedReader l_reader = new BufferedReader(new InputStreamReader(
					l_urlStream));
			while (true) {
				String sCurrentLine = l_reader.readLine();
				if (sCurrentLine == null) {
					break;
				}
				sTotalString += sCurrentLine;

			}
			jsonRs = new JSONObject(sTotalString);
			System.out.println(jsonRs.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonRs;
	}

	/**
	 * Get方式请求服务器
	 * 
	 * @param _url
	 *            请求服务器地址
	 * @param _para
	 *            请求服务器参数
	 */
	public static JSONObject HttpGetConnHelp(String _url, String _para,
			HashMap<String, String> PropertyMap) {
		JSONObject o = null;
		try {
			// _para, when given, is appended after "?" as is and must already be encoded; null
			// sends the path alone.
			String mUrl = SURL + _url;
			if (_para != null) {
				mUrl += "?" + _para;
			}
			URL url = new URL(mUrl);
			URLConnection connection = url.openConnection();
			// GET 不开输出流：Android 上开了会把请求改成 POST
			connection.setDoOutput(false);
			// 设置每次读数据的超时时间
			connection.setReadTimeout(RequestTimeOut);
			// 设置建立连接的超时时间
			connection.setConnectTimeout(ReadTimeOut);
			if (PropertyMap != null) {
				Iterator it = PropertyMap.keySet().iterator();
				while (it.hasNext()) {
					String key = (String) it.next();
					String value = PropertyMap.get(key);
					connection.setRequestProperty(key, value);
				}
			}
			// Sends the cookie saved from an earlier response, keeping the server session across
			// GETs.
			if (ConstantS.cookie != null && ConstantS.cookie.length() > 0) {
				connection.setRequestProperty("Cookie", ConstantS.cookie);
			}

			String sTotalString = "";
			InputStream l_urlStream = connection.getInputStream();
			// 读出所有数据
			BufferedReader l_reader = new BufferedReader(new InputStreamReader(
					l_urlStream));
			while (true) {
				String sCurrentLine = l_reader.readLine();
				if (sCurrentLine == null) {
					break;
				}
				sTotalString += sCurrentLine;

			}
			System.out.println("connection.getHeaderField(Cookie):"
					+ connection.getHeaderField("Cookie"));
			// A response with a Set-Cookie replaces the stored cookie; one without keeps it.
			if (connection.getHeaderField("Set-Cookie") != null) ConstantS.cookie = connection.getHeaderField("Set-Cookie");
			connection.getHeaderFields();
			// Parsing comes after the cookie update, so a body that is not JSON still refreshes
			// the cookie before null is returned.
			o = new JSONObject(sTotalString);
			System.out.println(o.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return o;
	}

	public static JSONArray HttpGetJSONArrayConnHelp(String _url,
			String _para, HashMap<String, String> PropertyMap) {
		System.out.println("httphelp:HttpGetJSONArrayConnHelp");
		JSONArray o = null;
		// Uses _url as a full URL without SURL, and neither sends nor stores the cookie.
		String mUrl = _url;
		try {
			if (_para != null) {
				mUrl += "?" + _para;
			}
			URL url = new URL(mUrl);
			URLConnection connection = url.openConnection();
			// GET 不开输出流：Android 上开了会把请求改成 POST
			connection.setDoOutput(false);
			// 设置每次读数据的超时时间
			connection.setReadTimeout(RequestTimeOut);
			// 设置建立连接的超时时间
			connection.setConnectTimeout(ReadTimeOut);
			if (PropertyMap != null) {
				Iterator it = PropertyMap.keySet().iterator();
				while (it.hasNext()) {
					String key = (String) it.next();
					String value = PropertyMap.get(key);
					connection.setRequestProperty(key, value);
				}
			}
			String sTotalString = "";
			InputStream l_urlStream = connection.getInputStream();
			// 读出所有数据
			BufferedReader l_reader = new BufferedReader(new InputStreamReader(
					l_urlStream));
			while (true) {
				String sCurrentLine = l_reader.readLine();
				if (sCurrentLine == null) {
					break;
				}
				sTotalString += sCurrentLine;
			}
			System.out.println("connection.getContent():"
					+ connection.getContent());
			// The body must be a JSON array; any failure returns null.
			o = new JSONArray(sTotalString);
			System.out.println(o.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return o;
	}

	public static Uri getImageURI(String path, File cache) throws Exception {
		// The cache key is the text after the last "/", so a path ending in /img/a.png caches as
		// a.png and two URLs ending in the same name share one file.
		String name = path.substring(path.lastIndexOf("/") + 1);
		System.out.println("getImageURI-->name:" + name);
		File file = new File(cache, name);
		// A cached file is returned without any network request.
		if (file.exists()) {
			return Uri.fromFile(file);
		} else {
			URL url = new URL(path);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5 * 1000);
			conn.setRequestMethod("GET");
			conn.setDoInput(true);
			// Any status other than 200 returns null without creating a file; exceptions from the
			// connection propagate to the caller.
			if (conn.getResponseCode() == 200) {
				InputStream is = conn.getInputStream();
				FileOutputStream fos = new FileOutputStream(file);
				byte[] buffer = new byte[1024];
				int len = 0;
				try {
					while ((len = is.read(buffer)) != -1) {
						fos.write(buffer, 0, len);
					}
				} finally {
					is.close();
					fos.close();
					// 下载中断：删掉不完整的缓存文件，免得下次当作完整图片返回
					if (len != -1) {
						file.delete();
					}
				}
				return Uri.fromFile(file);
			}
		}

		return null;
	}
}
