/*
 * Writes a bitmap as an 80-quality JPEG into the JVM temp directory under the given name and
 * returns the absolute path of the file.
 */
package galdetec.crm.app.common;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片操作工具包
 */
public class ImageUtils {

	/**
	 * 压缩图片并保存为临时文件，返回文件路径(失败返回null)
	 */
	public static String tmpAndCompressSave(Bitmap bitmap, String name) {
		// An existing file with the same name is overwritten, and the name is used as given.
		File file = new File(System.getProperty("java.io.tmpdir"), name);
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			} finally {
				out.close();
			}
			return file.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
