/*
 * Saves the typed work field on the local customer and sends it as key "work" to the customer-edit
 * endpoint under request code 1012.
 */
package com.qualalio.gongyiguo.ui;

import android.view.View;

import java.util.HashMap;

class WorkEditListener implements View.OnClickListener {
	WorkEditListener(UiEditText editText){
		this.editText = editText;
	}
	final UiEditText editText;
	
	@Override
	public void onClick(View v) {
		String val = editText.contentEdit.getText().toString();
		editText.customer.setWork(val);
		HashMap<String,String> args = new HashMap<String,String>();
		args.put("key", "work");
		args.put("val", val);
		// The local value has already changed before this request has any reply.
		editText.requestServer(1012, "/customer/edit", args);
		
	}

}
