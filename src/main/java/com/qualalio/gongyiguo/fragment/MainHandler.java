/*
 * Handles messages for MainActivity after UiHandler has processed them. Message 20 carries a
 * ResponseParser, and a "login" response with any code other than "10000" makes the activity show
 * a toast suggesting login for more features. Any exception raised while handling is printed.
 */
package com.qualalio.gongyiguo.fragment;

import android.os.Message;

import com.qualalio.gongyiguo.base.BaseUi;
import com.qualalio.gongyiguo.base.ResponseParser;
import com.qualalio.gongyiguo.base.UiHandler;

public class MainHandler extends UiHandler {
	final MainActivity activity;
	  
	public MainHandler(MainActivity activity, BaseUi baseActivity) {
		super( baseActivity );
		this.activity = activity;
	}

	/*
	 * @see
	 * android.os.Handler#handleMessage(android.os.Message)
	 */
	@Override
	public void handleMessage(final Message msg) {
		super.handleMessage(msg);
		try {
			switch (msg.what) {
				case 20:
					  ResponseParser response = (ResponseParser)msg.obj;
					  if ( response.getAction().equals("login")){
						  if ( !response.getCode().equals("10000")){
							  this.activity.toast("登陆后可获得更多功能");
							 
						  }
					  }
					  break;
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	 


}
