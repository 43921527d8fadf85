/*
 * Click listener that forwards any click to its TestUi as action 2 with argument 0.
 */
package com.qualalio.gongyiguo.test;

import android.view.View;

class TestArrayListButtonListener implements View.OnClickListener {
	final TestUi ui;

	TestArrayListButtonListener(TestUi ui) {
		this.ui = ui;
	}

	@Override
	public void onClick(View view) {
		ui.sendAction(2, 0);
	}
}
