/*
 * Changes the pending donation amount held on UiEditDonate from its amount buttons and shows the
 * result in its value view.
 */
package com.qualalio.gongyiguo.ui;

import android.view.View;

import com.qualalio.qianyan.R;

/**
 * Clear, +1, +5 and +10 buttons. The amount never goes past the remaining bonus.
 */
class DonateAmountClickListener implements View.OnClickListener {
	DonateAmountClickListener(UiEditDonate donate){
		this.donate = donate;
	}
	final UiEditDonate donate;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.donate_clear:
			donate.donateAmount = 0;
			break;
		case R.id.donate_addone:
			donate.donateAmount += 1;
			break;
		case R.id.donate_addfive:
			donate.donateAmount += 5;
			break;
		case R.id.donate_addten:
			donate.donateAmount += 10;
			break;
		}
		// Clamping after the switch caps every add. For example, with totalBonus 12 and amount 8,
		// adding 5 gives 13, which is cut back to 12.
		if (donate.donateAmount > donate.totalBonus) {
			donate.donateAmount = donate.totalBonus;
		}
		// The label is redrawn on every click, even when no case matched the view id.
		donate.valueView.setText(String.valueOf(donate.donateAmount)+"果粒");
	}

}
