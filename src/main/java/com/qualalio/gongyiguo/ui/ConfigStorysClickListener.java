/*
 * Opens UiStorys for the configuration screen's customer, passing its customerId under the key
 * "customer" through UiConfig.openActivity.
 */
package com.qualalio.gongyiguo.ui;

import android.os.Bundle;
import android.view.View;

class ConfigStorysClickListener implements View.OnClickListener {

	final UiConfig config;
	ConfigStorysClickListener(final UiConfig u)
	{
		config = u;
	}
	
	@Override
	public void onClick(View v) {
        Bundle extras = new Bundle();
        extras.putString("customer", config.customerId);
        config.openActivity(UiStorys.class, extras);
	}

}
