package com.qualalio.gongyiguo.util;

import org.json.JSONException;
import org.json.JSONObject;

import com.qualalio.gongyiguo.base.BaseMessage;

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
	 * The reply envelope split as ApiHelper.parse does it, into a BaseMessage.
	 */
	public static BaseMessage getMessage(String text) throws JSONException {
		JSONObject json = new JSONObject(text);
		BaseMessage message = new BaseMessage();
		message.setAction(json.optString("action", null));
		message.setCode(json.optString("code", null));
		message.setMessage(json.optString("message", null));
		JSONObject models = json.optJSONObject("result");
		if (models != null) {
			message.parse(models.toString());
		}
		return message;
	}

	public static String md5(String text) {
		return ApiHelper.hash(text);
	}

	public static String getUrl(String path) {
		return ApiHelper.buildUrl(path);
	}
}
