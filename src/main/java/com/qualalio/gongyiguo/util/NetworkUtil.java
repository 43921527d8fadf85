/*
 * Sorts the device's active network into one of four int codes, using ConnectivityManager. A
 * missing manager, no active network or an unavailable network gives TYPE_NONE, and Wi-Fi gives
 * TYPE_WIFI. Every other network type, mobile or not, is reported as TYPE_MOBILE, so
 * getNetworkType never returns TYPE_UNKNOWN.
 */
package com.qualalio.gongyiguo.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

public class NetworkUtil {

	public static int TYPE_UNKNOWN = 1;
	public static int TYPE_MOBILE = 2;
	public static int TYPE_WIFI = 3;
	public static int TYPE_NONE = 4;

	private static Uri cachedUri = null;

	public static int getNetworkType(Context context) {

		int type = TYPE_NONE;
		ConnectivityManager connMgr = null;

		// Gets connectivity info and instantiate
		try {
			// If fetching the service throws, connMgr stays null and the method returns TYPE_NONE
			// below.
			connMgr = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		if (connMgr == null) {
			return TYPE_NONE;
		}

		NetworkInfo activeInfo = connMgr.getActiveNetworkInfo();

		if (activeInfo == null) {
			type = TYPE_NONE;
		} else if (!activeInfo.isAvailable()) {
			type = TYPE_NONE;
		} else if (activeInfo.getType() == ConnectivityManager.TYPE_WIFI) {
			type = TYPE_WIFI;
		} else if (activeInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
			type = TYPE_MOBILE;
		} else {
			// Network types other than Wi-Fi and mobile are also counted as mobile.
			type = TYPE_MOBILE;
		}

		return type;

	}

}
