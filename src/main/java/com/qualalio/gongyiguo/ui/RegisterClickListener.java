/*
 * Handles the register button by checking that phone number, password and name are all non-empty
 * before registering; otherwise it shows a toast naming the three fields.
 */
package com.qualalio.gongyiguo.ui;

import android.view.View;

import com.qualalio.qianyan.R;

class RegisterClickListener implements View.OnClickListener {
	RegisterClickListener(UiRegister register){
		this.register = register;
	}
	final UiRegister register;
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.app_login_btn_register:
			// This runs before the check, so it is called even when registration is refused.
			register.rememberLogin();
			if ((register.nameInput.getText().length() == 0)
					|| (register.passInput.getText().length() == 0) || (register.longNameInput.getText().length() == 0)) {
				register.toast("手机号、密码或名称不能为空");
			} else {
				register.register();
			}	
			break;
		}

	}

}
