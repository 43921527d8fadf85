/*
 * Starts the donation editor for this story, passing action 2004 with the story id and title, the
 * same bundle StoryShareClickListener sends from its donate page.
 */
package com.qualalio.gongyiguo.ui;

import android.os.Bundle;
import android.view.View;

class StoryRewardClickListener implements View.OnClickListener {
	StoryRewardClickListener(UiStory story){
		this.story = story;
	}
	final UiStory story;
	@Override
	public void onClick(View v) {
    	Bundle bundle = new Bundle();
    	bundle.putInt("action", 2004);
    	bundle.putString("story", story.storyId);
    	bundle.putString("title", story.title);
		story.startEditDonate(bundle);
	}
    
}
