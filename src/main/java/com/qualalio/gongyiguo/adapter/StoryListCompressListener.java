/*
 * Gives the image cache a sample size for each URL from the adapter's listItemSize and thumbSize,
 * read fresh on every call.
 */
package com.qualalio.gongyiguo.adapter;

import cn.trinea.android.common.service.impl.ImageCache;

import com.qualalio.gongyiguo.util.BitmapFileStore;

class StoryListCompressListener implements ImageCache.CompressListener {
	final StoryListAdapter adapter;
	StoryListCompressListener(StoryListAdapter adapter){
		this.adapter = adapter;
	}
	
	@Override
	public int getCompressSize(String url) {
		 return BitmapFileStore.calculateSampleSize(url, adapter.listItemSize, adapter.thumbSize);
	}
}
