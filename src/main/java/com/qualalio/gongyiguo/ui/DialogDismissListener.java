package com.qualalio.gongyiguo.ui;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnClickListener {
	DialogDismissListener(UiEditSubject subject){
		this.subject = subject;
	}
	final UiEditSubject subject;
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();  
	}

}
