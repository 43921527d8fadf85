/*
 * Sends one "ppong" line over a fresh, short-lived socket to the chat address, separate from
 * MessageHandleService's long-lived connection, then closes it. It runs on a thread started by
 * PingReceiver. It releases the receiver's wake lock at the end, whether the send worked or failed
 * with one of the caught I/O errors.
 */
package com.qualalio.gongyiguo.service;

import android.util.Log;

import com.qualalio.gongyiguo.util.ApiHelper;

import java.io.IOException;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.Socket;
import java.net.SocketException;

class PingTask implements Runnable {
    private final PingReceiver receiver;

    PingTask(PingReceiver receiver) { 
      this.receiver = receiver;
    }
	@Override
	public synchronized void run() {
            OutputStream outputStream = null;
            try {
                Log.e("PingReceiver", "action pong");
                if (receiver.pingState == 0) {
                    // A new socket is made each time. connect blocks until it succeeds or throws
                    // ConnectException, which is caught below.
                    receiver.socket = new Socket();
                    receiver.socket.connect(ApiHelper.getChatAddress());
                    if (!receiver.socket.isClosed() && !receiver.socket.isOutputShutdown()) {
                        outputStream = receiver.socket.getOutputStream();
                        // The line ends in "\r\n" so the server can read it as one complete line.
                        String message = "{\"action\":\"ppong\"}\r\n";
                        outputStream.write(message.getBytes());
                        outputStream.flush();
                        outputStream.close();
                    } else {
                        if (receiver.socket.isClosed()) {
                            Log.e("PingReceiver", "mSocket is closed");
                        }
                        if (receiver.socket.isOutputShutdown()) {
                            Log.e("PingReceiver", "mSocket output showdown");
                        }
                    }
                    // On the normal path the socket is closed even when the output check above
                    // failed.
                    receiver.socket.close();

                }
            }
            catch (ConnectException e) {
            	Log.d("PingReceiver", "ConnectException");
                Log.e("PingReceiver", e.toString());
            }
            catch (SocketException e) {            	
                Log.d("PingReceiver", "SocketException");
            }
            catch (IOException e) {
                Log.e("PingReceiver", "PingPong error");
                Log.e("PingReceiver", e.toString());
            }
            Log.e("PingReceiver", "action exit");
            // Reached after the try or any catch, so the wake lock taken in onReceive is released.
            receiver.releaseWakeLock();
            return;
        }
    
}
