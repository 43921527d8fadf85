package com.qualalio.gongyiguo.ui;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {

	final UiEditStudy study;
	
	CancelClickListener(UiEditStudy study) {
		this.study = study;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Only dismisses. The activity is left unchanged.
		dialog.dismiss();
	}
}
