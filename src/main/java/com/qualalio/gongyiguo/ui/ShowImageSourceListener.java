/*
 * Turns the choice made in an image-source dialog into an activity launch on UiEditShow. Item 0
 * opens a content picker for any image type and item 1 opens the camera. The item index is reused
 * as the request code, so the result handler can tell a picked image (0) from a capture (1).
 */
package com.qualalio.gongyiguo.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

class ShowImageSourceListener implements DialogInterface.OnClickListener {

	final UiEditShow  show;
	
	ShowImageSourceListener(UiEditShow show){
		this.show=show;
	}


	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case 0:
			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			show.startActivityForResult(intent, 0);
			break;
		case 1:
			Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera gets an output Uri only when an SD card is mounted; otherwise nothing is
			// written to CAPTURE_FILE_PATH.
			if (UiEditShow.isSdCardMounted()) {
				cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(UiEditShow.CAPTURE_FILE_PATH)));
			}
			show.startActivityForResult(cameraIntent,1);
			break;
		}
	}
}
