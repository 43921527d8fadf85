/*
 * Minimal authenticated screen that shows the ui_index layout and passes server responses and
 * failures straight to the base class. On the first back press it finishes itself and still hands
 * the key to the superclass.
 */
package com.qualalio.gongyiguo.ui;

import android.os.Bundle;
import android.view.KeyEvent;

import com.qualalio.gongyiguo.base.BaseUiAuth;
import com.qualalio.gongyiguo.base.ResponseParser;
import com.qualalio.qianyan.R;

public class Ui_ extends BaseUiAuth {
	
	@Override
	public void onResponse(int requestId, ResponseParser resp) {
		super.onResponse(requestId, resp);
	}

	@Override
	public void onFailure(int errorType) {
		super.onFailure(errorType);
	}	
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_index);
	}
	
	@Override  
	public boolean onKeyDown(int keyCode, KeyEvent event){  
	    if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) { 
	    	Ui_.this.finish();
	    }  
	    return super.onKeyDown(keyCode, event);  
	}
}
