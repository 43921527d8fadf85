package com.qualalio.gongyiguo.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import com.qualalio.gongyiguo.base.ServiceResult;
import com.qualalio.gongyiguo.model.Customer;

/**
 * Static helpers shared by the request code: server address, session id, the reply envelope and
 * small encodings. The API address is the setting "gongyiguo.api" (a system property), read here
 * only; it defaults to the app's own server.
 */
public class ApiHelper {

	public static final String API_ADDRESS = "http://203.0.113.13";

	public static String getApiBase() {
		return System.getProperty("gongyiguo.api", API_ADDRESS);
	}

	/**
	 * Where article images are uploaded: the setting "gongyiguo.upload", read the same way.
	 */
	public static String getUploadUrl() {
		return System.getProperty("gongyiguo.upload", "http://www.upload-host.example/input_server.php");
	}

	/**
	 * The demo page's server: the setting "gongyiguo.web".
	 */
	public static String getWebBase() {
		return System.getProperty("gongyiguo.web", "http://203.0.113.13:8002");
	}

	/**
	 * Full address of an API path, with the session id as ApiClient sends it.
	 */
	public static String buildUrl(String path) {
		String url = getApiBase() + path;
		String sid = getSessionId();
		if (sid != null && sid.length() > 0) {
			url += "?sid=" + sid;
		}
		return url;
	}

	public static String getSessionId() {
		return Customer.getInstance().getSid();
	}

	/**
	 * Lower-case hex MD5 of the text; names uploaded files and cached images.
	 */
	public static String hash(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Splits the reply envelope {"action","code","message","content","result":{models}}: the
	 * plain values go to their setters and the result object to ResponseParser.parse.
	 */
	public static ServiceResult parse(String text) throws JSONException {
		ServiceResult result = new ServiceResult();
		JSONObject json = new JSONObject(text);
		result.setAction(json.optString("action", null));
		result.setCode(json.optString("code", null));
		result.setMessage(json.optString("message", null));
		result.setContent(json.optString("content", null));
		JSONObject models = json.optJSONObject("result");
		if (models != null) {
			result.parse(models.toString());
		}
		return result;
	}

	/**
	 * "customer" names the model class Customer.
	 */
	public static String toClassName(String name) {
		if (name == null || name.length() == 0) {
			return name;
		}
		return name.substring(0, 1).toUpperCase() + name.substring(1);
	}

	public static String decodeGzip(HttpEntity entity) throws IOException {
		InputStream in = new GZIPInputStream(entity.getContent());
		try {
			return EntityUtils.toString(new org.apache.http.entity.InputStreamEntity(in, -1), "UTF-8");
		} finally {
			in.close();
		}
	}

	/**
	 * One map a model, holding the named public fields, for list renderers.
	 */
	public static ArrayList<HashMap<String, String>> toMapList(ArrayList models, String[] keys) {
		ArrayList<HashMap<String, String>> maps = new ArrayList<HashMap<String, String>>();
		for (Object model : models) {
			HashMap<String, String> map = new HashMap<String, String>();
			for (String key : keys) {
				try {
					map.put(key, (String) model.getClass().getField(key).get(model));
				} catch (Exception e) {
					map.put(key, null);
				}
			}
			maps.add(map);
		}
		return maps;
	}

	/**
	 * Server tasks are numbered from 1000 and need a reply body; smaller numbers are local actions
	 * whose empty reply is only a signal.
	 */
	public static boolean isResponseRequired(int task) {
		return task >= 1000;
	}

	public static final String CHAT_ADDRESS = "203.0.113.10:9660";

	/**
	 * Address of the chat socket: the setting "gongyiguo.chat" (host:port, a system property).
	 */
	public static InetSocketAddress getChatAddress() {
		String[] address = System.getProperty("gongyiguo.chat", CHAT_ADDRESS).split(":");
		return new InetSocketAddress(address[0], Integer.parseInt(address[1]));
	}
}
