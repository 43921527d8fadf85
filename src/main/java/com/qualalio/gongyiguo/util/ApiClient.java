/*
 * Builds an HTTP client for one API endpoint and sends a single GET or form-encoded POST to it,
 * returning the response body as a string. The constructor builds the URL from ApiHelper's base
 * and session id, then creates a DefaultHttpClient with 10-second connect and read timeouts. get
 * and post add a gzip Accept-Encoding header only when encodingMode is 1, and readEntity decodes
 * the body using the same mode. A status other than 200 or a caught failure gives null; only a
 * connect timeout is thrown to the caller.
 */
package com.qualalio.gongyiguo.util;

import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class ApiClient {

	/**
	 * Used by post to encode form fields; when null, UrlEncodedFormEntity falls back to its own
	 * default charset.
	 */
	private String charset = "UTF-8";
	private HttpClient client;
	private String url;

	/**
	 * Both timeouts are read only inside configure, so changing them after construction does not
	 * affect the client already built.
	 */
	private int connectTimeout = 10000;
	private int socketTimeout = 10000;
	// 1: gzip, any other value: plain
	private int encodingMode = 0;
	private HttpParams params;

	public ApiClient(String apiPath) {
		configure(apiPath);
	}

	private void configure(String apiPath) {

		// Base and path are joined with no separator added, so any slash between them must come
		// from one of the two.
		url = ApiHelper.getApiBase() + apiPath;

		String sid = ApiHelper.getSessionId();

		// The session id is added with '?', so apiPath is expected to carry no query string of its
		// own.
		if (sid != null && sid.length() > 0) {
			url += "?sid=" + sid;
		}

		params = new BasicHttpParams();

		HttpConnectionParams.setConnectionTimeout(params, connectTimeout);
		HttpConnectionParams.setSoTimeout(params, socketTimeout);

		client = new DefaultHttpClient(params);

	}

	public static void logError(String message) {
		Log.e("ApiClient", String.valueOf(message));
	}

	public String get() throws Exception {
		String data = null;
		try {
			HttpGet httpGet = new HttpGet(url);
			httpGet = enableGzip(httpGet);

			HttpResponse response = client.execute(httpGet);
			// On any status but 200 the body is not read and data stays null.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// process response

				data = readEntity(response.getEntity());

			}
		} catch (ConnectTimeoutException cte) {
			// Read timeouts, I/O errors and other exceptions fall to the next catch, which prints
			// them and lets the method return null.
			throw new Exception("网络错误");
		} catch (Exception ioe) {
			ioe.printStackTrace();
		}
		return data;
	}

	public String post(HashMap postData) throws Exception {
		String data = null;
		try {
			HttpPost httpPost = new HttpPost(url);

			httpPost = enableGzip(httpPost);

			List<NameValuePair> nvps = new ArrayList<NameValuePair>();

			// Keys and values are converted with toString, so a null key or value throws
			// NullPointerException, which the generic catch turns into a null result.
			Iterator iter = postData.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry) iter.next();
				nvps.add(new BasicNameValuePair(entry.getKey().toString(), entry
						.getValue().toString()));
			}

			if (charset != null) {
				httpPost.setEntity(new UrlEncodedFormEntity(nvps, charset));
			} else {
				httpPost.setEntity(new UrlEncodedFormEntity(nvps));
			}

			HttpResponse response = client.execute(httpPost);

			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				data = readEntity(response.getEntity());

			}
		} catch (ConnectTimeoutException cte) {
			throw new Exception("网络错误");
		} catch (Exception ioe) {
			ioe.printStackTrace();
		}
		return data;
	}

	private String readEntity(HttpEntity entity) {

		String content = null;

		try {

			// The mode here must match the one used in enableGzip, so the body is decoded the same
			// way it was requested; an IOException is printed and null is returned.
			switch (encodingMode) {
			case 1:

				content = ApiHelper.decodeGzip(entity);

				break;
			default:

				content = EntityUtils.toString(entity);

				break;
			}

		} catch (IOException e) {

			e.printStackTrace();

		}

		return content;
	}

	private HttpGet enableGzip(HttpGet get) {

		switch (encodingMode) {

		case 1:

			get.addHeader("Accept-Encoding", "gzip");

			break;

		default:

			// do nothing

			break;
		}

		return get;
	}

	private HttpPost enableGzip(HttpPost post) {

		switch (encodingMode) {

		case 1:

			post.addHeader("Accept-Encoding", "gzip");

			break;

		default:

			// do nothing

			break;
		}

		return post;
	}

}
