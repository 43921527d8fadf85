/*
 * Saves the typed city: the edit box text is copied into the local customer, then sent to the
 * server as a key/value customer edit under request code 1012.
 */
package com.qualalio.gongyiguo.ui;

import android.view.View;

import java.util.HashMap;

class CityEditListener implements View.OnClickListener {
	CityEditListener(UiEditText editText){
		this.editText = editText;
	}
	final UiEditText editText;
	
	@Override
	public void onClick(View v) {
		String val = editText.contentEdit.getText().toString();
		editText.customer.setCity(val);
		HashMap<String,String> args = new HashMap<String,String>();
		args.put("key", "city");
		args.put("val", val);
		// The local customer already holds the new city before this request has any reply.
		editText.requestServer(1012, "/customer/edit", args);
	}

}
