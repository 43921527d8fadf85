package cn.trinea.android.common.util;

import cn.trinea.android.common.service.impl.ImageCache;
import cn.trinea.android.common.service.impl.ImageSDCardCache;

/*
 * Stand-in for Trinea's android-common CacheManager (no registry serves it), written from the
 * app's callers: one shared instance of each image cache, so the set-up BaseApp does applies to
 * every screen and adapter that takes the cache here.
 */
public class CacheManager {
	private static ImageCache imageCache;
	private static ImageSDCardCache imageSDCardCache;

	public static synchronized ImageCache getImageCache() {
		if (imageCache == null)
			imageCache = new ImageCache();
		return imageCache;
	}

	public static synchronized ImageSDCardCache getImageSDCardCache() {
		if (imageSDCardCache == null)
			imageSDCardCache = new ImageSDCardCache();
		return imageSDCardCache;
	}
}
