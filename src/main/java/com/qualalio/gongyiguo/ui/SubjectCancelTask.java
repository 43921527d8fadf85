/*
 * Cancels a running vibration and releases BaseApp's alarm lock; clearing the vibrator reference
 * makes any later run do nothing.
 */
package com.qualalio.gongyiguo.ui;

import com.qualalio.gongyiguo.base.BaseApp;

class SubjectCancelTask implements Runnable {

	final UiSubject subject;
	SubjectCancelTask(final UiSubject subject)
	{
		this.subject = subject;
	}
	
	@Override
    public void run() {
    	if(subject.vibrator != null)
    	{
    		subject.vibrator.cancel();
            subject.vibrator = null;
    		((BaseApp) subject.getApplication()).releaseAlarmLock();
    	}
    }
}
