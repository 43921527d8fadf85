/*
 * Routes background task results to a fragment by message what: 4 toasts the "data" text, 1
 * reports a network error for the task id, and 0 delivers a response. Exceptions are printed and
 * their message, if any, toasted.
 */
package com.qualalio.gongyiguo.fragment;

import android.os.Handler;
import android.os.Message;

import com.qualalio.gongyiguo.util.ApiHelper;

public class TaskResultHandler extends Handler {
	protected BaseFragment callback;

	public TaskResultHandler(BaseFragment fragment) {
		callback = fragment;
	}

	public void handleMessage(Message msg) {
		try {
			switch (msg.what) {

			case 4: {
				callback.toast(msg.getData().getString("data"));
				break;
			}

			case 1: {
				int task = msg.getData().getInt("task");
				callback.onNetworkError(task);
				break;
			}

			case 0: {
				int task = msg.getData().getInt("task");
				String message = msg.getData().getString("data");
				// A reply with no body is an error only for tasks ApiHelper marks as needing one;
				// others are reported as a plain state change.
				if (message == null) {
					if (ApiHelper.isResponseRequired(task)) {
						callback.toast("消息错误");
					} else {
						callback.onStateChanged(task);
					}

				} else {
					callback.onResponse(task, ApiHelper.parse(message));
				}
			}
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (e.getMessage() != null) {
				callback.toast(e.getMessage());
			}
		}
	}
}
