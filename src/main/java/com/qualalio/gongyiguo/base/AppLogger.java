/*
 * Routes MiPush logging into Android debug logs under BaseApp's tag, with or without a throwable;
 * setTag ignores the requested tag.
 */
package com.qualalio.gongyiguo.base;

import android.util.Log;

import com.xiaomi.channel.commonutils.logger.LoggerInterface;

class AppLogger implements LoggerInterface {
	final BaseApp app;
	
	AppLogger(BaseApp base) {
		app = base;
	}
	@Override
	public void setTag(String tag) {
	}
	
	@Override
	public void log(String content) {
		Log.d(BaseApp.logTag, content);
	}
	
	@Override
	public void log(String content, Throwable t) {
		Log.d(BaseApp.logTag, content, t);
	}
}
