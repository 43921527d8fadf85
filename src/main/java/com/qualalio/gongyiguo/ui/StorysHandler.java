/*
 * On message 5, refreshes the image of one list item, whose index comes from the message data
 * under "itemIndex"; failures are printed and shown as a toast.
 */
package com.qualalio.gongyiguo.ui;

import android.os.Message;

import com.qualalio.gongyiguo.base.BaseUi;
import com.qualalio.gongyiguo.base.UiHandler;

class StorysHandler extends UiHandler {
	final UiStorys storys;
	public StorysHandler(UiStorys storys,BaseUi baseUi){
		super(baseUi);
		this.storys = storys;
	}
	
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		try{
			switch(msg.what){
			case 5:
				// A message without "itemIndex" refreshes item 0, because Bundle.getInt returns 0
				// for a missing key.
				storys.adapter.refreshImage(msg.getData().getInt("itemIndex"));
				break;
			}		
			
		}catch(Exception e){
            e.printStackTrace();
            ui.toast(e.getMessage());
		}
	}
}
