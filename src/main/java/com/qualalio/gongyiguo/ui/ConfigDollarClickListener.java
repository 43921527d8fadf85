/*
 * Opens UiHtml5Show only when the tapped view is R.id.button_dollar; a tap from any other view id
 * matches no case and does nothing.
 */
package com.qualalio.gongyiguo.ui;

import android.view.View;

import com.qualalio.qianyan.R;

class ConfigDollarClickListener implements View.OnClickListener {

	final UiConfig config;
	ConfigDollarClickListener(final UiConfig u)
	{
		config = u;
	}
	
	@Override
	public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_dollar:
            	config.openActivity(UiHtml5Show.class);
                break;
        }

	}

}
