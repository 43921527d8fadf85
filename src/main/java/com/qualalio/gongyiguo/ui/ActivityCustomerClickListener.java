/*
 * On a tap, puts the activity's customerId into a Bundle under the key "customer" and passes it to
 * startPreviewUser.
 */
package com.qualalio.gongyiguo.ui;

import android.os.Bundle;
import android.view.View;

class ActivityCustomerClickListener implements View.OnClickListener {

	final UiActivity activity;
	ActivityCustomerClickListener(final UiActivity u)
	{
		activity = u;
	}
	
	@Override
	public void onClick(View v) {
		Bundle extras = new Bundle();
	    extras.putString("customer", activity.customerId);
	    activity.startPreviewUser(extras);
	}

}
