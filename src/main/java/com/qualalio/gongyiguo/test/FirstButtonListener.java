package com.qualalio.gongyiguo.test;

import android.view.View;

class FirstButtonListener implements View.OnClickListener {
	final TestUi ui;

	FirstButtonListener(TestUi ui) {
		this.ui = ui;
	}

	@Override
	public void onClick(View view) {
		// Action 1 is the code for which TestUi.onActionSelected runs testArray.
		ui.sendAction(1, 0);
	}
}
