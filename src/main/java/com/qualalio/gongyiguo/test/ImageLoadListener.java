/*
 * Callbacks for the ImageMemoryCache that fill ImageViews. A failed load is logged under
 * "image_cache", and a cache miss shows the R.drawable.icon placeholder. A successful load sets
 * the bitmap and sets the view's height so the bitmap keeps its aspect ratio at the view's width.
 */
package com.qualalio.gongyiguo.test;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.trinea.android.common.entity.FailedReason;
import cn.trinea.android.common.service.impl.ImageMemoryCache;

import com.qualalio.gongyiguo.list.RecordList;
import com.qualalio.qianyan.R;

final class ImageLoadListener implements ImageMemoryCache.OnImageCallbackListener{
	@Override
	public void onGetFailed(String url, Bitmap loadedImage, View view,
			FailedReason failedReason) {
		Log.e("image_cache", new StringBuilder(128)
				.append("get image ").append(url)
				.append(" error, failed type is: ")
				.append(failedReason.getFailedType())
				.append(", failed reason is: ")
				.append(failedReason.getCause().getMessage()).toString());
	}

	@Override
	public void onGetNotInCache(String url, View view) {
		if (view != null && view instanceof ImageView) {
			((ImageView) view)
					.setImageResource(R.drawable.icon);
		}
	}

	@Override
	public void onGetSuccess(String url, Bitmap loadedImage, View view,
			boolean isInCache) {
		if (view != null && loadedImage != null) {
			ImageView imageView = (ImageView) view;
			imageView.setImageBitmap(loadedImage);
			if (!isInCache) {
				// Only images not served from the cache get the RecordList animation (argument
				// 2000); cached ones show at once.
				imageView.startAnimation(RecordList.getInAlphaAnimation(2000L));
			}
			// The cast requires the ImageView's parent to be a RelativeLayout; with any other
			// parent a ClassCastException is thrown.
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)imageView.getLayoutParams();
			int layoutWidth = layoutParams.width;
			int imageWidth = loadedImage.getWidth();
			int imageHeight = loadedImage.getHeight();
			// Height follows the bitmap's aspect ratio using integer division: a width of 300 and
			// a 600x400 bitmap give 300*400/600 = 200.
			layoutParams.height = layoutWidth * imageHeight / imageWidth;
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			
		}
	}

	@Override
	public void onPreGet(String url, View view) {

	}
	
}
