package com.qualalio.gongyiguo.ui;

import android.view.View;

/**
 * Same member creation as the share button's last-page branch.
 */
class ActivityStoryClickListener implements View.OnClickListener {

	final UiActivity activity;
	ActivityStoryClickListener(final UiActivity u)
	{
		activity = u;
	}
	
	@Override
	public void onClick(View v) {
    	
    	activity.createMember(activity.storyId);
	}

}
