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
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

    
	@Override
	public void onPageSelected(int pageId) {
		Log.d(UiStory.TAG, "position=" + pageId);
		if (pageId == 0) {
			story.actionButton.setVisibility(Button.VISIBLE);
			story.actionButton.setText("分享");
			story.actionButton.setEnabled(true);
		} else if (pageId == 1) {
			story.actionButton.setVisibility(Button.VISIBLE);
			story.actionButton.setText("发布");
			story.actionButton.setEnabled(true);
		} else if (pageId == 2) {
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
