package com.qualalio.gongyiguo.base;

import android.app.ProgressDialog;
import android.webkit.WebView;

import com.qualalio.qianyan.R;

/**
 * Base of the web screens: page alerts show as dialogs, loading shows in a progress dialog that
 * BaseWebChromeClient fills, and the top quit button closes the screen.
 */
public class BaseUiWeb extends BaseUi {

	protected WebView webView;
	protected int progress;
	protected ProgressDialog progressDialog;

	public void setupWebView(WebView view) {
		webView = view;
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setMax(100);
		webView.setWebChromeClient(new BaseWebChromeClient(this));
		findViewById(R.id.main_top_quit).setOnClickListener(new QuitClickListener(this));
	}

	public void loadDemoPage() {
		progressDialog.setProgress(progress);
		progressDialog.show();
	}

	public void doQuit() {
		finish();
	}
}
