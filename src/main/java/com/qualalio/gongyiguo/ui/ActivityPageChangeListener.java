/*
 * Keeps the UiActivity's send button in step with the selected ViewPager page. Page 0 shows it
 * with the share label, page 1 shows it with the publish label, and any other page makes it
 * INVISIBLE, which keeps its space in the layout. Scroll callbacks are ignored.
 */
package com.qualalio.gongyiguo.ui;

import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;

class ActivityPageChangeListener extends ViewPager.SimpleOnPageChangeListener {
	
	final UiActivity activity;
	ActivityPageChangeListener(final UiActivity u)
	{
		activity = u;
	}
	
	@Override  
    public void onPageSelected(int position) {
        Log.d(UiActivity.TAG, "position=" + position);
        if(position == 0)
        {
	        activity.sendButton.setVisibility(View.VISIBLE);
	    	activity.sendButton.setText("分享");
        }
        else if(position == 1)
        {
        	activity.sendButton.setVisibility(View.VISIBLE);
	    	activity.sendButton.setText("发布");
        }
        else
        	activity.sendButton.setVisibility(View.INVISIBLE);
        	
    }

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	
	}
	
	@Override
	public void onPageScrollStateChanged(int state) {
	
	}
	
}
