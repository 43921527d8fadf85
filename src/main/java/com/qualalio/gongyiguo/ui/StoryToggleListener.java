package com.qualalio.gongyiguo.ui;

import android.view.View;

import com.qualalio.gongyiguo.fragment.MainActivity;

class StoryToggleListener implements View.OnClickListener {
	StoryToggleListener(UiStory story){
		this.story = story;
	}
	final UiStory story;
	@Override
	public void onClick(View v) {
        if(story.fromFullIntent) {
        	story.finish();
        } else {
	        story.forward(MainActivity.class);
        }
	}

}
