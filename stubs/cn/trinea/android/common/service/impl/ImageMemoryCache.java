package cn.trinea.android.common.service.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import cn.trinea.android.common.entity.FailedReason;
import cn.trinea.android.common.entity.FailedReason.FailedType;

/*
 * Stand-in for Trinea's android-common image cache (no registry serves it), written from the app's
 * callers. get() downloads the image by URL on a background thread into the cache folder (a file
 * named after the URL), decodes it, keeps the bitmap in memory, and on the main thread sets it on
 * the ImageView (unless the view's String tag names another URL by then) and calls the callback.
 */
public class ImageMemoryCache {

	public interface OnImageCallbackListener {
		void onPreGet(String imageUrl, View view);

		void onGetNotInCache(String imageUrl, View view);

		void onGetSuccess(String imageUrl, Bitmap loadedImage, View view, boolean isInCache);

		void onGetFailed(String imageUrl, Bitmap loadedImage, View view, FailedReason failedReason);
	}

	private static final ExecutorService loader = Executors.newFixedThreadPool(3, r -> {
		Thread t = new Thread(r, "image-loader");
		t.setDaemon(true);
		return t;
	});
	private final Handler main = new Handler(Looper.getMainLooper());
	private final LruCache<String, Bitmap> memory = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};
	private OnImageCallbackListener listener;
	private String cacheFolder;
	private Context context;

	public void setOnImageCallbackListener(OnImageCallbackListener listener) {
		this.listener = listener;
	}

	public void setCacheFolder(String cacheFolder) {
		this.cacheFolder = cacheFolder;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	/** Images are found in the cache folder by their URL's file name, so there is no index to load. */
	public void initData(Context context, String tag) {
		this.context = context;
	}

	/** Each image is already saved as a file in the cache folder when it is loaded. */
	public void saveDataToDb(Context context, String tag) {
	}

	/**
	 * Returns true when the image was in memory and has been handed over at once; else starts
	 * loading it and returns false.
	 */
	public boolean get(final String imageUrl, final View view) {
		if (listener != null)
			listener.onPreGet(imageUrl, view);
		Bitmap bitmap = imageUrl == null ? null : memory.get(imageUrl);
		if (bitmap != null) {
			deliver(imageUrl, bitmap, view, true);
			return true;
		}
		if (listener != null)
			listener.onGetNotInCache(imageUrl, view);
		loader.execute(new Runnable() {
			@Override
			public void run() {
				load(imageUrl, view);
			}
		});
		return false;
	}

	/** Sample size to decode the downloaded file at. */
	protected int getCompressSize(String imagePath) {
		return 1;
	}

	protected File fileOf(String imageUrl) {
		File dir = cacheFolder == null ? null : new File(cacheFolder);
		if (dir == null || !(dir.isDirectory() || dir.mkdirs()) || !dir.canWrite())
			dir = context != null ? context.getCacheDir() : new File(System.getProperty("java.io.tmpdir"));
		try {
			byte[] md5 = MessageDigest.getInstance("MD5").digest(imageUrl.getBytes("UTF-8"));
			return new File(dir, String.format("%032x", new BigInteger(1, md5)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private void load(final String imageUrl, final View view) {
		Bitmap bitmap = null;
		FailedReason failed = null;
		try {
			File file = fileOf(imageUrl);
			if (!file.exists())
				download(imageUrl, file);
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = Math.max(1, getCompressSize(file.getPath()));
			bitmap = BitmapFactory.decodeFile(file.getPath(), options);
			if (bitmap == null) {
				file.delete();
				throw new IOException("not an image: " + imageUrl);
			}
			memory.put(imageUrl, bitmap);
		} catch (IOException e) {
			failed = new FailedReason(FailedType.ERROR_IO, e);
		} catch (OutOfMemoryError e) {
			failed = new FailedReason(FailedType.ERROR_OUT_OF_MEMORY, e);
		} catch (Exception e) {
			failed = new FailedReason(FailedType.ERROR_UNKNOWN, e);
		}
		final Bitmap loaded = bitmap;
		final FailedReason reason = failed;
		main.post(new Runnable() {
			@Override
			public void run() {
				if (loaded != null)
					deliver(imageUrl, loaded, view, false);
				else if (listener != null)
					listener.onGetFailed(imageUrl, null, view, reason);
			}
		});
	}

	private void deliver(String imageUrl, Bitmap bitmap, View view, boolean isInCache) {
		Object tag = view == null ? null : view.getTag();
		if (view instanceof ImageView && (!(tag instanceof String) || tag.equals(imageUrl)))
			((ImageView) view).setImageBitmap(bitmap);
		if (listener != null)
			listener.onGetSuccess(imageUrl, bitmap, view, isInCache);
	}

	private static void download(String imageUrl, File file) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(imageUrl).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(20000);
		File part = new File(file.getPath() + "." + Thread.currentThread().getId());
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new IOException("HTTP " + conn.getResponseCode() + " for " + imageUrl);
			try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(part)) {
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) != -1;)
					out.write(buf, 0, n);
			}
			if (!part.renameTo(file))
				throw new IOException("cannot save " + file);
		} finally {
			part.delete();
			conn.disconnect();
		}
	}
}
