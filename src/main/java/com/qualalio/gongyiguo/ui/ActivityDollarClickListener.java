/*
 * Opens the UiHtml5Show screen when the button_dollar view is clicked. A click from any other view
 * id does nothing.
 */
package com.qualalio.gongyiguo.ui;

import android.view.View;

import com.qualalio.qianyan.R;

class ActivityDollarClickListener implements View.OnClickListener {
	ActivityDollarClickListener(UiActivity activity){
		this.activity = activity;
	}
	final UiActivity activity;
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.button_dollar:
			activity.openActivity(UiHtml5Show.class);
			break;	
		}
		
	}

}
