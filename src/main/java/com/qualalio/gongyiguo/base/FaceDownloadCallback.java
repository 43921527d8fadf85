/*
 * When a request ends without a result, downloads the image named by key and then signals the
 * screen through sendEmptyMessage.
 */
package com.qualalio.gongyiguo.base;

import com.qualalio.gongyiguo.util.ImageLoader;

class FaceDownloadCallback extends RequestCallback {
	final BaseUi ui;
	final String key;

	FaceDownloadCallback(BaseUi baseui, String value) {
		super();
		ui = baseui;
		key = value;
	}

	@Override
	public void onEmpty() {
		ImageLoader.downloadImage(ui.getContext(), key);
		ui.sendEmptyMessage(5);
	}
}
