/*
 * Main tabbed screen of the app. onCreate starts logging, creates the storage folders and
 * initialises sharing, then asks the server for update info as request 1002. It goes on to restore
 * or refresh the login, build three tabs with MainTabListener, and register a receiver for the
 * message broadcast. Server replies reach onResponse by request id: 1002 feeds the UpdateChecker,
 * and 1102 stores the returned customer in the session, the push service and the database. The
 * resumed flag, kept by onResume and onPause, gates that receiver, so reconnect logins run only
 * while the screen is in front.
 */
package com.qualalio.gongyiguo.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.qualalio.gongyiguo.base.BaseApp;
import com.qualalio.gongyiguo.base.BaseUi;
import com.qualalio.gongyiguo.base.BaseUiAuth;
import com.qualalio.gongyiguo.base.CustomerSession;
import com.qualalio.gongyiguo.base.ResponseParser;
import com.qualalio.gongyiguo.base.StoragePaths;
import com.qualalio.gongyiguo.dao.CustomerDao;
import com.qualalio.gongyiguo.dialog.ImageShowDialog;
import com.qualalio.gongyiguo.model.Customer;
import com.qualalio.gongyiguo.model.Update;
import com.qualalio.gongyiguo.ui.UiClean;
import com.qualalio.gongyiguo.ui.UiLogin;
import com.qualalio.gongyiguo.ui.UiStudy;
import com.qualalio.gongyiguo.ui.UiUser;
import com.qualalio.gongyiguo.util.ChatServiceHelper;
import com.qualalio.gongyiguo.util.UpdateChecker;
import com.qualalio.qianyan.R;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.File;
import java.util.HashMap;

public class MainActivity extends BaseUiAuth {

	Fragment currentFragment;
	private String logTag = "MainActivity";
	Handler mainHandler;
	private boolean firstLaunch = true;
	/**
	 * Set only by the update menu item, so the 1002 reply can tell a user-asked check from the
	 * silent one made in onCreate; it is cleared once an Update model arrives.
	 */
	private boolean updateRequested = false;
	/**
	 * True between onResume and onPause; LocalBroadcastReceiver ignores broadcasts while it is
	 * false.
	 */
	boolean resumed = false;
	private BroadcastReceiver localReceiver;
	private UpdateChecker updateChecker;


	/**
	 * Each folder is made with mkdir, which creates only the last path element and whose result is
	 * ignored, so the order of these calls matters whenever one path lies inside another.
	 */
	private void createAppDirectories() {
		File dir;
		dir = new File(StoragePaths.appDir);
		if (!dir.exists()) {
			dir.mkdir();
		}
		dir = new File(StoragePaths.imagesDir);
		if (!dir.exists()) {
			dir.mkdir();
		}
		dir = new File(StoragePaths.facesDir);
		if (!dir.exists()) {
			dir.mkdir();
		}
		dir = new File(StoragePaths.updateDir);
		if (!dir.exists()) {
			dir.mkdir();
		}
		dir = new File(StoragePaths.recordDir);
		if (!dir.exists()) {
			dir.mkdir();
		}
	}

	private void initPlaceholder() {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results are dropped and the rest go to currentFragment, which onCreate resets
		// to null and which must be set before any result arrives.
		if (resultCode != BaseUi.RESULT_CANCELED) {
			currentFragment.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		currentFragment = null;
		setContentView(R.layout.main_activity);
		initPlaceholder();
		// The log is initialised before reportDeviceInfo appends its line, and that log text goes
		// out as userinfo with the update request.
		app.initLog();
		reportDeviceInfo();
		createAppDirectories();
		ShareSDK.initSDK(this);
		mainHandler = new MainHandler(this, this);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("typeId", "2");
		params.put("userinfo", app.getLogText());
		requestServer(1002, "/index/update", params);
		// With no session, loginSaved restores one; with a session, the push alias is the customer
		// id and the topic is lang_ plus the customer's language.
		if (!CustomerSession.isLoggedIn()) {
			loginSaved();
		}else {
            MiPushClient.setAlias(getApplication(), customer.getId(), null);
            MiPushClient.subscribe(getApplication(), "lang_"+customer.getLang(), null);
		}
		autoLogin();
		loginWithServer();

		actionBar.setTitle(R.string.app_name);
		// Three tabs, each with a MainTabListener keyed by notice, lesson or member.
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		actionBar.setDisplayShowTitleEnabled(true);
		android.support.v7.app.ActionBar.Tab tab = actionBar.newTab().setText(R.string.tab_notice)
				.setTabListener(new MainTabListener(this, this, "notice"));
		actionBar.addTab(tab);
		tab = actionBar.newTab().setText(R.string.tab_lianxi)
				.setTabListener(new MainTabListener(this, this, "lesson"));
		actionBar.addTab(tab);
		tab = actionBar.newTab().setText(R.string.tab_dongtai)
				.setTabListener(new MainTabListener(this, this, "member"));
		actionBar.addTab(tab);

		IntentFilter filter = new IntentFilter(
				"com.qualalio.gongyiguo.MESSAGE_RECEIVER");
		localReceiver = new LocalBroadcastReceiver(this);
		// Registered here and unregistered in onDestroy, so the receiver lives as long as the
		// activity.
		registerReceiver(localReceiver, filter);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main_activity_actions, menu);
		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(localReceiver);
	}

	/**
	 * Time of the last back press that showed the exit toast; starting at 0 makes the first press
	 * always take the toast branch.
	 */
	private long lastBackPressTime = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			long whenPressed = System.currentTimeMillis();
			long interval = whenPressed - lastBackPressTime;
			// Two presses within 2000 ms exit. A press at 10000 ms shows the toast and saves both
			// image caches, and a press at 11500 ms (interval 1500) initialises the log and
			// finishes. A press at 12500 ms instead (interval 2500) would show the toast again.
			if (interval > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序",
						Toast.LENGTH_SHORT).show();
				lastBackPressTime = whenPressed;
				app.imageCache.saveDataToDb(app.appContext, "image_cache");
				app.imageSDCardCache.saveDataToDb(app.appContext,
						"image_cache2");
			} else {
				app.initLog();
				finish();
			}
			// A back key-down is always consumed here and never reaches the base class.
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		boolean result = true;
		int iid = item.getItemId();
		Intent intent = new Intent(Intent.ACTION_VIEW);
		switch (iid) {
			case R.id.action_settings:
				// Settings returns at once without calling super: signed-in users open their
				// profile, with the id parsed as an integer, and others get the login screen.
				if (CustomerSession.isLoggedIn()) {
					Bundle bundle = new Bundle();
					bundle.putInt("customer", Integer.valueOf(customer.getId()));
					openActivity(UiUser.class, bundle);
				}else {
					openActivity(UiLogin.class);
				}
				return result;
			case R.id.action_share:
				ChatServiceHelper.initUser(this);
				showShareDialog("千言口才app", "http://app.example",
						"利用千言口才app进行疯狂的口才训练，从此爱上说话",
						null);
				break;
			case R.id.action_login:
				intent = new Intent(Intent.ACTION_VIEW);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
				intent.setClass(this, UiLogin.class);
				startActivityForResult(intent, 3005);
				break;
			case R.id.action_help:
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
				intent.setClass(this, UiStudy.class);
				Bundle bundle = new Bundle();
				bundle.putString("studyId", "1000");
				intent.putExtras(bundle);
				startActivity(intent);
				break;
			case R.id.action_erweima:
				bundle = new Bundle();
				bundle.putString("title", "扫描二维码 免费安装千言口才");
				bundle.putInt("imageid", R.drawable.qianyan_erweima);
				ImageShowDialog sd = new ImageShowDialog(this,
						bundle);
				sd.show();
				break;
			case R.id.action_update:
				// Marks this check as user-asked, so onResponse can toast when there is no update.
				updateRequested = true;
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("typeId", "2");
				params.put("userinfo", app.getLogText());
				requestServer(1002, "/index/update", params);
				break;
			case R.id.action_clean:
				intent.setClass(this, UiClean.class);
				startActivityForResult(intent, 3008);
				break;
			default:
				break;
		}
		// Every case except settings ends here and returns the base class result.
		result = super.onOptionsItemSelected(item);
		return result;
	}


	@Override
	public void onPause() {
		super.onPause();
		resumed = false;
	}


	@Override
	public void onResume() {
		super.onResume();
		resumed = true;
		// Makes mainHandler the app-wide UI handler each time this screen comes to the front.
		BaseApp.setUiHandler(mainHandler);
	}

	/**
	 * 用保存的用户名和密码登录
	 */
    public void autoLogin(){
		//获取设备id
		String device_id = "and_"+Settings.System.getString(this.getContentResolver(),Settings.System.ANDROID_ID);
		// Reads the saved username and password from the gongyiguo preferences, with empty strings
		// when they are absent. It passes them to the chat service login together with the Android
		// ID prefixed by and_.
		SharedPreferences sharedPreferences = this.getApplication().getSharedPreferences("gongyiguo", this.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		String strUsername = sharedPreferences.getString("username","");
        String strPassword = sharedPreferences.getString("password","");

        ChatServiceHelper.login(this.getApplication(), strUsername, strPassword, device_id);
	}

	@Override
	public void onResponse(int id, ResponseParser parser) {
		super.onResponse(id, parser);
		switch (id) {
			case 1002:
				try {
					Update update = (Update) parser.getModel("Update");
					// A null model leaves updateRequested set until a later reply carries one.
					if (update != null) {
						updateChecker = new UpdateChecker(this, update);
						// The up-to-date toast shows only for a user-asked check.
						if (!updateChecker.hasUpdate() && updateRequested) {
							toast("已经是最新版本");
						}
						updateRequested = false;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 1102:
				try {
					Customer resource = (Customer) parser
							.getModel("Customer");
					// Only a customer with a name is accepted; it is copied into the session,
					// marked logged in, registered with the push service and saved through
					// CustomerDao.
					if (resource != null && resource.getName() != null) {
						CustomerSession.copyCustomer(resource);
						CustomerSession.setLoginState(true);

						MiPushClient.setAlias(getApplication(), resource.getId(), null);
						MiPushClient.subscribe(getApplication(), "lang_" + resource.getLang(), null);

						CustomerDao dao = new CustomerDao(this);
						dao.saveCustomer(resource);
					}
				} catch (Exception e) {
					// Parse and save errors are printed and swallowed, and the case then falls
					// through to default, which does nothing.
					e.printStackTrace();
				}
			default:
				break;
		}
	}

	@Override
	public void onFailure(int id) {
		super.onFailure(id);
		switch (id) {
			default:
				break;
		}
	}

    /**
     * Appends one identifying line to the app log: the customer id when signed in, otherwise the
     * device model and brand.
     */
    public void reportDeviceInfo() {
        if (CustomerSession.isLoggedIn()) {
            app.appendLog("#"+customer.getId());
        } else {
            String model = android.os.Build.MODEL;
            String brand = android.os.Build.BRAND;
            app.appendLog("#TYPE:" + model + "#BRAND:" + brand);
        }
    }

	public class LocalBroadcastReceiver extends BroadcastReceiver {

		final MainActivity activity;
		public LocalBroadcastReceiver(MainActivity act){
			activity = act;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.qualalio.gongyiguo.MESSAGE_RECEIVER")) {
				Bundle bundle = intent.getExtras();
				if(activity.resumed) {
					// getInt yields 0 for a missing key, so a broadcast without netstate counts as
					// netstate 0.
					int imAction = bundle.getInt("action");
					int imNetState = bundle.getInt("netstate");
					// Only action 2012 together with netstate 0 starts a new autoLogin.
					if (imAction == 2012 && imNetState == 0){
						activity.autoLogin();
					}
				}
			}
		}
	}

}
