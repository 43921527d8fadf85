package com.xiaomi.mipush.sdk;

import android.content.Context;

import com.xiaomi.channel.commonutils.logger.LoggerInterface;

/*
 * Stand-in for the Xiaomi push SDK's Logger (no registry serves it), written from the app's caller
 * base/BaseApp: keeps the app's logger, which MiPushClient and PushMessageReceiver write to.
 */
public class Logger {
	private static LoggerInterface logger;

	public static void setLogger(Context context, LoggerInterface l) {
		logger = l;
	}

	static void log(String content) {
		if (logger != null)
			logger.log(content);
	}
}
