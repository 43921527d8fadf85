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
			story.actionButton.setVisibility(Button.VISIBLE);
			story.actionButton.setText("分享");
			story.actionButton.setEnabled(true);
		} else if (position == 1) {
			story.actionButton.setVisibility(Button.VISIBLE);
			story.actionButton.setText("发布");
			story.actionButton.setEnabled(true);
		} else if (position == 2) {
			story.actionButton.setVisibility(Button.VISIBLE);
			story.actionButton.setText("捐款");
			if(Integer.valueOf(story.status)>0){
				story.actionButton.setEnabled(false);
			}
		} else {
			story.actionButton.setVisibility(Button.INVISIBLE);
		}
	}
	
}
