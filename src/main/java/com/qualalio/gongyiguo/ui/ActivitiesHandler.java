/*
 * Message handler for a UiActivities screen: the base UiHandler processes each message first, then
 * a local switch on msg.what runs.
 */
package com.qualalio.gongyiguo.ui;

import android.os.Message;

import com.qualalio.gongyiguo.base.BaseUi;
import com.qualalio.gongyiguo.base.UiHandler;

class ActivitiesHandler extends UiHandler {

	final UiActivities activities;
	
	public ActivitiesHandler(UiActivities activities, BaseUi baseUi) {
		super(baseUi);
		this.activities = activities;
	}

	@Override 
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		try {
			switch (msg.what) {
			
			}
		} catch (Exception e) {
			// A failure while handling is printed and its message shown as a toast, so it does not
			// escape the looper.
			e.printStackTrace();
			ui.toast(e.getMessage());
		}
	}
}
