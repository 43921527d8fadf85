package com.qualalio.gongyiguo.ui;

class SubjectCancelTask implements Runnable {

	final UiSubject subject;
	SubjectCancelTask(final UiSubject subject)
	{
		this.subject = subject;
	}
	
	@Override
    public void run() {
    	// The null check makes repeated runs do nothing after the first cancel.
    	if(subject.timer != null)
    	{
    		subject.timer.cancel();
            subject.timer = null;
    		subject.helper.refresh();
    	}
    }
}
