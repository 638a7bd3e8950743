/*
 * Loads network images into ImageViews. loadBitmap shows a cached bitmap at once, or else shows
 * the default image. It then downloads on a shared four-thread pool, caches the result and posts
 * it to the main thread. The cache and the pool are static, so all instances share them, while
 * each instance tracks the last address requested for each view.
 */
package galdetec.crm.app.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 异步线程加载图片工具类：内存缓存，加载中显示默认图片
 */
public class BitmapManager {

	/**
	 * Soft references let the garbage collector drop bitmaps under memory pressure, and a cleared
	 * entry counts as a miss and is downloaded again.
	 */
	private static final Map<String, SoftReference<Bitmap>> cache = new ConcurrentHashMap<String, SoftReference<Bitmap>>();
	private static final ExecutorService pool = Executors.newFixedThreadPool(4);
	// 每个控件最后要显示的图片地址(列表行会被复用)
	private final Map<ImageView, String> imageViews = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());
	private final Handler handler = new Handler(Looper.getMainLooper());
	private Bitmap defaultBmp;

	public BitmapManager(Bitmap def) {
		this.defaultBmp = def;
	}

	/**
	 * 加载图片：先取缓存，没有则显示默认图片并在后台下载
	 */
	public void loadBitmap(final String url, final ImageView imageView) {
		// The address is recorded first so that a download still running for a previous address
		// sees the mismatch and leaves this view alone.
		imageViews.put(imageView, url);
		SoftReference<Bitmap> ref = cache.get(url);
		Bitmap bitmap = ref == null ? null : ref.get();
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		imageView.setImageBitmap(defaultBmp);
		pool.execute(new Runnable() {
			public void run() {
				final Bitmap bmp = downloadBitmap(url);
				// A failed download caches nothing and leaves the default image showing.
				if (bmp == null)
					return;
				cache.put(url, new SoftReference<Bitmap>(bmp));
				handler.post(new Runnable() {
					public void run() {
						// A recycled row may have asked for another address since, so only the
						// latest address is shown; the Handler runs this on the main thread, where
						// views must be changed.
						if (url.equals(imageViews.get(imageView)))
							imageView.setImageBitmap(bmp);
					}
				});
			}
		});
	}

	/**
	 * 从网络下载图片，失败返回null
	 */
	private static Bitmap downloadBitmap(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			InputStream in = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
				conn.disconnect();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
