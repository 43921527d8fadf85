/*
 * Starts the image source chosen in the UiEditSubject dialog: item 0 asks for any image content
 * and item 1 starts the camera. Each passes its item index as the request code, so the result
 * handler can tell the two apart; any other index starts nothing.
 */
package com.qualalio.gongyiguo.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

class SubjectImageSourceListener implements DialogInterface.OnClickListener {
	SubjectImageSourceListener(UiEditSubject subject){
		this.subject = subject;
	}
	final UiEditSubject subject;
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent intent;
		switch(which){
		case 0:
			intent = new Intent();  
			intent.setType("image/*");  
			intent.setAction(Intent.ACTION_GET_CONTENT);  
			subject.startActivityForResult(intent, 0); 
			break;
		case 1:
			intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// if SD card exist
			if(UiEditSubject.isSdCardMounted()) {
				// With EXTRA_OUTPUT set, the camera writes the photo to captureImagePath instead
				// of returning a small preview in the result.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri
						.fromFile(new File(UiEditSubject.captureImagePath)));
			}
			subject.startActivityForResult(intent, 1);
			break;
		}	

	}

}
