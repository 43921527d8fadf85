package com.qualalio.gongyiguo.ui;

import android.os.Bundle;
import android.os.Handler;

import com.qualalio.gongyiguo.base.BaseUi;
import com.qualalio.qianyan.R;

/**
 * Launcher splash: after a short pause StartRedirect opens the guide in its place.
 */
public class UiStart extends BaseUi {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_start);
		new Handler().postDelayed(new StartRedirect(this), 1500);
	}
}
