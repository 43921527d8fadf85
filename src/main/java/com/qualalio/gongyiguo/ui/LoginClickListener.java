/*
 * Handles the login submit button: with both name and password filled, it saves the credentials
 * and then logs in; otherwise it asks for both.
 */
package com.qualalio.gongyiguo.ui;

import android.view.View;

import com.qualalio.qianyan.R;

class LoginClickListener implements View.OnClickListener {
	LoginClickListener(UiLogin login){
		this.login = login;
	}
	final UiLogin login;
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.app_login_btn_submit:
			if (login.nameEdit.getText().length() != 0
					&& login.passEdit.getText().length() != 0) {
				login.saveCredentials();
				login.submitLogin();
			} else {
				login.toast("输入用户名和密码");
			}
			break;
		}
		
	}

}
