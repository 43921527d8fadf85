/*
 * Shows WebView JavaScript alerts as native dialogs and copies page-load progress onto the
 * screen's progress dialog, dismissing it at 100.
 */
package com.qualalio.gongyiguo.base;

import android.app.AlertDialog;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class BaseWebChromeClient extends WebChromeClient {

	final BaseUiWeb ui;

	BaseWebChromeClient(BaseUiWeb baseuiweb)
    {
        super();
        ui = baseuiweb;
    }

	@Override
	public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
		(new AlertDialog.Builder(ui)).setTitle("Notification").setMessage(message)
				.setPositiveButton(android.R.string.ok, new AlertConfirmListener(this, result)).setCancelable(false)
				.create().show();
		// Returning true marks the alert as handled here; the dialog cannot be cancelled, so the
		// JsResult is settled only through the OK button.
		return true;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		ui.progress = newProgress;
		ui.progressDialog.setProgress(ui.progress);
		if (ui.progress >= 100) {
			ui.progressDialog.dismiss();
		}
	}
}
