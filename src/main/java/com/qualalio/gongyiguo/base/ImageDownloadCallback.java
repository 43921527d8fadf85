/*
 * On an empty result, downloads the image for key and, only when that succeeds, reports type 5
 * with code and key to the screen.
 */
package com.qualalio.gongyiguo.base;

import com.qualalio.gongyiguo.util.ImageLoader;

class ImageDownloadCallback extends RequestCallback {
	final BaseUi ui;
	final String key;
	final int code;

	ImageDownloadCallback(BaseUi baseui, String value, int number) {
		super();
		ui = baseui;
		key = value;
		code = number;
	}

	@Override
	public void onEmpty() {
		if (ImageLoader.downloadImage(ui.getApplicationContext(), key))
			ui.onTaskComplete(5, code, key);
	}
}
