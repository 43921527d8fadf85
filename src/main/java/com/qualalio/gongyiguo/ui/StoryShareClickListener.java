/*
 * Makes the shared action button act on the current pager page: page 0 shares a text about the
 * story, page 1 opens the article editor with action 2001, and every later page opens the donation
 * editor with action 2004.
 */
package com.qualalio.gongyiguo.ui;

import android.os.Bundle;
import android.view.View;

class StoryShareClickListener implements View.OnClickListener {
	StoryShareClickListener(UiStory story){
		this.story = story;
	}
	final UiStory story;
	@Override
	public void onClick(View v) {
		int position = story.viewPager.getCurrentItem();
		if(position == 0){
			// The story title is placed in brackets inside the share text and is also passed as
			// the share title.
			String myText = "我刚刚在@示例应用 上参与了一个公益活动["+story.title+"]，一起参与吧!http://www.sample-app.example";
			story.shareText(story.title, myText);
		}else if(position == 1) {
			Bundle bundle = new Bundle();
			bundle.putInt("action", 2001);
			bundle.putString("story", story.storyId);
			bundle.putString("title", story.title);
			story.startEditArticle(bundle);
		} else {
			Bundle bundle = new Bundle();
			bundle.putInt("action", 2004);
			bundle.putString("story", story.storyId);
			bundle.putString("title", story.title);
			story.startEditDonate(bundle);			
		}
	}
    
}
