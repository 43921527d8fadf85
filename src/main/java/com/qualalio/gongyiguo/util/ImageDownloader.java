package com.qualalio.gongyiguo.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches an image on the calling thread.
 */
public class ImageDownloader {

	/**
	 * @return the decoded image, or null when it can't be fetched
	 */
	public static Bitmap download(Context ctx, String imageUrl) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(imageUrl).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			InputStream in = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			Log.w("ImageDownloader", "download " + imageUrl + ": " + e.getMessage());
			return null;
		}
	}
}
