package com.qualalio.gongyiguo.util;

import org.json.JSONException;

import com.qualalio.gongyiguo.base.ServiceResult;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The older names of the ApiHelper helpers.
 */
public class AppUtil {

	public static ArrayList<HashMap<String, String>> dataToList(ArrayList models, String[] keys) {
		return ApiHelper.toMapList(models, keys);
	}

	public static boolean isEmptyInt(int value) {
		return value == 0;
	}

	/**
	 * The reply envelope split as ApiHelper.parse does it, into a ServiceResult.
	 */
	public static ServiceResult getMessage(String text) throws JSONException {
		return ApiHelper.parse(text, new ServiceResult());
	}

	public static String md5(String text) {
		return ApiHelper.hash(text);
	}

	public static String getUrl(String path) {
		return ApiHelper.buildUrl(path);
	}
}
