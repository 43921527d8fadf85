/*
 * Dialog button listener that dismisses its dialog on any click, whichever button was pressed.
 */
package com.qualalio.gongyiguo.ui;

import android.content.DialogInterface;

import com.qualalio.gongyiguo.base.BaseUi;

class CancelClickListener implements DialogInterface.OnClickListener {

	final BaseUi ui;
	
	CancelClickListener(BaseUi ui) {
		this.ui = ui;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
