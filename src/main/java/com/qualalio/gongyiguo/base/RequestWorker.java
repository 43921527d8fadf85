/*
 * Runs one request on a pool thread and drives its RequestCallback in order. It calls onStart,
 * sleeps if a delay was given, then calls onSuccess with a non-null body, onEmpty when there was
 * no URL or the body was null, or onError with the exception's message. onFinish runs in the
 * finally block, and a failure inside onFinish is only printed.
 */
package com.qualalio.gongyiguo.base;

import android.content.Context;

import java.util.HashMap;

import com.qualalio.gongyiguo.util.ApiClient;
import com.qualalio.gongyiguo.util.NetworkUtil;

class RequestWorker implements Runnable {

	private Context context;
	private String url;
	private HashMap params;
	private RequestCallback callback;
	private int delayMillis;
	final HttpExecutor sender;

	public RequestWorker(HttpExecutor httpexecutor, Context context,
			String url, HashMap params, RequestCallback callback,
			int delayMillis) {
		sender = httpexecutor;
		this.delayMillis = 0;
		this.context = context;
		this.url = url;
		this.params = params;
		this.callback = callback;
		this.delayMillis = delayMillis;
	}

	@Override
	public void run() {
		try {
			callback.onStart();

			if (delayMillis > 0) {
				// An interrupted sleep lands in the outer catch, which skips the request but still
				// reaches onFinish.
				Thread.sleep(delayMillis);
			}

			try {
				String result = null;
				if (url != null) {
					ApiClient client = new ApiClient(url);

					// Without a network connection the request is skipped.
					if (NetworkUtil.TYPE_NONE == NetworkUtil.getNetworkType(context)) {
						callback.onFinish();
						return;
					}
					else {
						if (params == null) {
							result = client.get();
						}
						else {
							result = client.post(params);
						}
					}
				}

				if (result != null) {
					callback.onSuccess(result);
				}
				else {
					callback.onEmpty();
				}
			}
			catch (Exception e) {
				callback.onError(e.getMessage());
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			try {
				callback.onFinish();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
