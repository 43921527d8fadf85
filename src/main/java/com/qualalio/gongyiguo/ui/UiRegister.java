/*
 * Registers a new account: onCreate binds the name, password and long-name fields and asks the
 * server for the member count, and register sends the form as request 1103. Replies come back
 * through onResponse, keyed by request id. A successful registration fills CustomerSession, saves
 * the login to the "gongyiguo" preferences and the local customer store, sets the push alias, logs
 * into the chat service and closes the screen. The session start time that register sets is read
 * back there to log how long the round trip took.
 */
package com.qualalio.gongyiguo.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import com.qualalio.gongyiguo.base.BaseUi;
import com.qualalio.gongyiguo.base.CustomerSession;
import com.qualalio.gongyiguo.base.ResponseParser;
import com.qualalio.gongyiguo.dao.CustomerDao;
import com.qualalio.gongyiguo.model.Customer;
import com.qualalio.gongyiguo.util.ChatServiceHelper;
import com.qualalio.qianyan.R;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.HashMap;

public class UiRegister extends BaseUi {

	/**
	 * Bound in onCreate. Read by register and again in onResponse, so the typed text must still be
	 * in them when the reply arrives.
	 */
	EditText nameInput, passInput, longNameInput;
	private TextView countView;

	private SharedPreferences prefs;

	private String logTag = "UiRegister";

	/**
	 * A failure to send is only printed, and the count text then stays as laid out. The reply
	 * arrives as request 1016 in onResponse.
	 */
	private void loadCustomerCount() {
		try {
			requestServer(1016, "/customer/count", null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes the same remember flag, lower-cased username and password that a successful
	 * registration writes, to the same preference file under the same keys.
	 */
	final void rememberLogin() {
		prefs = getApplication().getSharedPreferences("gongyiguo",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		Log.w(logTag, "Remember is checked");
		editor.putBoolean("remember", true);
		editor.putString("username", nameInput.getText().toString()
				.toLowerCase());
		editor.putString("password", passInput.getText().toString());
		editor.commit();
	}

	/**
	 * The timer starts even when nothing is sent. The request goes out only if name and password
	 * are both non-empty; an empty long name is still sent. The name is lower-cased here and again
	 * when saved, so the request and the stored username agree.
	 */
	final void register() {
		long startTime = System.currentTimeMillis();
		app.setSessionTime(startTime);

		if (nameInput.length() > 0 && passInput.length() > 0) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("name", nameInput.getText().toString().toLowerCase());
			params.put("pass", passInput.getText().toString());
			params.put("longname", longNameInput.getText().toString());

			try {
				requestServer(1103, "/index/register", params);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onResponse(int reqId, ResponseParser res) {
		super.onResponse(reqId, res);
		switch (reqId) {
		// Shows the count only when the call succeeded and the message, read as a whole number, is
		// above zero. For example, message "37" shows "目前有37人注册", while "0" leaves the view
		// unchanged.
		case 1016:
			if (res.getCode().equals("10000")
					&& Integer.valueOf(res.getMessage()) > 0)
				countView.setText("目前有" + res.getMessage() + "人注册");
			break;
		
		// 1102 and 1103 share this handling. Any code other than 10000 leaves the session logged
		// out and toasts; 14001 gives only the user-exists message.
		case 1102:
		case 1103:
			try {
				if (!res.getCode().equals("10000")) {
					if (res.getCode().equals("14001")) {
						toast(getString(R.string.msg_user_exist));
						CustomerSession.setLoginState(false);
						break;
					} else {
						toast(getString(R.string.msg_user_exist));
						CustomerSession.setLoginState(false);

						toast(getString(R.string.msg_register_fail));
						break;
					}
				} else {
					// On success the returned Customer becomes the session user. Its id, parsed as
					// an int, is stored under "customer" beside the remembered credentials.
					Customer customer = (Customer) res.getModel("Customer");

					// copy new customer info to current session
					CustomerSession.copyCustomer(customer);
					CustomerSession.setLoginState(true);

					SharedPreferences preferences = getApplication()
							.getSharedPreferences("gongyiguo",
									Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = preferences.edit();
					Log.w(logTag, "Remember is checked");
					// write information to local file
					editor.putInt("customer", Integer.valueOf(customer.getId()));
					editor.putBoolean("remember", true);
					editor.putString("username", nameInput.getText().toString()
							.toLowerCase());
					editor.putString("password", passInput.getText().toString());
					editor.commit();

					MiPushClient.setAlias(getApplication(),
							customer.getId(), null);
					Log.w(logTag, "Save current customer to local datebase");
					new CustomerDao(this).saveCustomer(customer);

					// Chat login uses the new account's name and password, with a device id made
					// of "and_" plus the ANDROID_ID setting.
					String deviceId = "and_"
							+ Settings.System.getString(getContentResolver(),
									Settings.System.ANDROID_ID);
					ChatServiceHelper.login(getApplication(),
							customer.getName(), customer.getPass(), deviceId);
				}
			} catch (Exception e) {
				e.printStackTrace();
				toast(e.getMessage());
			}
			// Elapsed time since register stored the session time; for example, a start of 1000 ms
			// and a reply at 1850 ms logs 850. The screen closes only once logged in, so a failed
			// attempt stays open for another try.
			long startTime = app.getSessionTime();
			long costTime = System.currentTimeMillis() - startTime;
			Log.w("LoginTime", Long.toString(costTime));
			if (CustomerSession.isLoggedIn())
				finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onNetworkError(int reqId) {
		super.onNetworkError(reqId);
		// Any failed request, the count included, reports here by replacing the count text.
		countView.setText("你的网络不通！");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_register);
		setTitle(R.string.app_register_member);

		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);

		loadCustomerCount();

		nameInput = (EditText) findViewById(R.id.app_login_edit_name);
		passInput = (EditText) findViewById(R.id.app_login_edit_pass);
		longNameInput = (EditText) findViewById(R.id.app_login_edit_longname);
		countView = (TextView) findViewById(R.id.app_member_count);

		// Gives the name field a phone-style keypad.
		nameInput.setInputType(InputType.TYPE_CLASS_PHONE);
		findViewById(R.id.app_login_btn_register).setOnClickListener(new RegisterClickListener(this));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.user_register_menu, menu);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Finishes on the first back press only, ignoring auto-repeats, and still passes the key
		// to the base class.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		Intent intent;
		Bundle bundle = new Bundle();
		switch (id) {
		case android.R.id.home:
			finish();
			break;
		// Opens UiStudy with studyId "1003" as the help page.
		case R.id.action_help:
			intent = new Intent(Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
			intent.setClass(this, UiStudy.class);
			bundle.putString("studyId", "1003");
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Paired page markers: #UR0 on pause, #UR1 on resume.
		app.appendLog("#UR0:" + getPageName());
	}

	@Override
	public void onResume() {
		super.onResume();
		app.appendLog("#UR1:" + getPageName());
	}
}
