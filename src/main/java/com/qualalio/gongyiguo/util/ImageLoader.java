package com.qualalio.gongyiguo.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.qualalio.gongyiguo.base.StoragePaths;

import java.io.File;

public class ImageLoader {

	private static String logTag = ImageLoader.class.getSimpleName();

	/**
	 * Returns the cached image for the url, downloading and caching it first
	 * when it is not cached yet.
	 * 
	 * @param ctx
	 * @param imageUrl
	 *            image url
	 * @return the bitmap, or null if it could not be loaded
	 */
	public static Bitmap loadImage(Context ctx, String imageUrl) {

		String key = ApiHelper.hash(imageUrl);
		Bitmap bitmap = BitmapFileStore.loadBitmap(key);

		if (bitmap != null) {

			Log.w(logTag, "get cached image" + imageUrl);

		} else {

			Log.w(logTag, "get remote image:" + imageUrl);

			// download
			bitmap = ImageDownloader.download(ctx, imageUrl);

			BitmapFileStore.saveBitmap(bitmap, key);

		}

		return bitmap;
	}

	public static Bitmap getCachedImage(String imageUrl) {
		String key = ApiHelper.hash(imageUrl);
		return BitmapFileStore.loadBitmap(key);
	}

	public static Bitmap getCachedThumbnail(String imageUrl, int width,
			int height) {
		String key = ApiHelper.hash(imageUrl);
		return BitmapFileStore.loadThumbnail(key, width, height);
	}

	public static boolean downloadImage(Context ctx, String imageUrl) {
		String key = ApiHelper.hash(imageUrl);
		String f = StoragePaths.facesDir + "/" + key;
		boolean downloaded = false;
		if (!(new File(f)).exists()) {

			Bitmap bitmap = ImageDownloader.download(ctx, imageUrl);
			BitmapFileStore.saveBitmap(bitmap, key);

			downloaded = true;
		}
		return downloaded;
	}

}
