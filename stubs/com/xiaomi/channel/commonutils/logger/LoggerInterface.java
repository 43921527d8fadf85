package com.xiaomi.channel.commonutils.logger;

/*
 * Stand-in for the Xiaomi push SDK's LoggerInterface (no registry serves it), written from the
 * app's caller base/AppLogger: where the stand-in push client writes its log lines.
 */
public interface LoggerInterface {
	void setTag(String tag);

	void log(String content);

	void log(String content, Throwable t);
}
