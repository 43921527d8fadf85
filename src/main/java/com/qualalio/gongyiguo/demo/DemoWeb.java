/*
 * Screen that shows a web view with JavaScript enabled. It loads index.php under the API web base
 * and exposes a JsBridge holding this screen to page scripts as demo. It then passes the view to
 * setupWebView and calls loadDemoPage from the base class.
 */
package com.qualalio.gongyiguo.demo;

import android.os.Bundle;
import android.webkit.WebView;

import com.qualalio.gongyiguo.base.BaseUiWeb;
import com.qualalio.gongyiguo.util.ApiHelper;
import com.qualalio.qianyan.R;

public class DemoWeb extends BaseUiWeb {

	private WebView webView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.demo_web);
		webView = (WebView) this.findViewById(R.id.web_form);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(ApiHelper.getWebBase() + "/index.php");
		webView.addJavascriptInterface(new JsBridge(this), "demo");
		setupWebView(webView);
		loadDemoPage();
	}

}
