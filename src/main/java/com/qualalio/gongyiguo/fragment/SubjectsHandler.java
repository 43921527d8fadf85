/*
 * Binds a SubjectsFragment to TaskResultHandler, which handles each message first. handleMessage
 * here only reads the message code afterwards and prints any exception.
 */
package com.qualalio.gongyiguo.fragment;

import android.os.Message;

public class SubjectsHandler extends TaskResultHandler {
	/**
	 * The fragment.
	 */
	final SubjectsFragment fragment;
	  
	public SubjectsHandler(SubjectsFragment fragment, BaseFragment baseFragment) {
		super( baseFragment );
		this.fragment = fragment;
	}

	/*
	 * @see
	 * android.os.Handler#handleMessage(android.os.Message)
	 */
	@Override
	public void handleMessage(final Message msg) {
		super.handleMessage(msg);
		try {
			int what = msg.what;
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	 


}
