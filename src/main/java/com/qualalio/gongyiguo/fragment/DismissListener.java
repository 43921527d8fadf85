/*
 * Closes whatever dialog it is attached to; UserFragment uses it as the cancel button of the
 * image-source dialog.
 */
package com.qualalio.gongyiguo.fragment;

import android.content.DialogInterface;

class DismissListener implements DialogInterface.OnClickListener {
	final UserFragment outerFragment;

	DismissListener(final UserFragment fragment) {
		outerFragment = fragment;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
