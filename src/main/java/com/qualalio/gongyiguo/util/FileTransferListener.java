package com.qualalio.gongyiguo.util;

/**
 * Callbacks of an HttpClient2 upload, run on the main thread.
 */
public interface FileTransferListener {

	// the upload starts; size is the file's length in bytes
	void onUploadInit(int size);

	// bytes sent so far
	void onUploadProcess(int sent);

	// the server answered 200; message is its reply
	void onUploadDone(int code, String message);

	// the file is missing, or the request failed
	void onUploadError(int code, String message);
}
