/*
 * Listener the shared image cache calls during loads: only a successful load touches a view, a
 * failure is logged under the image_cache tag without applying the default bitmap, and the other
 * callbacks do nothing.
 */
package com.qualalio.gongyiguo.base;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import cn.trinea.android.common.entity.FailedReason;
import cn.trinea.android.common.service.impl.ImageMemoryCache;

class ImageLoadCallback implements ImageMemoryCache.OnImageCallbackListener {

	final BaseApp app;
	
	ImageLoadCallback(BaseApp base) {
		app = base;
	}
	
	@Override
	public void onPreGet(String imagePath, View view) {
		
	}

	@Override
	public void onGetSuccess(String imagePath, Bitmap loadedImage,
			View view, boolean isInCache) {
		// The view is cast to ImageView and its tag to String, so any other view or tag type
		// throws ClassCastException here.
		if(view != null) {
			if(loadedImage != null) {
				ImageView iv = (ImageView)view;
				String tag = (String) iv.getTag();
				// 只有view仍对应该图片地址时才设置图片
				if(tag != null && tag.equals(imagePath)) {
					iv.setImageBitmap(loadedImage);
				}
			}
		}
	}

	@Override
	public void onGetFailed(String imagePath, Bitmap defaultBitmap,
			View view, FailedReason failedReason) {
		Log.e("image_cache", new StringBuilder(128).append("get image ").append(imagePath).append(" error").toString());
	}

	@Override
	public void onGetNotInCache(String imagePath, View imageView) {
	}
 
}
