/*
 * Acts on the item chosen in the image-source dialog: index 0 takes an image from the gallery,
 * index 1 from the camera. imageKind, set by UserFragment.onClick before the dialog opens, decides
 * the gallery crop shape, and each result comes back through the host activity to
 * UserFragment.onActivityResult.
 */
package com.qualalio.gongyiguo.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;
import android.widget.Toast;

/**
 * 1. load image from gallery or camera (3003) 2. crop to intent 3. return from
 * crop; crop to file
 */
class ImageSourceListener implements DialogInterface.OnClickListener {
	final UserFragment outerFragment;

	ImageSourceListener(final UserFragment fragment) {
		outerFragment = fragment;
	}

	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case 0: {
			if (outerFragment.imageKind.equals("face")) {
				outerFragment.pickImageFromGallery();
			} else {
				outerFragment.startGalleryCrop(outerFragment.cropOutputUri);
			}

			break;
		}
		case 1: {
			Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			if (UserFragment.isSdCardMounted()) {
				// The camera writes its photo to cropOutputUri, which the imageCaptureStatus
				// result later hands to startCrop.
				intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, outerFragment.cropOutputUri);
				intentFromCapture.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);

			} else {
				Toast.makeText(outerFragment.getActivity(), "未找到存储卡，无法存储照片！", Toast.LENGTH_LONG).show();
			}
			outerFragment.getActivity().startActivityForResult(intentFromCapture, UserFragment.imageCaptureStatus);

			break;
		}
		}
	}
}
