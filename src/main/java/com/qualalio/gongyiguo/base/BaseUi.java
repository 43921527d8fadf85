package com.qualalio.gongyiguo.base;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.qualalio.gongyiguo.fragment.MainActivity;
import com.qualalio.gongyiguo.ui.UiEditText;
import com.qualalio.gongyiguo.ui.UiUser;

import java.util.HashMap;
import java.util.Locale;

/**
 * Base activity of every screen: requests go through HttpExecutor, come back to the handler
 * (UiHandler unless a screen sets its own) and end in the response and error hooks below.
 */
public class BaseUi extends AppCompatActivity {

	protected BaseApp app;
	protected ActionBar actionBar;
	// 1：中文，2：英文
	protected int lang;
	protected Tracker statistics;
	protected Handler handler;
	protected HttpExecutor httpExecutor;
	private ProgressDialog loadBar;

	/**
	 * Page statistics: the session start and marks in the application log.
	 */
	public class Tracker {
		public void start() {
			app.setSessionTime(System.currentTimeMillis());
		}

		public void record(String mark) {
			app.appendLog(mark);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (BaseApp) getApplication();
		actionBar = getSupportActionBar();
		lang = getResources().getConfiguration().locale == Locale.ENGLISH ? 2 : 1;
		statistics = new Tracker();
		handler = new UiHandler(this);
		httpExecutor = new HttpExecutor(this);
	}

	public Context getContext() {
		return this;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	// toasts
	public void toast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	public void showAlert(String msg) {
		new AlertDialog.Builder(this).setMessage(msg).setPositiveButton(android.R.string.ok, null)
				.show();
	}

	public void showLoadBar() {
		if (loadBar == null) {
			loadBar = ProgressDialog.show(this, null, "加载中…", true, true);
		}
	}

	public void hideLoadBar() {
		if (loadBar != null) {
			loadBar.dismiss();
			loadBar = null;
		}
	}

	// requests: params null is a GET
	public void requestServer(int task, String url, HashMap params) {
		httpExecutor.send(task, url, params, new ResultCallback(this), 0);
	}

	public void requestData(int task, String url) {
		httpExecutor.send(task, url, new ResultCallback(this), 0);
	}

	/**
	 * Downloads the image into the faces folder, then sends message 5 with the code and url.
	 */
	public void requestImage(int code, String url) {
		httpExecutor.send(code, new ImageDownloadCallback(this, url, code), 0);
	}

	public void loadFace(String url) {
		httpExecutor.send(0, new FaceDownloadCallback(this, url), 0);
	}

	/**
	 * A local action with no request: its empty reply reaches onActionSelected.
	 */
	public void sendAction(int action, int delayMillis) {
		httpExecutor.send(action, new StatusCallback(this), delayMillis);
	}

	// replies, from the request threads to the handler
	public void onTaskComplete(int what, int task, String data) {
		Bundle bundle = new Bundle();
		bundle.putInt("task", task);
		bundle.putString("data", data);
		Message msg = handler.obtainMessage(what);
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	public void sendEmptyMessage(int what) {
		handler.sendEmptyMessage(what);
	}

	// hooks: each screen overrides the response hook and the error hook it needs
	public void onResponse(int task, ResponseParser parser) {
	}

	public void onActionSelected(int action) {
	}

	public void onNetworkError(int task) {
		toast("网络错误");
		onFailure(task);
	}

	public void onFailure(int task) {
	}

	// screens
	public void openActivity(Class<?> page, Bundle extras) {
		Intent intent = new Intent(this, page);
		if (extras != null) {
			intent.putExtras(extras);
		}
		startActivity(intent);
	}

	public void openActivity(Class<?> page) {
		openActivity(page, null);
	}

	/**
	 * Opens the page in place of this one.
	 */
	public void forward(Class<?> page) {
		openActivity(page, null);
		finish();
	}

	/**
	 * Back to the home screen, reusing the instance on the stack.
	 */
	public void navigateHome() {
		Intent intent = new Intent(this, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}

	/**
	 * The logged-in customer's own user page.
	 */
	public void openUserPage() {
		Intent intent = new Intent(this, UiUser.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("customer", Integer.valueOf(CustomerSession.getCustomer().getId()));
		startActivity(intent);
	}

	// page name for the log
	public String getPageName() {
		return getClass().getSimpleName();
	}

	/**
	 * Opens the text editor with the action and value in data.
	 */
	public void doEditText(Bundle data) {
		openActivity(UiEditText.class, data);
	}
}
