/*
 * Acts on the send button according to the current pager page. Page 0 shares a text that names the
 * activity title, page 1 opens the article editor with action 2001 and the story and title, and
 * any later page calls createMember.
 */
package com.qualalio.gongyiguo.ui;

import android.os.Bundle;
import android.view.View;

class ActivityShareClickListener implements View.OnClickListener {

	final UiActivity activity;
	ActivityShareClickListener(final UiActivity u)
	{
		activity = u;
	}
	
	@Override
	public void onClick(View v) {
		
		int position = activity.viewPager.getCurrentItem();
		
		if(position == 0)
		{
			String content = "我刚刚在@暖心园 上参与了一个公益活动["
					+ activity.title + "]，一起参与吧!";
			activity.shareText(activity.title, content);
		}
		else if(position == 1)
		{
			Bundle extras = new Bundle();
			extras.putInt("action", 2001);
			extras.putString("story", activity.storyId);
			extras.putString("title", activity.title);
		    activity.startEditArticle(extras);
		}
		else
		{
			activity.createMember(activity.storyId);
		}
			        
	}

}
