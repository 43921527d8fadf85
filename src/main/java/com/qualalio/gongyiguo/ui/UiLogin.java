/*
 * Login screen that posts the entered name and password and, on success, stores the customer
 * session and starts push and chat sign-in. onCreate requests the registered-customer count, fills
 * in the fields from the gongyiguo preferences when remember was set, and attaches the checkbox
 * and submit listeners. submitLogin stamps the session time and sends request 1102. onResponse
 * handles the count (1016) and the login result (1102 or 1103), then finishes with RESULT_OK once
 * CustomerSession reports a login. Back and the home button finish with RESULT_CANCELED instead.
 */
package com.qualalio.gongyiguo.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CheckBox;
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

public class UiLogin extends BaseUi {
	 
	private SharedPreferences prefs;
	private CheckBox rememberBox;
	private TextView memberCountView;
	EditText nameEdit;
	EditText passEdit;
	
	private String tag = "UiLogin";
	  /**
	   * Writes the same remember, username and password keys that onCreate reads back. When the
	   * box is unchecked it clears both strings, so the next launch starts with empty fields. The
	   * username is lower-cased to match what submitLogin sends.
	   */
	  final void saveCredentials() {
		    SharedPreferences.Editor ed = prefs.edit();
		    if (rememberBox.isChecked()) {
				Log.w(tag,"Remember is checked");
		      ed.putBoolean("remember", true);
		      ed.putString("username", nameEdit.getText().toString().toLowerCase());
		      ed.putString("password", passEdit.getText().toString());
		    } else {
				Log.w(tag,"Remember is unchecked");
		      ed.putBoolean("remember", false);
		      ed.putString("username", "");
		      ed.putString("password", "");
		    }
		    
		    ed.commit();
		  }
	final void submitLogin() {
		// The time is stamped before the empty-field check, so it is recorded even when no request
		// goes out. onResponse logs the time elapsed since this stamp.
		app.setSessionTime(System.currentTimeMillis());
		if (nameEdit.length() > 0 && passEdit.length() > 0){
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("name", nameEdit.getText().toString().toLowerCase());
			params.put("pass", passEdit.getText().toString());
			try {
				// login request
				requestServer(1102, "/index/login",
						params);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	  }

		private void loadCustomerCount(){
			try {
				// registered customer count request
				requestServer(1016,
						"/customer/count", null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	@Override
	public void onResponse(int requestId, ResponseParser parser) {
		super.onResponse(requestId, parser);
		switch(requestId){
			case 1016:
				// The label changes only for code 10000 with a positive count, and then reads that
				// N people are currently registered. Otherwise it keeps its layout text.
				if (parser.getCode().equals("10000")){
					int mcount = Integer.valueOf(parser.getMessage());
					if (mcount > 0){
						memberCountView.setText("目前有"+parser.getMessage()+"人注册");
					}
				}
				break;
			case 1102:
			case 1103: {
				try {
					Customer mCustomer = (Customer) parser
							.getModel("Customer");
					// A returned customer without a name counts as a failed login. The session is
					// still overwritten with it but marked logged out, a failure toast is shown,
					// and break leaves the switch, skipping the timing log and the finish so the
					// form stays open.
					if (mCustomer.getName() == null) {
						CustomerSession.copyCustomer(mCustomer);
						CustomerSession.setLoginState(false);
						toast(getString(R.string.msg_loginfail));
						break;
					} else {
						CustomerSession.copyCustomer(mCustomer);
						CustomerSession.setLoginState(true);

						SharedPreferences.Editor ed = getApplication().getSharedPreferences("gongyiguo",MODE_PRIVATE)
					      .edit();
					    // Saving the customer id and credentials, setting the MiPush alias and
					    // language topic, and storing the local CustomerDao copy all happen only
					    // when remember is checked. The chat login below runs either way.
					    if (rememberBox.isChecked()) {
							Log.w(tag,"Remember is checked");
					      ed.putInt("customer", Integer.valueOf(mCustomer.getId()));
					      ed.putBoolean("remember", true);
					      ed.putString("username", nameEdit.getText().toString().toLowerCase());
					      ed.putString("password", passEdit.getText().toString());
						  ed.commit();
					      //register for the MiPushMessage
						  MiPushClient.setAlias(getApplication(), mCustomer.getId(), null);
						  MiPushClient.subscribe(getApplication(), "lang_"+mCustomer.getLang(), null);
						  Log.w(tag,"Save current customer to local datebase");
						  new CustomerDao(this).saveCustomer(mCustomer);
					    }
						// The chat device id is the Android ID with the prefix and_.
						String deviceId="and_"+Settings.System.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
						ChatServiceHelper.login(getApplication(), mCustomer.getName(), mCustomer.getPass(), deviceId);
					}
				} catch (Exception err) {
					err.printStackTrace();
					toast(err.getMessage());
				}
				long sessionStart = app.getSessionTime();
				long sessionStop = System.currentTimeMillis();
				Log.w(tag,Long.toString(sessionStop-sessionStart));
					// This is reached after a success or after a caught exception. The screen
					// closes with RESULT_OK only when CustomerSession reports a login; otherwise
					// the user stays on the form to try again.
					if (CustomerSession.isLoggedIn()) {
						setResult(RESULT_OK);
						finish();
					}
			}
				break;
		}
	}

	@Override
	public void onFailure(int requestId) {
		super.onFailure(requestId);
		// Any failed request, including the count request sent from onCreate, replaces the count
		// label with a message that the network is not working.
		memberCountView.setText("你的网络不通！");
	}
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.ui_login);
    setTitle(R.string.app_login);
    // Setup toolbar
	actionBar.setDisplayHomeAsUpEnabled(true);
	actionBar.setDisplayShowHomeEnabled(false);
	loadCustomerCount();
	  
    // Get references to UI widgets
    nameEdit = (EditText) findViewById(R.id.app_login_edit_name);
    passEdit = (EditText) findViewById(R.id.app_login_edit_pass);
    rememberBox=(CheckBox) findViewById(R.id.app_login_check_remember);
    memberCountView=(TextView)findViewById(R.id.app_member_count);
    
    // Extract stored preferences
    prefs = getApplication().getSharedPreferences("gongyiguo", MODE_PRIVATE);
    
    if(prefs.getBoolean("remember", false)){
    	rememberBox.setChecked(true);
    	nameEdit.setText(prefs.getString("username", ""));
    	passEdit.setText(prefs.getString("password", ""));
    }
    
    rememberBox.setOnCheckedChangeListener(
    	      new LoginCheckListener(this));
    
    // Login button click
    findViewById(R.id.app_login_btn_submit).setOnClickListener(new LoginClickListener(this));
    
  }
  
  @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.user_login_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}
  @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			// Tells the caller that no login happened. The key event still goes on to the
			// superclass.
			setResult(RESULT_CANCELED);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		Intent mIntent;
		Bundle mBundle = new Bundle();
		switch(id){
		case R.id.action_help:
			mIntent = new Intent(Intent.ACTION_VIEW);
			mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
			mIntent.setClass(this, UiStudy.class);
			mBundle = new Bundle();
			// Help opens UiStudy with studyId 1003 in its extras.
			mBundle.putString("studyId", "1003");
			mIntent.putExtras(mBundle);
			startActivity(mIntent);
		    break;
		case R.id.action_register:
			openActivity(UiRegister.class);
			break;
		case android.R.id.home:
			setResult(RESULT_CANCELED);
			finish();
			break;
		}
	return super.onOptionsItemSelected(item);
  }
	
	@Override
	public void onPause() {
		super.onPause();
		app.appendLog("#UL0:" + getPageName());
	}

	@Override
	public void onResume() {
		super.onResume();
		app.appendLog("#UL1:" + getPageName());
	}

}
