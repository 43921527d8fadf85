/*
 * Feeds the article adapter's screen width and compress size into
 * BitmapFileStore.calculateSampleSize whenever the image cache asks how much to shrink an image
 * file.
 */
package com.qualalio.gongyiguo.adapter;

import cn.trinea.android.common.service.impl.ImageCache;

import com.qualalio.gongyiguo.util.BitmapFileStore;

class ArticleListCompressListener implements ImageCache.CompressListener{
	
	final ArticleListAdapter adapter;
	
	ArticleListCompressListener(ArticleListAdapter a){
		adapter = a;
	}

	@Override
	public int getCompressSize(String imagePath) {		
		return BitmapFileStore.calculateSampleSize(imagePath,adapter.screenWidth,adapter.compressSize );

	}

}
