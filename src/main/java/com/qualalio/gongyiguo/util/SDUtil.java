package com.qualalio.gongyiguo.util;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * The older names of the BitmapFileStore helpers.
 */
public class SDUtil {

	public static int dip2px(Context context, int dp) {
		return BitmapFileStore.dpToPx(context, dp);
	}

	public static int getImageScale(String file, int width, int height) {
		return BitmapFileStore.calculateSampleSize(file, width, height);
	}

	public static String saveImage(Bitmap bitmap, String name) {
		return BitmapFileStore.saveBitmap(bitmap, name);
	}

	public static String getRecordPath(String fileName) {
		return BitmapFileStore.getCachePath(fileName);
	}
}
