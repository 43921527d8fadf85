/*
 * Sends one file and optional text fields as a multipart/form-data POST on a new thread, and
 * reports its start, progress, completion or failure to a FileTransferListener. Callers set the
 * listener on the shared instance, then call uploadFile. The listener set at that call is
 * captured, so a later setListener does not redirect an upload that is already running. send
 * writes each text part, the file part's header, the file bytes and the closing boundary, and
 * reads the whole reply only on status 200. Each callback is posted through a Handler on the main
 * looper, so listeners run in the order the callbacks were posted.
 */
package com.qualalio.gongyiguo.util;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;

/**
 * Multipart upload of one file with text fields, on its own thread. The listener hears of it on
 * the main thread.
 */
public class HttpClient2 {

	/**
	 * Codes passed to onUploadError: 1 for a null path or a file that does not exist, 2 for a
	 * status other than 200 or any exception while sending.
	 */
	public static final int ERROR_NO_FILE = 1;
	public static final int ERROR_SERVER = 2;

	/**
	 * Each part starts with "--" and this boundary, and the body ends with "--", the boundary and
	 * "--", as the Content-Type header announces.
	 */
	private static final String BOUNDARY = "----gongyiguo-upload";
	private static HttpClient2 instance;

	private FileTransferListener listener;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public static synchronized HttpClient2 getInstance() {
		if (instance == null) {
			instance = new HttpClient2();
		}
		return instance;
	}

	public void setListener(FileTransferListener listener) {
		this.listener = listener;
	}

	/**
	 * Sends params as text fields and the file as the part fileKey, under its own file name.
	 */
	public void uploadFile(final String filePath, final String fileKey, final String url,
			final Map params) {
		final FileTransferListener target = listener;
		new Thread(new Runnable() {
			@Override
			public void run() {
				File file = filePath == null ? null : new File(filePath);
				if (file == null || !file.exists()) {
					error(target, ERROR_NO_FILE, "文件不存在");
					return;
				}
				try {
					send(target, file, fileKey, url, params);
				} catch (Exception e) {
					// String.valueOf turns a null exception message into the text "null" instead
					// of passing null to the listener.
					error(target, ERROR_SERVER, String.valueOf(e.getMessage()));
				}
			}
		}).start();
	}

	private void send(final FileTransferListener target, File file, String fileKey, String url,
			Map params) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setDoOutput(true);
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(30000);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
		DataOutputStream out = new DataOutputStream(conn.getOutputStream());
		if (params != null) {
			for (Iterator it = params.entrySet().iterator(); it.hasNext();) {
				Map.Entry entry = (Map.Entry) it.next();
				out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\""
						+ entry.getKey() + "\"\r\n\r\n" + entry.getValue() + "\r\n").getBytes("UTF-8"));
			}
		}
		out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + fileKey
				+ "\"; filename=\"" + file.getName()
				+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
		// file.length() is a long; the cast fits it to onUploadInit's int parameter.
		final int size = (int) file.length();
		post(new Runnable() {
			public void run() {
				if (target != null) target.onUploadInit(size);
			}
		});
		InputStream in = new FileInputStream(file);
		byte[] buffer = new byte[8192];
		int sent = 0;
		// One progress callback is posted per read, carrying the running total; a 20000-byte file
		// read in full buffers reports 8192, 16384, then 20000.
		for (int n; (n = in.read(buffer)) != -1;) {
			out.write(buffer, 0, n);
			sent += n;
			final int progress = sent;
			post(new Runnable() {
				public void run() {
					if (target != null) target.onUploadProcess(progress);
				}
			});
		}
		in.close();
		// The leading CRLF ends the file bytes before the closing boundary.
		out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
		out.flush();
		out.close();
		// getResponseCode waits for the server's status; on anything but 200 the reply body is
		// never read and only onUploadError is called.
		final int code = conn.getResponseCode();
		if (code != HttpURLConnection.HTTP_OK) {
			error(target, ERROR_SERVER, "HTTP " + code);
			return;
		}
		InputStream reply = conn.getInputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// The reply is read in full into memory with the same buffer, then decoded as UTF-8 for
		// onUploadDone.
		for (int n; (n = reply.read(buffer)) != -1;) {
			body.write(buffer, 0, n);
		}
		reply.close();
		final String message = body.toString("UTF-8");
		post(new Runnable() {
			public void run() {
				if (target != null) target.onUploadDone(code, message);
			}
		});
	}

	private void error(final FileTransferListener target, final int code, final String message) {
		post(new Runnable() {
			public void run() {
				if (target != null) target.onUploadError(code, message);
			}
		});
	}

	private void post(Runnable callback) {
		mainHandler.post(callback);
	}
}
