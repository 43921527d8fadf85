/*
 * Refreshes the index list when message 5 arrives, after the base handler has processed the
 * message; any failure is printed and shown as a toast.
 */
package com.qualalio.gongyiguo.ui;

import android.os.Message;

import com.qualalio.gongyiguo.base.BaseUi;
import com.qualalio.gongyiguo.base.UiHandler;

class IndexHandler extends UiHandler {
	final UiIndex index;
	public IndexHandler(UiIndex index,BaseUi baseUi){
		super(baseUi);
		this.index = index;
	}
	
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		try{
			switch(msg.what){
			case 5:
				index.adapter.notifyDataSetChanged();
				break;
			}		
			
		}catch(Exception e){
            e.printStackTrace();
            ui.toast(e.getMessage());
		}
	}
}
