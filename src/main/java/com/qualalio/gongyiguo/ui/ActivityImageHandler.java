/*
 * Sets a UiActivity's story image from the ImageLoader cache, keyed by titleImage, when a message
 * with code 5 arrives. The base UiHandler handles every message first, and any exception is
 * printed and passed to ApiClient.logError.
 */
package com.qualalio.gongyiguo.ui;

import android.os.Message;

import com.qualalio.gongyiguo.base.BaseUi;
import com.qualalio.gongyiguo.base.UiHandler;
import com.qualalio.gongyiguo.util.ApiClient;
import com.qualalio.gongyiguo.util.ImageLoader;

class ActivityImageHandler extends UiHandler {

	final UiActivity activity;
	public ActivityImageHandler(UiActivity u, BaseUi ui) {
		super(ui);
		activity = u;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		
		try {
			switch (msg.what) {
			case 5:
				activity.storyImage.setImageBitmap(ImageLoader.getCachedImage(activity.titleImage));
                break;
			}
		}
		catch (Exception e) {
			e.printStackTrace(); 
			ApiClient.logError(e.getMessage());
		}
	}
}
