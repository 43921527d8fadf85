package com.qualalio.gongyiguo.ui;

import android.content.DialogInterface;

import com.qualalio.gongyiguo.base.BaseApp;

/**
 * Stops the alarm vibration, if any, and releases the alarm lock before closing the dialog.
 */
class SubjectCancelDialogListener implements DialogInterface.OnClickListener {

	final UiSubject subject;
	SubjectCancelDialogListener(final UiSubject subject)
	{
		this.subject = subject;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		
		if(subject.vibrator != null)
		{
			subject.vibrator.cancel();
	        subject.vibrator = null;
			((BaseApp) subject.getApplication()).releaseAlarmLock();
		}
		
		// The dialog closes whether or not a timer was running.
		dialog.dismiss();
	}

}
