/*
 * Opens a profile preview of the story's customer, passing the story's customer id in a bundle
 * under the key "customer".
 */
package com.qualalio.gongyiguo.ui;

import android.os.Bundle;
import android.view.View;

class StoryCustomerClickListener implements View.OnClickListener {
	StoryCustomerClickListener(UiStory story){
		this.story = story;
	}
	final UiStory story;
	@Override
	public void onClick(View v) {
		Bundle bundle = new Bundle();
		bundle.putString("customer",story.customerId);
		story.startPreviewUser(bundle);
	}
    
}
