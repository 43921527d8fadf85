/*
 * Plays HTML5 ads from the server in a WebView with JavaScript on and zoom off. With no adId
 * extra, or adId 0, each onStart fetches an ad list, and onResponse shows its entries one at a
 * time through showNextAd. With any other adId it fetches and loads that one ad. Each ad's
 * orientation field locks the screen to portrait for 1 and to landscape otherwise. currentAd is
 * shared by the list and single-ad paths, and adIndex counts how many list entries have been
 * shown.
 */
package com.qualalio.gongyiguo.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import com.qualalio.gongyiguo.base.BaseUiAuth;
import com.qualalio.gongyiguo.base.CustomerSession;
import com.qualalio.gongyiguo.base.ResponseParser;
import com.qualalio.gongyiguo.fragment.MainActivity;
import com.qualalio.gongyiguo.model.AdShow;
import com.qualalio.gongyiguo.model.Customer;
import com.qualalio.qianyan.R;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.ArrayList;
import java.util.HashMap;

public class UiHtml5Show extends BaseUiAuth {

	private WebView webView;

	private Button nextButton;
	AdShow currentAd;
	String logTag = "UiHtml5Show";
	private String adId;
	/**
	 * Raw list of AdShow items, replaced whole by each 1022 reply; adIndex is not reset when that
	 * happens, so a new list resumes at the old position.
	 */
	ArrayList adList;
	int adIndex;
	View controlView;
	/**
	 * Set true in onCreate; while it is false the back key is swallowed without leaving.
	 */
	Boolean backEnabled;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_html5show);

		setHandler(new Html5Handler(this, this));

		adList = new ArrayList();
		adIndex = 0;
		currentAd = null;

		Bundle extras = getIntent().getExtras();
		adId = null;
		if (extras != null) {
			adId = extras.getString("adId");

		}
		// A missing extras bundle and a missing adId both end in list mode.
		if (adId == null)
			adId = "0";

		webView = (WebView) findViewById(R.id.webview);
		// Starts the page at 100 percent scale.
		webView.setInitialScale(100);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);

		// 不能进行缩放
		settings.setSupportZoom(false);
		webView.requestFocus();

		backEnabled = true;
		controlView = findViewById(R.id.html5show_button);

		webView.setWebChromeClient(new Html5ChromeClient(this));
		Html5ClickListener html5ClickListener = new Html5ClickListener(this);
		findViewById(R.id.adshow_button_phone).setOnClickListener(
				html5ClickListener);
		nextButton = (Button) findViewById(R.id.adshow_button_next);
		nextButton.setOnClickListener(html5ClickListener);
		findViewById(R.id.adshow_button_back).setOnClickListener(
				html5ClickListener);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK :
				// Back is always consumed, so leaving by back only happens through returnToMain.
				result = true;
				if (backEnabled)
					returnToMain();
				break;
			default :
				result = super.onKeyDown(keyCode, event);
				break;
		}
		return result;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Restores a saved login only when the session is logged out.
		if (!CustomerSession.isLoggedIn()) {
			loginSaved();
		}
		statistics.record("#UHS" + "1:" + getPageName());
	}

	@Override
	public void onStart() {
		super.onStart();
		// adId must be a numeric string here, or Integer.valueOf throws.
		HashMap<String, String> urlParams = new HashMap<String, String>();
		// This runs on every onStart, so the list or the ad is fetched again each time the
		// activity becomes visible. A list fetched again leaves the ad on show.
		if (Integer.valueOf(adId) == 0) {
			urlParams.put("typeId", "0");
			urlParams.put("pageId", "0");

			requestServer(1022, "/adShow/list2", urlParams);

		} else {
			// adShowId:广告投放ID
			urlParams.put("adShowId", adId);
			requestServer(1021, "/adShow/view", urlParams);
		}
	}

	@Override
	public void onResponse(int requestId, ResponseParser response) {
		super.onResponse(requestId, response);

		switch (requestId) {
			case 1022 : {// 列出当前广告列表
				try {
					adList = response.getModelList("AdShow");

					// Playback only starts when no ad is on show; for example, adIndex 2 with a
					// new list of 2 items shows nothing.
					if (currentAd == null && adList.size() > adIndex)
						showNextAd();
				} catch (Exception e) {

					e.printStackTrace();

				}

			}
				break;
			case 1021 : {// 打开当前广告
				try {
					AdShow ad = (AdShow) response.getModel("AdShow");
					currentAd = ad;
					// A direct view sets currentAd but leaves adList and adIndex unchanged.
					if (Integer.valueOf(ad.getOrientation()) == 1) {
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					} else {
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					}
					webView.loadUrl(ad.getUrl());
				} catch (Exception e) {

					e.printStackTrace();

				}

			}
				break;
			case 1025 : {// 点领取公益基金

				try {
					// currentAd is the ad shown last, from the list or by adId.
					toast("恭喜你，你获得了" + currentAd.getValue() + "果粒公益基金");
				} catch (Exception e) {

					e.printStackTrace();

				}

				break;
			}
			case 1102 :

				try {
					// Unlike the subject editor, this login reply is not saved to the database,
					// and an exception is also shown as a toast.
					Customer customer = (Customer) response.getModel("Customer");
					if (customer != null && customer.getName() != null) {
						Log.d(logTag, "login sucess!");
						// Save the customer info to local
						CustomerSession.copyCustomer(customer);
						CustomerSession.setLoginState(true);
						MiPushClient.setAlias(getApplication(),
								customer.getId(), null);
					}
				} catch (Exception e) {
					e.printStackTrace();
					toast(e.getMessage());
				}

				break;

		}
	}

	@Override
	public void onFailure(int requestId) {
		super.onFailure(requestId);
	}

	final void showNextAd() {
		// With 3 ads, successive calls show items 0, 1 and 2; after item 2 adIndex is 3, so the
		// next button gets its end label, and a fourth call does nothing.
		if (adList.size() > adIndex) {
			// Hides the control buttons each time a new ad starts.
			controlView.setVisibility(View.INVISIBLE);
			currentAd = (AdShow) adList.get(adIndex++);
			if (adList.size() <= adIndex) {
				nextButton.setText("结束");
			}
			if (Integer.valueOf(currentAd.getOrientation()) == 1) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
			webView.loadUrl(currentAd.getUrl());

		}
	}

	@Override
	public void onPause() {

		super.onPause();
		statistics.record("#UHS" + "0:" + getPageName());
	}

	public void returnToMain() {
		final Intent intent = new Intent(this, MainActivity.class);
		// CLEAR_TOP returns to an existing MainActivity and closes anything above it, and finish
		// then removes this screen too.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setAction(Intent.ACTION_VIEW);
		startActivity(intent);

		finish();
	}
}
