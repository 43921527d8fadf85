/*
 * Message handler bound to a MembersFragment; it passes each message to TaskResultHandler, then
 * only reads its what code.
 */
package com.qualalio.gongyiguo.fragment;

import android.os.Message;

public class MembersHandler extends TaskResultHandler {
	final MembersFragment owner;
	
	public MembersHandler(MembersFragment _owner, BaseFragment fragment) {
		super(fragment);
		
		owner = _owner;
	}
	
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);

		try {
	        int type = msg.what;
		}
	    catch (Exception ex) {
	    	ex.printStackTrace();
	    }
	}
}
