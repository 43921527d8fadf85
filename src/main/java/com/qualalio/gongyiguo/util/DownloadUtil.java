/*
 * Downloads a URL to a local file on a background thread and reports each stage to one listener
 * through an Android Handler. getInstance creates the single instance, whose constructor builds
 * the Handler that turns messages into listener callbacks, and sendResult packs a stage code, a
 * number and an optional string into those messages. getFile reports an existing file as done at
 * once; otherwise it starts a thread running getRemoteFile, which connects, reports the content
 * length and hands the stream to readAsFile for writing and byte counts. The listener must be set
 * before messages arrive, since every stage code calls it.
 */
package com.qualalio.gongyiguo.util;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;

public class DownloadUtil {


    private static final String TAG = "DownloadUtil";
    //连接超时
    private static final int connectTimeout = 20000;
    /**
     * Single shared instance, created lazily on the first getInstance call.
     */
    private static DownloadUtil downloadUtil;

    private static int requestTime = 0;
    /**
     * Built with the no-argument Handler constructor, so it is bound to the Looper of the thread
     * that first calls getInstance, and all listener callbacks run on that thread.
     */
    private static Handler handler = null;

    //success:1;not exists:2;invalid:3;
    public static final int DOWNLOAD_SUCCESS_CODE = 1;            //下载成功


    public static final int DOWNLOAD_INIT = 0;//初始化
    public static final int DOWNLOAD_PROCESS = 1;//下载中
    public static final int DOWNLOAD_DONE = 2;//下载完成
    public static final int DOWNLOAD_ERROR = 3;//下载出错

    public static final int LOCAL_FILE_NOT_EXISTS_CODE = 2;    //本地不存在
    public static final int DOWNLOAD_SERVER_ERROR_CODE = 3;    //服务器异常/无网络

    private OnDownloadListener onDownloadListener;


    private DownloadUtil() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // arg1 carries the content length for INIT, bytes written so far for PROCESS, the
                // file length for DONE and an error number (1, 2, 3 or 255) for ERROR.
                switch (msg.what) {
                    case DownloadUtil.DOWNLOAD_INIT:
                        onDownloadListener.onDownloadInit(msg.arg1);
                        break;
                    case DownloadUtil.DOWNLOAD_PROCESS:
                        onDownloadListener.onDownloadProcess(msg.arg1);
                        break;
                    case DownloadUtil.DOWNLOAD_DONE:
                        onDownloadListener.onDownloadDone(msg.arg1, msg.getData().getString("msg"));
                        break;
                    case DownloadUtil.DOWNLOAD_ERROR:
                        onDownloadListener.onDownloadError(msg.arg1, msg.getData().getString("msg"));
                        break;
                }
            }
        };
    }


    public static DownloadUtil getInstance() {

        if (downloadUtil == null) {
            downloadUtil = new DownloadUtil();
        }

        return downloadUtil;
    }

    /**
     * The string is stored under the key "msg", which the handler reads back only for DONE and
     * ERROR; INIT and PROCESS pass null.
     */
    private void sendResult(int what, int arg1, String arg2) {
        Message msg = Message.obtain();
        msg.what = what;
        msg.arg1 = arg1;
        Bundle data = new Bundle();
        data.putString("msg", arg2);
        msg.setData(data);
        handler.sendMessage(msg);
    }

    public void setOnDownloadListener(OnDownloadListener onDownloadListener) {
        this.onDownloadListener = onDownloadListener;
    }

    public void getFile(final String url, final String filePath) {

        if (filePath == null && url == null)
            return;
        // A file already at the path counts as downloaded: a 2048-byte file sends DONE with arg1
        // 2048 and the path, with no network access.
        File file = new File(filePath);
        if (file.exists()) {
            sendResult(DownloadUtil.DOWNLOAD_DONE, (int) file.length(), filePath);
        } else {
            Log.i(TAG, "请求的URL=" + url);
            Log.i(TAG, "请求的filePath=" + filePath);
            // The network work runs off the calling thread; its results come back only through the
            // handler.
            new Thread(new Runnable() {
                public void run() {
                    getRemoteFile(url, filePath);
                }
            }).start();


        }
    }

    /**
     * Public and synchronous, so calling it directly blocks the caller until the body is written
     * or fails.
     */
    public void getRemoteFile(final String url, final String filePath) {
        HttpURLConnection conn = null;
        InputStream is = null;

        if (url == null) return;
        try {
            Log.w(TAG, url);
            URL myFileUrl = new URL(url);
            conn = (HttpURLConnection) myFileUrl.openConnection();
            conn.setConnectTimeout(connectTimeout);//the default value zero which means infinity
            conn.setDoInput(true);
            // Asks for an unencoded body so the length sent with INIT describes the same bytes
            // readAsFile counts.
            conn.setRequestProperty("Accept-Encoding", "identity");

            conn.connect();
            // This is -1 when the server sends no length.
            int length = conn.getContentLength();
            is = conn.getInputStream();

            sendResult(DownloadUtil.DOWNLOAD_INIT, length, null);
            readAsFile(is, filePath);
            is.close();
        } catch (UnknownHostException e) {
            sendResult(DownloadUtil.DOWNLOAD_ERROR, 1, "请打开网络!");
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            sendResult(DownloadUtil.DOWNLOAD_ERROR, 2, "文件不存在!");
            e.printStackTrace();
        } catch (IOException e) {
            sendResult(DownloadUtil.DOWNLOAD_ERROR, 3, "网络错误!");
            e.printStackTrace();
        } catch (Exception e) {
            sendResult(DownloadUtil.DOWNLOAD_ERROR, 255, "未知错误!");
            e.printStackTrace();
        } finally {
            // Runs on success and on every caught failure, releasing the connection.
            if (conn != null)
                conn.disconnect();

        }

    }

    public interface OnDownloadListener {

        public void onDownloadInit(int length);

        public void onDownloadProcess(int process);

        public void onDownloadDone(int length, String filepath);

        public void onDownloadError(int what, String msg);

    }


    public void readAsFile(InputStream inSream, String file) throws Exception {
        // Written beside the path and moved onto it only when complete, so a download that fails
        // midway leaves no file at the path. Any existing file at this path is overwritten.
        BufferedOutputStream outStream = new BufferedOutputStream(new FileOutputStream(file + ".part"));
        // One PROCESS message is sent per read: a 3 KB body read in full 1024-byte chunks sends
        // 1024, 2048 and 3072.
        byte[] buffer = new byte[1024];
        int len = -1;
        int length = 0;
        while ((len = inSream.read(buffer)) != -1) {
            outStream.write(buffer, 0, len);
            length += len;
            sendResult(DownloadUtil.DOWNLOAD_PROCESS, length, null);
        }
        outStream.flush();
        outStream.close();
        // Renamed only after the stream is closed, so the final path never holds a partly written
        // file.
        new File(file + ".part").renameTo(new File(file));
        sendResult(DownloadUtil.DOWNLOAD_DONE, length, file);
    }


}
