/*
 * Passes story screen messages to the base handler only; no message code gets story-specific
 * handling here.
 */
package com.qualalio.gongyiguo.ui;

import android.os.Message;

import com.qualalio.gongyiguo.base.BaseUi;
import com.qualalio.gongyiguo.base.UiHandler;

class StoryHandler extends UiHandler {
	final UiStory story;
	public StoryHandler(UiStory story,BaseUi baseUi){
		super(baseUi);
		this.story = story;
	}
	
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		try{
			int what = msg.what;
		}catch(Exception e){
            e.printStackTrace();
            ui.toast(e.getMessage());
		}
	}
}
