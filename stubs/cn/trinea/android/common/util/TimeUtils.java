package cn.trinea.android.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/*
 * Stand-in for Trinea's android-common TimeUtils (no registry serves it), written from the app's
 * caller fragment/FragmentConfig: today's date as the record tables store it.
 */
public class TimeUtils {
	public static String getCurrentDate() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}
}
