/*
 * Handles a back tap on a UiActivity screen: if the activity has its full extras it finishes, and
 * otherwise it forwards to MainActivity.
 */
package com.qualalio.gongyiguo.ui;

import android.view.View;

import com.qualalio.gongyiguo.fragment.MainActivity;

class ActivityBackClickListener implements View.OnClickListener {

	final UiActivity activity;
	ActivityBackClickListener(final UiActivity u)
	{
		activity = u;
	}
	
	@Override
	public void onClick(View v) {
		if(activity.hasFullExtras)
			activity.finish();
		else
			activity.forward(MainActivity.class);
		
	}

}
