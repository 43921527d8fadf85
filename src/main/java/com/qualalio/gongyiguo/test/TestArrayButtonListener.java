/*
 * Click listener that forwards any click to its TestUi as action 1 with argument 0.
 */
package com.qualalio.gongyiguo.test;

import android.view.View;

class TestArrayButtonListener implements View.OnClickListener {
	final TestUi ui;

	TestArrayButtonListener(TestUi ui) {
		this.ui = ui;
	}

	@Override
	public void onClick(View view) {
		ui.sendAction(1, 0);
	}
}
