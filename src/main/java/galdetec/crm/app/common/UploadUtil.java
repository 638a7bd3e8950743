/*
 * Posts one file plus form fields as multipart/form-data on a new background thread and reports
 * progress and the outcome to a listener. A lazily created singleton holds the listener, and
 * uploadFile passes the listener current at call time to toUploadFile. toUploadFile writes the
 * field parts, the file part and the closing boundary, then reads the response. The listener must
 * be set before uploadFile, and its callbacks run on the upload thread, not the main thread.
 */
package galdetec.crm.app.common;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

/**
 * 上传文件工具类：以multipart/form-data方式后台上传一个文件和表单参数
 */
public class UploadUtil {

	private static final String PREFIX = "--";
	private static final String LINE_END = "\r\n";
	private static UploadUtil uploadUtil;
	private OnUploadProcessListener onUploadProcessListener;

	private UploadUtil() {
	}

	/**
	 * 单例模式获取上传工具类
	 */
	public static synchronized UploadUtil getInstance() {
		// Because the method is synchronized on the class, two threads cannot create separate
		// instances.
		if (uploadUtil == null) {
			uploadUtil = new UploadUtil();
		}
		return uploadUtil;
	}

	public void setOnUploadProcessListener(OnUploadProcessListener onUploadProcessListener) {
		this.onUploadProcessListener = onUploadProcessListener;
	}

	/**
	 * 上传文件(后台线程)，结果通过监听器返回
	 * 
	 * @param filePath 文件路径
	 * @param fileKey 服务器端读取文件的表单名
	 * @param requestURL 请求地址
	 * @param param 其它表单参数
	 */
	public void uploadFile(final String filePath, final String fileKey,
			final String requestURL, final Map<String, String> param) {
		// Captured now so that a later setOnUploadProcessListener does not redirect the callbacks
		// of an upload already started.
		final OnUploadProcessListener listener = onUploadProcessListener;
		new Thread() {
			public void run() {
				toUploadFile(filePath, fileKey, requestURL, param, listener);
			}
		}.start();
	}

	private void toUploadFile(String filePath, String fileKey, String requestURL,
			Map<String, String> param, OnUploadProcessListener listener) {
		File file = filePath == null ? null : new File(filePath);
		// A null path or a missing file ends with onUploadError(-1) before any connection is
		// opened or initUpload is called.
		if (file == null || !file.exists()) {
			listener.onUploadError(-1, "文件不存在");
			return;
		}
		// A random UUID as the boundary makes it unlikely that the file bytes contain the
		// delimiter line.
		String boundary = UUID.randomUUID().toString(); // 边界标识
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(requestURL).openConnection();
			conn.setReadTimeout(30000);
			conn.setConnectTimeout(30000);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
			// 表单参数
			if (param != null) {
				for (Map.Entry<String, String> e : param.entrySet()) {
					// Each field becomes "--boundary", its Content-Disposition line, a blank line,
					// the value and a CRLF, all encoded as UTF-8.
					dos.write((PREFIX + boundary + LINE_END
							+ "Content-Disposition: form-data; name=\"" + e.getKey() + "\"" + LINE_END
							+ LINE_END + e.getValue() + LINE_END).getBytes("UTF-8"));
				}
			}
			// 文件
			dos.write((PREFIX + boundary + LINE_END
					+ "Content-Disposition: form-data; name=\"" + fileKey + "\"; filename=\"" + file.getName() + "\"" + LINE_END
					+ "Content-Type: application/octet-stream" + LINE_END + LINE_END).getBytes("UTF-8"));
			// The file size is reported before any file bytes are sent.
			listener.initUpload((int) file.length());
			InputStream is = new FileInputStream(file);
			byte[] bytes = new byte[1024];
			int len, curLen = 0;
			while ((len = is.read(bytes)) != -1) {
				curLen += len;
				dos.write(bytes, 0, len);
				// Reports running totals after each read of up to 1024 bytes, so a 2500-byte file
				// reports 1024, 2048, then 2500.
				listener.onUploadProcess(curLen);
			}
			is.close();
			// A CRLF ends the file data, then "--boundary--" closes the body.
			dos.write((LINE_END + PREFIX + boundary + PREFIX + LINE_END).getBytes("UTF-8"));
			dos.flush();
			dos.close();
			// Blocks until the server answers; only 200 counts as done, and any other code goes to
			// onUploadError with that code.
			int res = conn.getResponseCode();
			if (res == 200) {
				InputStream in = conn.getInputStream();
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				while ((len = in.read(bytes)) != -1) {
					body.write(bytes, 0, len);
				}
				in.close();
				listener.onUploadDone(res, body.toString("UTF-8"));
			} else {
				listener.onUploadError(res, "上传失败：code=" + res);
			}
			conn.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
			// Any I/O or URL failure is reported as -1 with the exception message.
			listener.onUploadError(-1, "上传失败：" + e.getMessage());
		}
	}

	/**
	 * 上传监听：initUpload 文件大小，onUploadProcess 已上传字节数，
	 * onUploadDone 服务器返回内容，onUploadError 失败信息
	 */
	public static interface OnUploadProcessListener {
		void onUploadDone(int responseCode, String message);

		void onUploadProcess(int uploadSize);

		void initUpload(int fileSize);

		void onUploadError(int responseCode, String message);
	}
}
