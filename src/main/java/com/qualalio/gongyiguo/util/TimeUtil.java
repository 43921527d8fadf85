/*
 * Formats times for display and converts "yyyy-MM-dd HH:mm:ss" strings into shorter forms. The
 * parsing methods print a ParseException and return null when the text does not match that
 * pattern. Durations show hours as 时, minutes as ' and seconds as ", each padded to two digits.
 * The shared DATE_TIME_FORMAT and DATE_FORMAT use the default locale and time zone, as do the
 * formats created inside each method.
 */
package com.qualalio.gongyiguo.util;

import android.text.format.Time;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtil {

	public static final SimpleDateFormat DATE_TIME_FORMAT = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat(
			"yyyy-MM-dd");

	public static long now() {
		return System.currentTimeMillis();
	}

	public static String formatDuration(int duration) {

		String formatted = null;
		// Example: 3725 seconds gives 3725/3600 = 1 hour with 125 seconds left, which is 2 minutes
		// and 5 seconds, shown as 01时02'05". 150 gives 02'30" and 45 gives 45". Hours above 99
		// print in full.
		if (duration >= 60 * 60) {
			int secondsOfHour = (duration % (3600));
			formatted = String.format("%02d时%02d'%02d\"", duration / 3600,
					secondsOfHour / 60, secondsOfHour % 60);
		} else if (duration >= 60) {
			formatted = String.format("%02d'%02d\"", (duration % 3600) / 60,
					duration % 60);
		} else {
			formatted = String.format("%02d\"", duration % 60);
		}

		return formatted;
	}

	public static String formatTimestamp(long timestamp) {

		// Uses the full date-and-time pattern.
		return formatTimestamp(timestamp, DATE_TIME_FORMAT);

	}

	public static String formatTimestamp(long timestamp, SimpleDateFormat format) {

		return format.format(new Date(timestamp));

	}

	public static String toDateOnly(String datetime) {

		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		String date = null;

		try {
			// A string that does not match the full pattern is logged and gives null.
			Date d = fmt.parse(datetime);

			fmt = new SimpleDateFormat("yyyy-MM-dd");

			date = fmt.format(d);

		} catch (ParseException e) {
			e.printStackTrace();
		}

		return date;

	}

	public static String currentDateTime() {
		return formatTimestamp(now());
	}

	public static String toMonthDay(String datetime) {

		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		String mmdd = null;

		if (datetime != null) {

			try {

				Date d = fmt.parse(datetime);

				fmt = new SimpleDateFormat("MM-dd");

				mmdd = fmt.format(d);

			} catch (ParseException e) {
				e.printStackTrace();
			}

		}

		return mmdd;
	}

	public static String currentDate() {

		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");

		return sdf2.format(new Date(System.currentTimeMillis()));
	}

	public static String toRelativeTime(String dateTime) {

		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		String relativeTime = null;

		if (dateTime != null) {

			try {

				Date d = fmt.parse(dateTime);

				fmt = new SimpleDateFormat("MM-dd");

				long timeDiff = System.currentTimeMillis() - d.getTime();

				long diffMinutes = timeDiff / 1000 / 60;

				// The difference is cut to whole minutes. A future time gives a negative value and
				// falls into the first branch. Example: 150 minutes gives 150/60 = 2 hours; 3000
				// minutes gives 3000/60/24 = 2 days.
				if (diffMinutes < 10) {
					relativeTime = "刚刚";
				} else if (diffMinutes < 60) {
					relativeTime = "" + diffMinutes + "分钟前";
				} else if (diffMinutes < 60 * 24) {
					relativeTime = "" + diffMinutes / 60 + "小时前";
				} else {
					relativeTime = "" + diffMinutes / 60 / 24 + "天前";
				}

			} catch (ParseException e) {
				e.printStackTrace();
			}

		}
		return relativeTime;
	}

	public static String formatSeconds(String secondsStr) {

		// Integer.valueOf throws NumberFormatException on null or non-numeric text, and it is not
		// caught here. The formatting then matches formatDuration.
		int seconds = Integer.valueOf(secondsStr);

		String formatted = null;
		if (seconds >= 60 * 60) {
			int secondsOfHour = (seconds % (3600));
			formatted = String.format("%02d时%02d'%02d\"", seconds / 3600,
					secondsOfHour / 60, secondsOfHour % 60);
		} else if (seconds >= 60) {
			formatted = String.format("%02d'%02d\"", (seconds % 3600) / 60,
					seconds % 60);
		} else {
			formatted = String.format("%02d\"", seconds % 60);
		}

		return formatted;
	}

	public static Time parseHourMinute(String hm) {

		Time time = new Time();

		try {
			// Expects a two-digit hour at positions 0-1 and minutes at positions 3-4; the
			// separator at position 2 is not checked. For "08:30" this gives hour 8 and minute 30.
			// Text that is too short or not numeric is logged, and null is returned.
			String hh = hm.substring(0, 2);
			String mm = hm.substring(3, 5);

			time.hour = Integer.parseInt(hh);
			time.minute = Integer.parseInt(mm);

		} catch (Exception e) {

			Log.d("TimeUtils", "parseHHMM Exception " + hm);

			time = null;
		}

		return time;

	}

}
