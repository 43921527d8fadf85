/*
 * Sends the donate screen home through navigateHome when the back view is clicked.
 */
package com.qualalio.gongyiguo.ui;

import android.view.View;

class DonateBackClickListener implements View.OnClickListener {
	DonateBackClickListener(UiEditDonate donate){
		this.donate = donate;
	}
	final UiEditDonate donate;

	@Override
	public void onClick(View v) {
		donate.navigateHome();
	}

}
