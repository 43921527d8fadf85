/*
 * On each broadcast it takes a partial wake lock and runs a PingTask on a new thread, which
 * releases the lock when it finishes.
 */
package com.qualalio.gongyiguo.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.Log;

import java.net.Socket;

public class PingReceiver extends BroadcastReceiver {
    Socket socket;
    /**
     * PingTask only sends while this is 0.
     */
    int pingState = 0;
    
	private PowerManager.WakeLock wakeLock = null;
	
	public void releaseWakeLock() {
	    if (wakeLock != null) {
	        Log.d("PingReceiver", "wakelock release()");
	        wakeLock.release();
	        wakeLock = null;
	    }
	}

	public void acquireWakeLock(Context context) {
	    // A lock already held is not taken again, so overlapping broadcasts share one lock until
	    // the first PingTask to finish releases it.
	    if (wakeLock == null) {
	        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
	        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "MessageHandleService");
	        if (wakeLock != null) {
	            Log.d("PingReceiver", "wakelock acquire()");
	            wakeLock.acquire();
	        }
	    }
	}
	
    @Override
    public void onReceive(Context context, Intent intent) {
    	acquireWakeLock(context);
    	Runnable task = new PingTask(this);
        new Thread(task).start();
    }
}
