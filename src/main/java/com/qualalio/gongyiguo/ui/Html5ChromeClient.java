/*
 * Watches an ad page running in a WebView: a console message containing "adstart" turns off the
 * back action, and one containing "adfinished" turns it back on and sends message 6, the code
 * Html5Handler turns into a bonus request. JavaScript alerts are confirmed at once with no dialog
 * shown.
 */
package com.qualalio.gongyiguo.ui;

import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

// 截获网页的控制台消息及js调用的alert
class Html5ChromeClient extends WebChromeClient {
	Html5ChromeClient(UiHtml5Show html5Show){
		this.html5Show = html5Show;
	}
	final UiHtml5Show html5Show;
	WebSettings settings;
	@Override
	public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
		Log.w(html5Show.logTag, "onConsoleMessage");
		String msg = consoleMessage.message();
		// 如果广告开始播放，不允许退出
		if (msg.indexOf("adstart") >= 0) {
			html5Show.backEnabled = false;
			Log.w(html5Show.logTag, "Ad show start");
		} else if (msg.indexOf("adfinished") >= 0) {
			// 广告播放结束，并且在允许退出前提出客户加积分请求
			Log.w(html5Show.logTag, "Ad show is finished");
			html5Show.backEnabled = true;
			html5Show.sendEmptyMessage(6);
		}
		// Returning true marks every console message as handled.
		return true;
	}
	/**
	 * 对话框->警告弹出框
	 */
	// 如果整个页面弹出js警告，就会通过onJsAlert这个方法
	@Override
	public boolean onJsAlert(WebView webView, String url, String message,
			JsResult result) {
		Log.w(html5Show.logTag,"this is onJsAlert");
		// Confirming and returning true tells the WebView the alert is handled, so no dialog
		// appears and the page script continues.
		result.confirm();
		return true;
	}
	@Override
	public void onProgressChanged(WebView view, int progress) {
		settings = view.getSettings();
		Log.w(html5Show.logTag,"this is onProgressChanged");
	}

}
