/*
 * Handles the story screen's back button. It finishes the screen when it was opened with full
 * extras, and otherwise forwards to MainActivity instead.
 */
package com.qualalio.gongyiguo.ui;

import android.view.View;

import com.qualalio.gongyiguo.fragment.MainActivity;

class StoryBackClickListener implements View.OnClickListener {
	StoryBackClickListener(UiStory story){
		this.story = story;
	}
	final UiStory story;
	@Override
	public void onClick(View v) {
        if(story.hasFullExtras) {
        	story.finish();
        } else {
	        story.forward(MainActivity.class);
        }
	}

}
