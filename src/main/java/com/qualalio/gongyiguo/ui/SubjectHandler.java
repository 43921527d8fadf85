/*
 * Handler tied to a UiSubject whose handleMessage only defers to Handler's default, so messages
 * are otherwise ignored.
 */
package com.qualalio.gongyiguo.ui;

import android.os.Handler;
import android.os.Message;

class SubjectHandler extends Handler {

	final UiSubject subject;
	SubjectHandler(final UiSubject subject)
	{
		this.subject = subject;
	}
	
	@Override
    public void handleMessage(Message msg) {
		super.handleMessage(msg);

	}
	
}
