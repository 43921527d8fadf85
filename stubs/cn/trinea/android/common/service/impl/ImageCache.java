package cn.trinea.android.common.service.impl;

import java.io.File;

/*
 * Stand-in for Trinea's android-common ImageCache (no registry serves it), written from the app's
 * callers: the image cache of ImageMemoryCache, decoding at the sample size the CompressListener
 * gives for the downloaded file.
 */
public class ImageCache extends ImageMemoryCache {

	public interface CompressListener {
		int getCompressSize(String imagePath);
	}

	private CompressListener compressListener;

	public void setCompressListener(CompressListener compressListener) {
		this.compressListener = compressListener;
	}

	@Override
	protected int getCompressSize(String imagePath) {
		return compressListener == null ? 1 : compressListener.getCompressSize(imagePath);
	}

	/** The cached file of the image, or null when it has not been loaded. */
	public String getImagePath(String imageUrl) {
		if (imageUrl == null)
			return null;
		File file = fileOf(imageUrl);
		return file.exists() ? file.getPath() : null;
	}
}
