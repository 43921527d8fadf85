/*
 * Once the map page finishes loading, runs its centerAt JavaScript function with two fixed numbers
 * in the DemoMap's web view.
 */
package com.qualalio.gongyiguo.demo;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class CenterMapClient extends WebViewClient {

	final DemoMap map;

	CenterMapClient(DemoMap dmap) {
		map = dmap;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		map.webView.loadUrl("javascript:centerAt(" + 39.907325 + "," + 116.391455
				+ ");");
	}

}
