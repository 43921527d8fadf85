package com.qualalio.gongyiguo.ui;

import android.view.View;

import com.qualalio.qianyan.R;

class ActivityClickListener implements View.OnClickListener {
	ActivityClickListener(UiActivity activity){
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
