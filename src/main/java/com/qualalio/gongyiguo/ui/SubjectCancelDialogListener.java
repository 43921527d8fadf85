package com.qualalio.gongyiguo.ui;

import android.content.DialogInterface;

/**
 * Cancels the subject timer, if any, and refreshes before closing the dialog.
 */
class SubjectCancelDialogListener implements DialogInterface.OnClickListener {

	final UiSubject subject;
	SubjectCancelDialogListener(final UiSubject subject)
	{
		this.subject = subject;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		
		if(subject.timer != null)
		{
			subject.timer.cancel();
	        subject.timer = null;
			subject.helper.refresh();
		}
		
		// The dialog closes whether or not a timer was running.
		dialog.dismiss();
	}

}
