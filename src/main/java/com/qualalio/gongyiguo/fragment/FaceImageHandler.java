/*
 * Runs TaskResultHandler's routing first, then also handles what 5 by filling the fragment's face
 * view with the cached image stored under faceUrl. Any exception in that step is printed and
 * swallowed.
 */
package com.qualalio.gongyiguo.fragment;

import android.graphics.Bitmap;
import android.os.Message;

import com.qualalio.gongyiguo.util.ImageLoader;

class FaceImageHandler extends TaskResultHandler {
	final UserFragment outerFragment;

	public FaceImageHandler(final UserFragment fragment, BaseFragment baseFragment) {
		super(baseFragment);
		outerFragment = fragment;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		try {
			switch (msg.what) {
			case 5: {
				Bitmap b = ImageLoader.getCachedImage(outerFragment.faceUrl);
				outerFragment.faceView.setImageBitmap(b);
				break;
			}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
