/*
 * Answers the image cache's request for a sample size by passing the story adapter's listItemSize
 * and thumbSize to BitmapFileStore.calculateSampleSize.
 */
package com.qualalio.gongyiguo.adapter;

import cn.trinea.android.common.service.impl.ImageCache;

import com.qualalio.gongyiguo.util.BitmapFileStore;

class StoryCompressListener implements ImageCache.CompressListener{
	
	final StoryAdapter adapter;
	
	StoryCompressListener(StoryAdapter a){
		adapter = a;
	}
	@Override
	public int getCompressSize(String imagePath) {		
		return BitmapFileStore.calculateSampleSize(imagePath,adapter.listItemSize,adapter.thumbSize );

	}

}
