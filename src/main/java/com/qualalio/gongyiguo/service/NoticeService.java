/*
 * Polls for notices in the background and shows each one as a system notification. onCreate
 * prepares the "notice" channel, a single-thread executor and the "gongyiguo" preferences. Each
 * onStart submits a NoticePollTask, which calls the inherited request method every minute. Results
 * arrive in onNoticeReceived. It may save the notice id for the next poll, then builds a
 * notification whose tap opens a screen chosen by the notice type.
 */
package com.qualalio.gongyiguo.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.qualalio.gongyiguo.base.BaseService;
import com.qualalio.gongyiguo.base.ResponseParser;
import com.qualalio.gongyiguo.fragment.MainActivity;
import com.qualalio.gongyiguo.model.Notice;
import com.qualalio.gongyiguo.ui.UiActivity;
import com.qualalio.gongyiguo.ui.UiHtml5Show;
import com.qualalio.gongyiguo.ui.UiStory;
import com.qualalio.qianyan.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NoticeService extends BaseService{
	private static final String TAG_NAME = NoticeService.class.getName();
	private NotificationManager notificationManager;
	/**
	 * Read by NoticePollTask's loop; onDestroy clears it to end polling.
	 */
	boolean running = true;
	/**
	 * Shared with NoticePollTask, which reads "noticeid" from it.
	 */
	SharedPreferences prefs;
	private ExecutorService executor;
	
	
	private void showNotification(Notice notice) {
		try {
			Notification n = new Notification();
			
			n.flags |= Notification.FLAG_SHOW_LIGHTS;
			n.flags |= Notification.FLAG_AUTO_CANCEL;
			n.defaults = Notification.DEFAULT_ALL;

			n.icon = R.drawable.icon;
			n.when = System.currentTimeMillis();

			Bundle b = new Bundle();
			// Types 0, 1 and 2 open UiHtml5Show, UiStory and UiActivity; any other number opens
			// MainActivity. A non-numeric type throws and is caught below, so nothing is shown.
			int type = Integer.valueOf(notice.getType());
			Intent intent = null;
        	if (type == 0) {
        		b.putString("adId", notice.getAdId());
        		intent = new Intent(getApplicationContext(), UiHtml5Show.class);
        		intent.putExtras(b);
			}else if(type == 1) {
				b.putString("storyId", notice.getAdId());
        		intent = new Intent(getApplicationContext(), UiStory.class);
        		intent.putExtras(b);
			}else if(type == 2) {
				b.putString("storyId", notice.getAdId());
        		intent = new Intent(getApplicationContext(), UiActivity.class);
        		intent.putExtras(b);
			}else{
				b.putString("storyId", notice.getAdId());
        		intent = new Intent(getApplicationContext(), MainActivity.class);
        		intent.putExtras(b);
			}
        	
        	// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
        	// extras with the latest notice's. FLAG_IMMUTABLE declares it unchangeable by the
        	// receiving side.
        	PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        	// recoverBuilder starts from the flags, defaults, icon and time set above, then adds
        	// the text, the tap action and the channel created in onCreate.
        	n = Notification.Builder.recoverBuilder(this, n).setContentTitle("公益果").setContentText(notice.getMessage())
        			.setContentIntent(pIntent).setChannelId("notice").build();

			// The fixed id 1000 makes each new notice replace the previous one.
			notificationManager.notify(1000, n);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void startPolling() {
		// With one worker thread, a later task waits until the running one ends, so repeated
		// starts never poll in parallel.
		executor.execute(new NoticePollTask(this));
	}
	
	@Override
	public void onNoticeReceived(int action, ResponseParser parser) {
		try {
			Notice notice = (Notice)parser.getModel("Notice");
			int status = Integer.valueOf(notice.getStatus());
			// Only status 127 advances the stored "noticeid", but every parsed notice is still
			// shown.
			if (127 == status) {
				SharedPreferences.Editor ed = prefs.edit();
				ed.putInt("noticeid", Integer.valueOf(notice.getId()));
				ed.commit();
			}
			showNotification(notice);
		}catch (Exception e) {
			
		}
		
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return super.onBind(intent);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.d("NoticeService", "onCreate");
		notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);		
		notificationManager.createNotificationChannel(new NotificationChannel("notice", "公益果", NotificationManager.IMPORTANCE_DEFAULT));
		executor = Executors.newSingleThreadExecutor();	
		prefs = getSharedPreferences("gongyiguo", MODE_PRIVATE);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// running is cleared before shutdownNow interrupts the sleep, so the woken loop sees false
		// and stops.
		running = false;
		executor.shutdownNow();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		Log.d("NoticeService", "onCreate");
		startPolling();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d("NoticeService", "onCreate");
        // START_STICKY is passed as the flags argument to the base class, which decides the
        // returned value.
        return super.onStartCommand(intent, Service.START_STICKY, startId);
	}
	
}
