/*
 * Lets the user set up to three daily reminders for one subject, named by the subjectId and
 * subjectTitle extras. Each slot is an AlertViewHolder whose label is the subject id plus "01",
 * "02" or "03". That label keys the on/off flag and the "_time" and "_text" entries in the
 * "gongyiguo" preferences, and, parsed as an int, it is also the PendingIntent request code.
 * onCreate binds the views and restores each slot, and onClick reads the button tag to call
 * setAlert or cancelAlert. Those write preferences, schedule or cancel an AlarmManager broadcast
 * to AlarmReceiver, and switch the slot between locked and editable.
 */
package com.qualalio.gongyiguo.ui;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.format.Time;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.qualalio.gongyiguo.base.BaseUiAuth;
import com.qualalio.gongyiguo.base.ResponseParser;
import com.qualalio.gongyiguo.service.AlarmReceiver;
import com.qualalio.gongyiguo.util.TimeUtil;
import com.qualalio.qianyan.R;

import java.util.Calendar;

public class UiSetSubject extends BaseUiAuth implements View.OnClickListener {

	private String subjectId, subjectTitle;
	private EditText noticeInput;
	private Button noticeButton;
	private Typeface iconTypeface;

	/**
	 * Built only when both extras are present; otherwise they stay null and no alert button gets a
	 * listener.
	 */
	private AlertViewHolder firstAlert, secondAlert, thirdAlert;

	/**
	 * Time checks: "07:30" and "23:59" pass, while "24:00", "19:60" and "7:30" fail. A valid time
	 * with empty text is refused as well. Preferences are committed before the alarm is scheduled.
	 * The slot is then locked: its fields are disabled and gold, the clock icon is shown, and the
	 * tag becomes "cancel" so the next click cancels.
	 */
	private void setAlert(AlertViewHolder viewHolder) {
		String hourMinuteString = viewHolder.timeEdit.getText().toString();
		boolean timeFormatError = true;
		// valid only as HH:MM with hour 00-23 and minute 00-59
		if (hourMinuteString.matches("\\d{2}:\\d{2}")
				&& (hourMinuteString.matches("[0-1]\\d{1}:[0-5]\\d{1}")
						|| hourMinuteString.matches("[2][0-3]:[0-5]\\d{1}")))
			timeFormatError = false;

		if (timeFormatError)
			toast("时间格式不正确");
		else if (viewHolder.textEdit.getText().toString().length() <= 0)
			toast("提示说明为空");
		else {
			SharedPreferences preferences = getApplication()
					.getSharedPreferences("gongyiguo", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			Log.d("UiSetSubject", "set alert " + viewHolder.label);
			// write alert parameters to local file
			editor.putBoolean(viewHolder.label, true);
			editor.putString(viewHolder.label + "_time",
					viewHolder.timeEdit.getText().toString());
			editor.putString(viewHolder.label + "_text",
					viewHolder.textEdit.getText().toString());
			editor.commit();
			scheduleAlarm(viewHolder);

			viewHolder.textView.setVisibility(View.VISIBLE);
			viewHolder.button.setText("取消");
			viewHolder.button.setTag("cancel");
			viewHolder.timeEdit.setEnabled(false);
			viewHolder.textEdit.setEnabled(false);
			viewHolder.timeEdit.setTextColor(getResources().getColor(
					R.color.golden));
			viewHolder.textEdit.setTextColor(getResources().getColor(
					R.color.golden));
		}
	}

	/**
	 * Turns the slot off but keeps its time and text in preferences, so restoreAlert later refills
	 * the fields as editable. The tag becomes "set" for the next click.
	 */
	private void cancelAlert(AlertViewHolder viewHolder) {
		SharedPreferences preferences = getApplication()
				.getSharedPreferences("gongyiguo", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		Log.d("UiSetSubject", "cancel alert " + viewHolder.label);
		// write alert parameters to local file
		editor.putBoolean(viewHolder.label, false);
		editor.putString(viewHolder.label + "_time",
				viewHolder.timeEdit.getText().toString());
		editor.putString(viewHolder.label + "_text",
				viewHolder.textEdit.getText().toString());
		editor.commit();
		unscheduleAlarm(viewHolder);

		viewHolder.textView.setVisibility(View.INVISIBLE);
		viewHolder.button.setText("开启");
		viewHolder.button.setTag("set");
		viewHolder.timeEdit.setEnabled(true);
		viewHolder.textEdit.setEnabled(true);
	}

	/**
	 * Fires a daily repeating RTC_WAKEUP broadcast at the entered time, carrying the subject id,
	 * title and message. If that time has already passed today it starts tomorrow: at 10:00, a
	 * time of 08:30 first fires at 08:30 the next day, while 22:15 fires tonight. If TimeUtil
	 * cannot parse the time, nothing is scheduled.
	 */
	private void scheduleAlarm(AlertViewHolder viewHolder) {
		String timeOfDay = viewHolder.timeEdit.getText().toString();

		Intent intent = new Intent(this, AlarmReceiver.class);
		Bundle extras = new Bundle();
		extras.putString("subjectId", subjectId);
		extras.putString("subjectTitle", subjectTitle);
		extras.putString("message", viewHolder.textEdit.getText().toString());
		intent.putExtras(extras);

		AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		Time hourMinute = TimeUtil.parseHourMinute(timeOfDay);
		Calendar calendar = Calendar.getInstance();
		if (hourMinute != null) {
			// Set the alarm to start at hourMinute.hour:hourMinute.minute
			calendar.set(Calendar.HOUR_OF_DAY, hourMinute.hour);
			calendar.set(Calendar.MINUTE, hourMinute.minute);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			if (calendar.before(Calendar.getInstance()))
				calendar.add(Calendar.DATE, 1);

			// FLAG_CANCEL_CURRENT replaces any earlier pending intent for the same slot, so
			// setting a slot again leaves a single alarm. The label must parse as an int; for
			// example, subject "12", slot two gives request code 1202. Recent Android versions
			// require a mutability flag such as FLAG_IMMUTABLE.
			PendingIntent pi = PendingIntent.getBroadcast(this, Integer.valueOf(viewHolder.label),
					intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
					AlarmManager.INTERVAL_DAY, pi);
		}
	}

	/**
	 * Cancels the slot's alarm by rebuilding a PendingIntent with the same receiver class and
	 * request code. AlarmManager matches on those and ignores extras, so these extras need not
	 * equal the scheduled ones. The time is parsed only to decide whether to cancel; an
	 * unparseable time skips the cancel.
	 */
	private void unscheduleAlarm(AlertViewHolder viewHolder) {
		String timeOfDay = viewHolder.timeEdit.getText().toString();

		Intent intent = new Intent(this, AlarmReceiver.class);
		Bundle extras = new Bundle();
		extras.putString("subjectId", "10");
		extras.putString("subjectTitle", "subjectTitle");
		intent.putExtras(extras);

		AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		Time hourMinute = TimeUtil.parseHourMinute(timeOfDay);
		Calendar calendar = Calendar.getInstance();
		if (hourMinute != null) {
			// Set the alarm to start at hourMinute.hour:hourMinute.minute
			calendar.set(Calendar.HOUR_OF_DAY, hourMinute.hour);
			calendar.set(Calendar.MINUTE, hourMinute.minute);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);

			PendingIntent pi = PendingIntent.getBroadcast(this, Integer.valueOf(viewHolder.label),
					intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			alarmManager.cancel(pi);
		}
	}

	/**
	 * Any server reply closes the screen.
	 */
	@Override
	public void onResponse(int reqId, ResponseParser res) {
		super.onResponse(reqId, res);
		finish();
	}

	/**
	 * Rebuilds one slot from preferences. When its flag is true, the saved time and text are shown
	 * locked in gold with the icon visible and the tag "cancel". Otherwise the saved values, or
	 * empty strings if there are none, are editable with the tag "set".
	 */
	public void restoreAlert(AlertViewHolder viewHolder) {
		SharedPreferences preferences = getApplication()
				.getSharedPreferences("gongyiguo", Context.MODE_PRIVATE);

		if (preferences.getBoolean(viewHolder.label, false)) {
			viewHolder.textView.setVisibility(View.VISIBLE);
			viewHolder.button.setText("取消");
			viewHolder.button.setTag("cancel");
			viewHolder.timeEdit.setText(preferences.getString(viewHolder.label
					+ "_time", ""));
			viewHolder.textEdit.setText(preferences.getString(viewHolder.label
					+ "_text", ""));
			viewHolder.timeEdit.setEnabled(false);
			viewHolder.textEdit.setEnabled(false);
			viewHolder.timeEdit.setTextColor(getResources().getColor(
					R.color.golden));
			viewHolder.textEdit.setTextColor(getResources().getColor(
					R.color.golden));
		} else {
			viewHolder.textView.setVisibility(View.INVISIBLE);
			viewHolder.button.setText("开启");
			viewHolder.button.setTag("set");
			viewHolder.timeEdit.setText(preferences.getString(viewHolder.label
					+ "_time", ""));
			viewHolder.textEdit.setText(preferences.getString(viewHolder.label
					+ "_text", ""));
			viewHolder.timeEdit.setEnabled(true);
			viewHolder.textEdit.setEnabled(true);
		}
	}

	@Override
	public void onNetworkError(int reqId) {
		super.onNetworkError(reqId);
		toast("网络错误");
	}

	/**
	 * The tag, set by setAlert, cancelAlert or restoreAlert, decides whether a click turns that
	 * slot on or off.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_alert:
			if (v.getTag().equals("set"))
				setAlert(firstAlert);
			else
				cancelAlert(firstAlert);
			break;
		case R.id.button_alert2:
			if (v.getTag().equals("set"))
				setAlert(secondAlert);
			else
				cancelAlert(secondAlert);
			break;
		case R.id.button_alert3:
			if (v.getTag().equals("set"))
				setAlert(thirdAlert);
			else
				cancelAlert(thirdAlert);
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_set_subject);
		setTitle(R.string.set_subject);

		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);

		iconTypeface = Typeface.createFromAsset(getAssets(),
				"fontawesome-webfont.ttf");

		Bundle bundle = getIntent().getExtras();
		this.subjectId = bundle.getString("subjectId");
		this.subjectTitle = bundle.getString("subjectTitle");
		// Without both extras the slots are never built, so only the error toast appears.
		if (subjectId == null || subjectTitle == null) {
			toast("参数错误");
		} else {
			// Labels such as "1201", "1202" and "1203" for subject "12".
			firstAlert = new AlertViewHolder(this, subjectId + "01");
			secondAlert = new AlertViewHolder(this, subjectId + "02");
			thirdAlert = new AlertViewHolder(this, subjectId + "03");

			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

			noticeButton = ((Button) findViewById(R.id.button_notice));
			noticeInput = (EditText) findViewById(R.id.subject_notice);
			firstAlert.timeEdit = (EditText) findViewById(R.id.alert_time);
			firstAlert.textEdit = (EditText) findViewById(R.id.alert_text);
			firstAlert.textView = (TextView) findViewById(R.id.alert_clock);
			firstAlert.button = (Button) findViewById(R.id.button_alert);
			secondAlert.timeEdit = (EditText) findViewById(R.id.alert_time2);
			secondAlert.textEdit = (EditText) findViewById(R.id.alert_text2);
			secondAlert.textView = (TextView) findViewById(R.id.alert_clock2);
			secondAlert.button = (Button) findViewById(R.id.button_alert2);
			thirdAlert.timeEdit = (EditText) findViewById(R.id.alert_time3);
			thirdAlert.textEdit = (EditText) findViewById(R.id.alert_text3);
			thirdAlert.textView = (TextView) findViewById(R.id.alert_clock3);
			thirdAlert.button = (Button) findViewById(R.id.button_alert3);

			firstAlert.textView.setTypeface(iconTypeface);
			secondAlert.textView.setTypeface(iconTypeface);
			thirdAlert.textView.setTypeface(iconTypeface);

			// Restoring before the watchers are added means that filling in the saved times does
			// not trigger AlertTimeWatcher.
			restoreAlert(firstAlert);
			restoreAlert(secondAlert);
			restoreAlert(thirdAlert);

			firstAlert.timeEdit.addTextChangedListener(new AlertTimeWatcher(this, firstAlert.timeEdit));
			secondAlert.timeEdit.addTextChangedListener(new AlertTimeWatcher(
					this, secondAlert.timeEdit));
			thirdAlert.timeEdit.addTextChangedListener(new AlertTimeWatcher(this,
					thirdAlert.timeEdit));

			firstAlert.button.setOnClickListener(this);
			secondAlert.button.setOnClickListener(this);
			thirdAlert.button.setOnClickListener(this);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Finishes on the first back press only, ignoring auto-repeats, and still passes the key
		// to the base class.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		Bundle bundle = new Bundle();
		switch (id) {
		case android.R.id.home:
			// Leaving through the up arrow reports RESULT_CANCELED to the caller.
			setResult(RESULT_CANCELED);
			finish();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Paired page markers: #UET0 on pause, #UET1 on resume.
		app.appendLog("#UET0:" + getPageName());
	}

	@Override
	public void onResume() {
		super.onResume();
		app.appendLog("#UET1:" + getPageName());
	}
}
