/*
 * Builds the donation request from the story id, the current customer's id and the chosen amount,
 * then hands it to UiEditDonate to send.
 */
package com.qualalio.gongyiguo.ui;

import android.view.View;

import java.util.HashMap;

/**
 * Posts the chosen amount for the story as task 1026. Send stays disabled until the reply.
 */
class DonateSendClickListener implements View.OnClickListener {
	DonateSendClickListener(UiEditDonate donate, String storyId){
		this.donate = donate;
		this.storyId = storyId;
	}
	final UiEditDonate donate;
	final String storyId;

	@Override
	public void onClick(View v) {
		// A zero amount shows a toast and sends nothing, and the send button stays enabled.
		if (donate.donateAmount == 0) {
			donate.toast("请先选择捐赠的果粒数");
			return;
		}
		HashMap<String,String> params = new HashMap<String,String>();
		params.put("storyId", storyId);
		params.put("customerId", donate.customer.getId());
		params.put("value", String.valueOf(donate.donateAmount));
		// Disabling the button before the request keeps a second tap from posting the same
		// donation again while the first is still waiting.
		donate.sendButton.setEnabled(false);
		donate.requestServer(1026, "/donate/create", params);
	}

}
