/*
 * Opens UiActivities for the configuration screen's customer, passing its customerId under the key
 * "customer" through UiConfig.openActivity.
 */
package com.qualalio.gongyiguo.ui;

import android.os.Bundle;
import android.view.View;

class ConfigActivitiesClickListener implements View.OnClickListener {

	final UiConfig config;
	ConfigActivitiesClickListener(final UiConfig u)
	{
		config = u;
	}
	
	@Override
	public void onClick(View v) {
        Bundle extras = new Bundle();
        extras.putString("customer", config.customerId);
        config.openActivity(UiActivities.class, extras);
	}

}
