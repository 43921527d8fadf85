/*
 * Decides whether the server's Update describes a newer build than the installed one and, only
 * then, shows a dialog offering it; the checker itself is the listener of the dialog's positive
 * button.
 */
package com.qualalio.gongyiguo.util;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.qualalio.gongyiguo.base.BaseApp;
import com.qualalio.gongyiguo.fragment.MainActivity;
import com.qualalio.gongyiguo.model.Update;
import com.qualalio.qianyan.R;

/**
 * Compares the server's latest version with the installed one. A newer one is offered in a
 * dialog that opens the download site.
 */
public class UpdateChecker implements DialogInterface.OnClickListener {
	private final MainActivity activity;
	private final Update update;

	public UpdateChecker(MainActivity activity, Update update) {
		this.activity = activity;
		this.update = update;
	}

	public boolean hasUpdate() {
		// versionCode is a string parsed with Integer.valueOf, so a non-numeric value throws
		// NumberFormatException; an equal code counts as no update.
		if (Integer.valueOf(update.versionCode) <= BaseApp.versionCode) {
			return false;
		}
		new AlertDialog.Builder(activity).setTitle("发现新版本 " + update.versionName)
				.setMessage(update.desc).setPositiveButton("下载", this)
				.setNegativeButton("以后再说", null).show();
		return true;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Only the positive button has this listener, since the negative one passes null, so every
		// call here opens the app_site address with ACTION_VIEW.
		activity.startActivity(new Intent(Intent.ACTION_VIEW,
				Uri.parse(activity.getString(R.string.app_site))));
	}
}
