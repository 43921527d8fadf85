package com.qualalio.gongyiguo.util;

/**
 * The older name of HttpClient2, with its listener as OnUploadListener.
 */
public class UploadUtil extends HttpClient2 {

	private static UploadUtil instance;

	public interface OnUploadListener extends FileTransferListener {
	}

	public static synchronized UploadUtil getInstance() {
		if (instance == null) {
			instance = new UploadUtil();
		}
		return instance;
	}

	public void setOnUploadListener(OnUploadListener listener) {
		setListener(listener);
	}
}
