/*
 * Handles clicks for the web screen: the top quit view calls doQuit, and clicks on any other view
 * are ignored.
 */
package com.qualalio.gongyiguo.base;

import android.view.View;

import com.qualalio.qianyan.R;

class QuitClickListener implements android.view.View.OnClickListener {
	final BaseUiWeb ui;

	QuitClickListener(BaseUiWeb baseuiweb) {
		super();
		ui = baseuiweb;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.main_top_quit:
				ui.doQuit();
				break;
			default:
				break;
		}
	}
}
