package com.qualalio.gongyiguo.util;

import android.graphics.Bitmap;

/**
 * The older name of ImageLoader's cache reads.
 */
public class AppCache {

	public static Bitmap getImage(String imageUrl) {
		return ImageLoader.getCachedImage(imageUrl);
	}

	public static Bitmap getImage(String imageUrl, int width, int height) {
		return ImageLoader.getCachedThumbnail(imageUrl, width, height);
	}
}
