/*
 * Base fragment for screens hosted by a BaseUi activity. onCreate binds a UiHandler and an
 * HttpExecutor to that activity, reads the app and the session customer, and picks a language
 * code. Requests go out through requestServer or loadImage, each handing the client a
 * FragmentRequestCallback that wraps this fragment. Subclasses override the empty onResponse,
 * onStateChanged and onTaskComplete hooks to get results, and post UI work to the handler through
 * sendTaskMessage. onCreate must run before any request or message, since the handler and the
 * client are null until then.
 */
package com.qualalio.gongyiguo.fragment;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.qualalio.gongyiguo.base.BaseApp;
import com.qualalio.gongyiguo.base.ServiceResult;
import com.qualalio.gongyiguo.base.BaseUi;
import com.qualalio.gongyiguo.base.CustomerSession;
import com.qualalio.gongyiguo.base.HttpExecutor;
import com.qualalio.gongyiguo.base.ResponseParser;
import com.qualalio.gongyiguo.base.UiHandler;
import com.qualalio.gongyiguo.model.Customer;
import com.qualalio.gongyiguo.ui.UiEditStudy;
import com.qualalio.gongyiguo.util.ImageLoader;
import com.qualalio.qianyan.R;

import java.util.HashMap;
import java.util.Locale;

public class BaseFragment extends Fragment {
	private final String tag = "BaseFragment";
	private Handler handler;
	protected HttpExecutor httpClient;
	protected BaseApp app;
	protected Customer customer;
	protected int language;

	/**
	 * Milliseconds since the app's recorded start time, as a decimal string.
	 */
	public String getElapsedTime() {
		return String.valueOf(System.currentTimeMillis() - app.getStartTime());
	}

	// 1：中文，2：英文
	public int detectLanguage() {
		Configuration config = getResources().getConfiguration();
		// Any locale other than these two constants yields 1, and the result is also stored in
		// language.
		if (config.locale == Locale.SIMPLIFIED_CHINESE) {
			language = 1;
		} else if (config.locale == Locale.ENGLISH) {
			language = 2;
		} else {
			language = 1;
		}
		return language;
	}

	/**
	 * Posts a message to the handler whose what is the action and whose bundle carries task and
	 * data. The handler is the UiHandler made in onCreate unless setHandler replaced it, so
	 * calling this before onCreate fails on a null handler.
	 */
	public void sendTaskMessage(int action, int task, String data) {
		Bundle bundle = new Bundle();
		bundle.putInt("task", task);
		bundle.putString("data", data);
		Message msg = new Message();
		msg.what = action;
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	public void onResponse(int id, ResponseParser parser) {
	}

	public void onStateChanged(int state) {
	}

	/**
	 * The default for every request id is a short toast; override to react to a particular
	 * request.
	 */
	public void onNetworkError(int requestid) {
		toast("网络错误");
	}

	public void requestServer(int id, String url,
								 HashMap<String, String> params) {
		// Sends through the activity-bound client with a callback for this fragment, passing 0 as
		// the last argument just as loadImage does.
		httpClient.send(id, url, params,
				new FragmentRequestCallback(BaseFragment.this), 0);
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public void toast(String msg) {
		Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The handler and the HTTP client are both bound to the host activity, so the fragment
		// must be attached to a BaseUi or these casts throw.
		handler = new UiHandler((BaseUi) getActivity());
		httpClient = new HttpExecutor((BaseUi) getActivity());
		app = (BaseApp) getActivity().getApplication();
		customer = CustomerSession.getCustomer();
		detectLanguage();
	}


	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	public void showShareDialog(String title, String titleUrl,
								   String content, String imagePath) {
		// ShareSDK is initialised on every call before the share panel is built, and the title URL
		// doubles as the shared link.
		ShareSDK.initSDK(getActivity());
		OnekeyShare oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize();
		oks.setNotification(R.drawable.ic_launcher,
				getString(R.string.app_name));
		oks.setTitle(title);
		oks.setTitleUrl(titleUrl);
		oks.setText(content);
		oks.setImagePath(imagePath);
		oks.setUrl(titleUrl);
		oks.setSite(getString(R.string.app_name));
		oks.setSiteUrl(getString(R.string.app_site));
		oks.show(getActivity()); // 启动分享GUI
	}

	// the older screens: their requests end in onTaskComplete through FragmentHandler
	public void onTaskComplete(int id) {
	}

	/**
	 * Variant that carries a ServiceResult; it is empty by default like the other hooks.
	 */
	public void onTaskComplete(int id, ServiceResult message) {
	}

	/**
	 * Downloads the image into the faces folder, then sends message 5 with the itemIndex.
	 */
	public void loadImage(final int itemIndex, final String url) {
		// Request id 5 carries no URL; the download runs in the callback's onEmpty, and a failed
		// download sends no message.
		httpClient.send(5, new FragmentRequestCallback(this) {
			@Override
			public void onEmpty() {
				if (ImageLoader.downloadImage(app, url)) {
					Bundle bundle = new Bundle();
					bundle.putInt("itemIndex", itemIndex);
					Message msg = handler.obtainMessage(5);
					msg.setData(bundle);
					handler.sendMessage(msg);
				}
			}
		}, 0);
	}

	/**
	 * Opens the study editor; its result comes back to this fragment as 3001.
	 */
	public void doEditStudy(Bundle data) {
		Intent intent = new Intent(getActivity(), UiEditStudy.class);
		intent.putExtras(data);
		startActivityForResult(intent, 3001);
	}

}
