package com.qualalio.gongyiguo.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.qualalio.gongyiguo.ui.UiSubject;

/**
 * Receives the daily reminders that UiSetSubject schedules and brings up the subject page, which
 * rings with the reminder text given as "alarm".
 */
public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle extras = intent.getExtras();
		Bundle b = new Bundle();
		b.putString("subject", extras.getString("subjectId"));
		b.putString("alarm", extras.getString("subjectTitle") + "\n" + extras.getString("message"));
		Intent subject = new Intent(context, UiSubject.class);
		subject.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		subject.putExtras(b);
		context.startActivity(subject);
	}
}
