package com.qualalio.gongyiguo.util;

/**
 * Callbacks of an HttpClient2 upload, run on the main thread. HttpClient2 calls the first name of
 * each step; the listeners name the steps differently, so each name hands on to the next one.
 */
public interface FileTransferListener {

	// the upload starts; size is the file's length in bytes
	default void onUploadInit(int size) {
		onUploadStart(size);
	}

	default void onUploadStart(int size) {
	}

	// bytes sent so far
	default void onUploadProcess(int sent) {
		onUploadProgress(sent);
	}

	default void onUploadProgress(int sent) {
		onDownProcess(sent);
	}

	default void onDownProcess(int sent) {
		onDownloadProgress(sent);
	}

	default void onDownloadProgress(int sent) {
	}

	// the server answered 200; message is its reply
	default void onUploadDone(int code, String message) {
		onUploadFinish(code, message);
	}

	default void onUploadFinish(int code, String message) {
		onUploadComplete(code, message);
	}

	default void onUploadComplete(int code, String message) {
	}

	// the file is missing, or the request failed
	default void onUploadError(int code, String message) {
		onDownError(code, message);
	}

	default void onDownError(int code, String message) {
		onDownloadError(code, message);
	}

	default void onDownloadError(int code, String message) {
	}
}
