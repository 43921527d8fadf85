/*
 * Sets the UiBlog's image view from the ImageLoader cache, keyed by blogImageUrl, when a message
 * with code 5 arrives. The base UiHandler handles every message first, and any exception is
 * printed and passed to ApiClient.logError.
 */
package com.qualalio.gongyiguo.ui;

import android.os.Message;

import com.qualalio.gongyiguo.base.BaseUi;
import com.qualalio.gongyiguo.base.UiHandler;
import com.qualalio.gongyiguo.util.ApiClient;
import com.qualalio.gongyiguo.util.ImageLoader;

class BlogImageHandler extends UiHandler {

	final UiBlog blog;
	public BlogImageHandler(UiBlog u, BaseUi ui) {
		super(ui);
		blog = u;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		
		try {
			switch (msg.what) {
			case 5:
				blog.blogImageView.setImageBitmap(ImageLoader.getCachedImage(blog.blogImageUrl));
				break;
            
			}
		}
		catch (Exception e) {
			e.printStackTrace(); 
            ApiClient.logError(e.getMessage());
		}
	}
}
