/*
 * Handles the image-source dialog for UiEditStudy the same way as for shows. Item 0 launches a
 * picker for any image type with request code 0, item 1 launches the camera with request code 1,
 * and any other index does nothing.
 */
package com.qualalio.gongyiguo.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

class StudyImageSourceListener implements DialogInterface.OnClickListener {

	final UiEditStudy study;

	StudyImageSourceListener(UiEditStudy study) {
		this.study = study;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		 switch (which) { 
         case 0:
             Intent intent = new Intent();
             intent.setType("image/*");
             intent.setAction(Intent.ACTION_GET_CONTENT);
             study.startActivityForResult(intent, 0);  
             break;
         case 1:
             Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
             // The capture path is attached only when an SD card is mounted; otherwise the camera
             // returns its picture without writing to captureImagePath.
             if (UiEditStudy.isSdCardMounted()) {
            	 cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(UiEditStudy.captureImagePath)));
             }
             study.startActivityForResult(cameraIntent,1);
             break;
         }   
	}
}
