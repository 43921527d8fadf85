/*
 * Opens the HTML5 ad screen when the dollar button is clicked; clicks from any other view id are
 * ignored.
 */
package com.qualalio.gongyiguo.ui;

import android.view.View;

import com.qualalio.qianyan.R;

class StoryDollarClickListener implements View.OnClickListener {
	StoryDollarClickListener(UiStory story){
		this.story = story;
	}
	final UiStory story;
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_dollar:
			story.openActivity(UiHtml5Show.class);
			break;
		}

	}

}
