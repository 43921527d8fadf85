/*
 * Activity base that gates actions on login and offers sharing. checkLogin consults
 * CustomerSession and either refreshes the customer field or sends the user to UiLogin; the editor
 * and membership starters proceed only when it returns true. loginSaved and loginWithServer read
 * stored credentials: the first tries the local database before falling back to a server login
 * request, the second goes straight to the server.
 */
package com.qualalio.gongyiguo.base;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.qualalio.gongyiguo.dao.CustomerDao;
import com.qualalio.gongyiguo.model.Customer;
import com.qualalio.gongyiguo.ui.UiLogin;
import com.qualalio.qianyan.R;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.HashMap;

public class BaseUiAuth extends BaseUi {
	private final int codeDefault = 0;
	private final int codeLogin = 1;
	private final int codeRegister = 2;
	private final int codeShare = 3;
	private final int codeLoad = 4;
	private final int codeSync = 5;
	private String logTag = BaseUiAuth.class.getSimpleName();

	/**
	 * Session customer, refreshed in onCreate and on each successful checkLogin; createMember
	 * reads its id.
	 */
	public Customer customer = null;

    /**
     * Hands plain text to any app accepting ACTION_SEND, using the activity title as the chooser
     * title.
     */
    public void shareText(String subject, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        startActivity(Intent.createChooser(intent, getTitle()));
    }

	/**
	 * Initializes ShareSDK on each call; page serves as both title link and shared link, and
	 * titleLabel becomes the body text.
	 */
	public void showShareDialog(String title,String page,String titleLabel,String imagePath) {
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		//关闭sso授权
		oks.disableSSOWhenAuthorize(); 

		// 分享时Notification的图标和文字
		oks.setNotification(R.drawable.ic_launcher, getString(R.string.app_name));
		// title标题
		oks.setTitle(title);
		// titleUrl是标题的网络链接
		oks.setTitleUrl(page);
		// text是分享文本
		oks.setText(titleLabel);
		// imagePath是图片的本地路径
		oks.setImagePath(imagePath);
		// url是分享的链接
		oks.setUrl(page);
		// site是分享此内容的网站名称
		oks.setSite(getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl(getString(R.string.app_site));
		// 启动分享GUI
		oks.show(BaseUiAuth.this);
    }
    
	/**
	 * When not logged in, checkLogin has already opened the login screen and no editor starts; the
	 * bundle becomes the intent's extras.
	 */
	public void startEditArticle(Bundle bundle) {
		if (checkLogin()) {
			Intent intent = new Intent();
			intent.setAction("com.qualalio.gongyiguo.EDITARTICLE");
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	public void startEditDonate(Bundle bundle) {
		if (checkLogin()) {
			Intent intent = new Intent();
			intent.setAction("com.qualalio.gongyiguo.EDITDONATE");
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	/**
	 * Unlike the editor starters, opens the profile preview without a login check.
	 */
	public void startPreviewUser(Bundle bundle) {
		Intent intent = new Intent();
		intent.setAction("com.qualalio.gongyiguo.PREVIEWUSER");
		// remove past activities from the stack
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * checkLogin must run first because it refreshes customer, whose id is sent with the story id
	 * as task 1131.
	 */
	public void createMember(String storyId) {
		if (checkLogin()) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("storyId", storyId);
			params.put("customerId", customer.getId());
			requestServer(1131, "/member/create", params);
		}
	}

	/**
	 * Returns false after forwarding to UiLogin, or true after copying the session customer into
	 * the field.
	 */
	public boolean checkLogin() {
		boolean b = false;
		if (!CustomerSession.isLoggedIn()) {
			forward(UiLogin.class);
		} else {
			this.customer = CustomerSession.getCustomer();
			b = true;
		}
		return b;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.w(logTag, "onCreate");
		this.customer = CustomerSession.getCustomer();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Does nothing unless both stored username and password are non-empty. A local database match
	 * is copied into the session, marked logged in, set as push alias and subscribed to its
	 * language topic, e.g. lang "en" gives "lang_en"; otherwise task 1102 is sent with the
	 * username lowercased.
	 */
	public void loginSaved() {
		SharedPreferences prefs = getApplication().getSharedPreferences("gongyiguo",
				MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		String username = prefs.getString("username", "");
		String password = prefs.getString("password", "");
		if (username.length() > 0 && password.length() > 0) {
			CustomerDao customerDao = new CustomerDao(this);
			Customer storeCustomer = customerDao.login(username, password);
			if (storeCustomer != null) {
				Log.d(logTag, "login from local database sucess!");
				CustomerSession.copyCustomer(storeCustomer);
				CustomerSession.setLoginState(true);
				MiPushClient.setAlias(getApplication(), storeCustomer.getId(),
						null);
				MiPushClient.subscribe(getApplication(),
						"lang_" + storeCustomer.getLang(), null);
			} else {
				Log.d(logTag, "login from server!");
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("name", username.toLowerCase());
				params.put("pass", password);
				try {
					requestServer(1102, "/index/login", params);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Skips the local database and sends task 1102 directly; unlike loginSaved the username goes
	 * as stored, so "Alice" stays "Alice".
	 */
	public void loginWithServer() {
		SharedPreferences prefs = getApplication().getSharedPreferences("gongyiguo",
				MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		String username = prefs.getString("username", "");
		String password = prefs.getString("password", "");
		if (username.length() > 0 && password.length() > 0) {
			Log.d(logTag,"login from server!");
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("name", username);
			params.put("pass", password);
			try {
				requestServer(1102, "/index/login", params);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
