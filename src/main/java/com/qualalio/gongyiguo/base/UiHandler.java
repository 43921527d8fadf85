package com.qualalio.gongyiguo.base;

import android.os.Handler;
import android.os.Message;

import com.qualalio.gongyiguo.util.ApiHelper;

/**
 * Codes in msg.what: 0 task succeeded, 1 network failure, 2 show the load bar, 3 hide it, 4 show
 * the error text in data.
 */
public class UiHandler extends Handler {
	protected BaseUi ui;
	
	public UiHandler(BaseUi pui) {
		this.ui = pui;
	}
	
	/**
	 * A success with null data goes to onActionSelected only for tasks that need no response;
	 * otherwise a toast is shown. Any exception from a callback is caught and its message shown as
	 * a toast.
	 */
	@Override
	public void handleMessage(Message msg) {
		int task = 0;
		try {
			switch (msg.what) {
			case 0: // 任务成功
				ui.hideLoadBar();
				task = msg.getData().getInt("task");
				String response = msg.getData().getString("data");
				if (response != null) {
					ui.onResponse(task, ApiHelper.parse(response));
				} else {
					if (!ApiHelper.isResponseRequired(task)) {
						ui.onActionSelected(task);
					} else {
						ui.toast("消息错误");
					}
				}
				break;
			case 1: // 任务失败
				ui.hideLoadBar();
				task = msg.getData().getInt("task");
				ui.onNetworkError(task);
				break;
			case 2:
				ui.showLoadBar();
				break;
			case 3:
				ui.hideLoadBar();
				break;
			case 4: // 显示错误信息
				ui.hideLoadBar();
				String errorContent = msg.getData().getString("data");
				ui.toast(errorContent);
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			ui.toast(e.getMessage());
		}
		return;
	}
}
