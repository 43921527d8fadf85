/*
 * Opens the user preview screen for one member. On click it starts UiConfig with the PREVIEWUSER
 * action and a String extra "customer" set to this member's id, using the adapter's activity as
 * the context.
 */
package com.qualalio.gongyiguo.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.qualalio.gongyiguo.ui.UiConfig;

class MemberAvatarClickListener implements android.view.View.OnClickListener {

	final MemberListAdapter owner;

	final String customerId;

	MemberAvatarClickListener(MemberListAdapter owner, String customerId) {
		this.owner = owner;
		this.customerId = customerId;
	}

	@Override
	public void onClick(View view) {
		Bundle params = new Bundle();
		params.putString("customer", customerId);
		Intent intent = new Intent(owner.activity, UiConfig.class);
		intent.setAction("com.qualalio.gongyiguo.PREVIEWUSER");
		intent.putExtras(params);
		owner.activity.startActivity(intent);
	}

}
