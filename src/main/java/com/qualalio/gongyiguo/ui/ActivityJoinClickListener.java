/*
 * On a tap, calls createMember on the UiActivity with its current storyId.
 */
package com.qualalio.gongyiguo.ui;

import android.view.View;

class ActivityJoinClickListener implements View.OnClickListener {

	final UiActivity activity;
	ActivityJoinClickListener(final UiActivity u)
	{
		activity = u;
	}
	
	@Override
	public void onClick(View v) {
    	
    	activity.createMember(activity.storyId);
	}

}
