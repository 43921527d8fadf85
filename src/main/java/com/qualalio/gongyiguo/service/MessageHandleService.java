/*
 * Android service that owns the chat connection. ConnectionTask (on a background thread) and
 * PongTask (on the handler) read and write its package-private socket, stream, state and timing
 * fields directly. onCreate starts the connection thread and a 20 second pong timer. Later start
 * requests either send a line over the socket or interrupt the thread. State changes are announced
 * with broadcasts carrying action 2012 and the netstate value.
 */
package com.qualalio.gongyiguo.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;

import com.qualalio.gongyiguo.base.BaseApp;
import com.qualalio.gongyiguo.util.ChatServiceHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.Socket;

public class MessageHandleService extends Service {
	String line;
	InputStream inputStream = null;
	BufferedReader reader = null;
	OutputStream outputStream = null;
	PrintWriter writer = null;
	Socket socket = null;
	
    private Thread thread = null;
    boolean running = false;
    /**
     * Time of the last ping or connect. PongTask stops sending pongs after 50 s without one.
     */
    long lastPongTime;
    /**
     * Starts at 1, so the first pass of the connection loop connects.
     */
    int netState = 1;
    
    private Runnable connectionTask = new ConnectionTask(this);
    
    /**
     * Bound to the looper of the thread that creates the service; PongTask is posted here.
     */
    Handler handler = new ServiceHandler(this);
    
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public void login() {
		// The device code is "and_" followed by the Android id. Username and password default to
		// empty strings when none are saved.
		String deviceCode = "and_" + Settings.System.getString(this.getContentResolver(), 
				Settings.System.ANDROID_ID);
		SharedPreferences prefs =  getApplication().getSharedPreferences("gongyiguo", MODE_PRIVATE);
		SharedPreferences.Editor ed = prefs.edit();
		String username = prefs.getString("username", "");
		String password = prefs.getString("password", "");
		ChatServiceHelper.login(getApplication(),username,password,deviceCode);
	}

    public void broadcastMessage(Bundle b) {
		Intent intent = new Intent("com.qualalio.gongyiguo.MESSAGE_RECEIVER");
		intent.putExtras(b);
		sendBroadcast(intent);
	}
	
	public void broadcastNotice(Bundle b) {
		Intent intent = new Intent("com.qualalio.gongyiguo.NOTICE_MESSAGE");
		intent.putExtras(b);
		sendBroadcast(intent);
	}

	@Override
	public void onCreate() {
		Log.d("MessageHandleService", "onCreate");
		lastPongTime = 0;
		// Reports the initial state, 1, before the thread starts.
		Bundle b = new Bundle();
		b.putInt("action", 2012);
		b.putInt("netstate", netState);
		broadcastMessage(b);
		
		thread = new Thread(connectionTask);
    	// running must be true before the thread runs, or ConnectionTask's loop would exit on its
    	// first check.
    	running = true;
    	netState = 1;
    	BaseApp.setState(netState);
		thread.start();
    	writer = null;
	      Log.d("MessageHandleService", "start Runnable");
		      
		      lastPongTime = System.currentTimeMillis();
		      
		      Runnable pongTask = new PongTask(this);
		      // The first pong check runs 20 s after creation, and PongTask re-posts itself every
		      // 20 s after that.
		      handler.postDelayed(pongTask,20000);
	  
	}

	@Override
	public void onDestroy() {
		if(thread!=null){
		  // Clearing running ends the loop at its next check; the interrupt cuts short any sleep
		  // in progress.
		  running = false;
		  thread.interrupt();
		  thread = null;
		}
	}
	
	@Override
	synchronized public void onStart(Intent intent, int startId) {
	    Bundle b;
	    if (intent == null || intent.getExtras() == null) {
	      return ;
	    }
	    
	    b = intent.getExtras();
		// A missing op reads as 0 and matches no case.
		switch (b.getInt("op")) {
		case 1: // send a message
	        // Messages are sent only while connected; otherwise they are dropped with a log line.
	        if (netState != 0) {
	        	Log.d("MessageHandleService", "onStart: Thread not start");
	        } else {
		        try {
					if (writer == null) {
						writer = new PrintWriter(socket.getOutputStream(), true);
					}
				} catch (IOException e) {
					// A broken output stream schedules the 5 second reconnect and interrupts the
					// connection thread.
					netState = 2;
					thread.interrupt();
				}
				if (writer != null) {
					// Newlines become "<BR>" so the message stays one line on the wire; e.g.
					// "a\nb" is sent as "a<BR>b".
					writer.println(b.getString("message").replace("\n", "<BR>"));
					writer.flush();
					
				}
	        }
			break;
		case 2:
			// op 2 interrupts the thread unless the state is 1; op 3 does so unless the state is
			// 0.
			if (netState==1) {
				Log.d("MessageHandleService", "onStart: Network is connected");
			} else {
				Log.d("MessageHandleService", "onStart interrupt the thread ");
				thread.interrupt();
			}
			break;
		case 3:
			if (netState == 0) {
				Log.d("MessageHandleService", "onStart: Network is connected");
			} else {
				Log.d("MessageHandleService", "onStart interrupt the thread ");
				thread.interrupt();
			}
			break;
		}
	}

}
