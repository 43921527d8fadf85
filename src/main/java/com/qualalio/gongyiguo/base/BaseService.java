package com.qualalio.gongyiguo.base;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import java.util.HashMap;

/**
 * Base of the background services: request runs RequestTask on its own thread, and the reply comes
 * back on that thread to onNoticeReceived.
 */
public class BaseService extends Service {

	public static void startService(Context context, Class<?> service) {
		context.startService(new Intent(context, service));
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public void request(int taskId, String url, HashMap params) {
		new Thread(new RequestTask(this, url, params, taskId)).start();
	}

	public void onNoticeReceived(int taskId, ResponseParser parser) {
	}
}
