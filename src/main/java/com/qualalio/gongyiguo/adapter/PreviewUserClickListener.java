/*
 * Opens the user preview screen from a DonateListAdapter row. On click it starts UiConfig with the
 * PREVIEWUSER action and a String extra "customer" set to the captured customer id, using the
 * owner's context.
 */
package com.qualalio.gongyiguo.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.qualalio.gongyiguo.ui.UiConfig;

class PreviewUserClickListener implements android.view.View.OnClickListener {

	final DonateListAdapter owner;

	final String customerId;
	
	PreviewUserClickListener(DonateListAdapter owner, String customerId) {
		this.owner = owner;
		this.customerId = customerId;
	}
	
	@Override
	public void onClick(View view) {
    	Bundle params = new Bundle();
    	params.putString("customer", this.customerId);
    	Intent intent = new Intent(owner.context, UiConfig.class);
    	intent.setAction("com.qualalio.gongyiguo.PREVIEWUSER");
    	intent.putExtras(params);
		owner.context.startActivity(intent);
	}
	
}
