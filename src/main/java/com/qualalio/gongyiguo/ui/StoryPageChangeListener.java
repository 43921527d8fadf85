/*
 * Relabels the story screen's shared action button as the pager moves: pages 0, 1 and 2 show it as
 * share, publish and donate, and any other page hides it.
 */
package com.qualalio.gongyiguo.ui;

import android.support.v4.view.ViewPager;
import android.util.Log;
import android.widget.Button;

class StoryPageChangeListener extends ViewPager.SimpleOnPageChangeListener {

	StoryPageChangeListener(UiStory story) {
		this.story = story;
	}

	final UiStory story;

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

    
	@Override
	public void onPageSelected(int position) {
		Log.d(UiStory.TAG, "position=" + position);
		if (position == 0) {
			story.sendButton.setVisibility(Button.VISIBLE);
			story.sendButton.setText("分享");
			story.sendButton.setEnabled(true);
		} else if (position == 1) {
			story.sendButton.setVisibility(Button.VISIBLE);
			story.sendButton.setText("发布");
			story.sendButton.setEnabled(true);
		} else if (position == 2) {
			story.sendButton.setVisibility(Button.VISIBLE);
			story.sendButton.setText("捐款");
			// Donating is turned off when status parses above zero, and a null or non-numeric
			// status throws here. With status 0 or below, the button keeps whatever enabled state
			// the previous page left.
			if(Integer.valueOf(story.status)>0){
				story.sendButton.setEnabled(false);
			}
		} else {
			story.sendButton.setVisibility(Button.INVISIBLE);
		}
	}
	
}
