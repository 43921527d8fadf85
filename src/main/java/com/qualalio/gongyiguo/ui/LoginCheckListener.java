/*
 * Saves the login credentials again each time the checkbox is toggled, whether it is checked or
 * cleared.
 */
package com.qualalio.gongyiguo.ui;

import android.widget.CompoundButton;

class LoginCheckListener implements CompoundButton.OnCheckedChangeListener {
	LoginCheckListener(UiLogin login){
		this.login = login;
	}
	final UiLogin login;
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		login.saveCredentials();
	}

}
