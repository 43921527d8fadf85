/*
 * Application subclass that sets up process-wide state at startup. onCreate records the start
 * time, connects the chat service, listens for connectivity changes, registers push in the main
 * process, loads version info, builds the log header, creates storage folders and wires the shared
 * image cache to its load callback. Handlers, state, mode and version info live in static fields
 * shared across the process. The log buffer exists only after initLog runs with logging enabled.
 */
package com.qualalio.gongyiguo.base;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;

import cn.trinea.android.common.service.impl.ImageCache;
import cn.trinea.android.common.service.impl.ImageSDCardCache;
import cn.trinea.android.common.util.CacheManager;

import com.qualalio.gongyiguo.service.NetworkStatusReceiver;
import com.qualalio.gongyiguo.util.ChatServiceHelper;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class BaseApp extends Application {
	/**
	 * Package-visible so AppLogger writes under the same tag.
	 */
	static String logTag = BaseApp.class.getSimpleName();
	private static int state = 1;
	private static int mode = 0;

	public static int versionCode = 0;
	public static String versionName;
	public static long startTime;
	public static int logLevel = Log.VERBOSE;

	// begin 下面是app级别的保存的数据
	public Context appContext;

	private static String appFolder = "gongyiguo/app";

	private long sessionTime;
	private StringBuffer logBuffer;
	private static Handler mainHandler = null;
	private static Handler uiHandler = null;
	private static Handler serviceHandler = null;
	
	private PowerManager.WakeLock messageWakeLock = null;
	private PowerManager.WakeLock alarmWakeLock = null;

	public static void setMainHandler(Handler mainHandler) {
		BaseApp.mainHandler = mainHandler;
	}

	public static void setState(int state) {
		BaseApp.state = state;
	}

	public static void setUiHandler(Handler uiHandler) {
		BaseApp.uiHandler = uiHandler;
	}

	public static void setServiceHandler(Handler serviceHandler) {
		BaseApp.serviceHandler = serviceHandler;
	}

	public static Handler getMainHandler() {
		return mainHandler;
	}
	
	public static Handler getServiceHandler() {
		return serviceHandler;
	}

	/**
	 * Returns true only when a running process has this process's pid and a name equal to the
	 * package name, so a secondary process with its own name gets false.
	 */
	private boolean isMainProcess() {
		boolean isMainProcess = false;
		// 1)通过调用ActivityManager的getRunningAppProcesses()方法获得系统里所有正在运行的进程列表
		ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
		List<RunningAppProcessInfo> processInfoList = am.getRunningAppProcesses();

		// 2)主进程名即包名
		String mainProcessName = getPackageName();
		Log.d(logTag, "getPackageName=" + mainProcessName);
		// 3)通过当前进程的pid查找对应的进程信息
		int myPid = android.os.Process.myPid();
		for (RunningAppProcessInfo info : processInfoList) {
			Log.d(logTag, "processname=" + info.processName);
			if (info.pid == myPid
					&& mainProcessName.equals(info.processName)) {
				isMainProcess = true;
				break;
			}
		}
		return isMainProcess;
	}

	public int getMode() {
		return mode;
	}

	/**
	 * Writes the static field, so the mode is shared by all instances even though the setter is an
	 * instance method.
	 */
	public void setMode(int mode) {
		BaseApp.mode = mode;
	}

	public void setSessionTime(long sessionTime) {
		this.sessionTime = sessionTime;
	}

	/**
	 * Text is dropped silently when logging is disabled or initLog never built the buffer, for
	 * example after the package lookup in onCreate failed.
	 */
	public void appendLog(String sLog) {
		if (logEnabled) {
			if (logBuffer != null) {
				logBuffer.append(sLog);
			}
		}
	}

	public long getSessionTime() {
		return sessionTime;
	}

	public long getStartTime() {
		return startTime;
	}

	/**
	 * Holds at most one message wake lock: while messageWakeLock is non-null a second call does
	 * nothing, and releaseWakeLock clears the field so the next call builds a new lock.
	 */
	public void acquireWakeLock() {
		if (messageWakeLock == null) {
			PowerManager powerManager = (PowerManager) this
					.getSystemService(Context.POWER_SERVICE);
			messageWakeLock = powerManager
					.newWakeLock(
							PowerManager.FULL_WAKE_LOCK
									| PowerManager.ON_AFTER_RELEASE,
							"MessageHandleService");
			if (messageWakeLock != null) {
				Log.d(logTag, "wakelock acquire()");
				messageWakeLock.acquire();
			}
		}
	}

	public void releaseWakeLock() {
		if (messageWakeLock != null) {
			Log.d(logTag, "wakelock release()");
			messageWakeLock.release();
			messageWakeLock = null;
		}
	}
	
	/**
	 * Unlike acquireWakeLock, each call builds and acquires a fresh lock over the previous
	 * reference; releaseAlarmLock releases whichever lock the field last held and keeps the
	 * reference.
	 */
	public void acquireAlarmLock() {
		PowerManager powerManager = (PowerManager) this
				.getSystemService(Context.POWER_SERVICE);
		alarmWakeLock = powerManager
				.newWakeLock(
						PowerManager.SCREEN_DIM_WAKE_LOCK
								| PowerManager.ACQUIRE_CAUSES_WAKEUP, "AlarmLock");
		if (alarmWakeLock != null) {
			Log.d(logTag, "alarmlock acquire()");
			alarmWakeLock.acquire();
		}
	}

	public void releaseAlarmLock() {
		if (alarmWakeLock != null) {
			Log.d(logTag, "alarmlock release()");
			alarmWakeLock.release();
		}
	}

	/**
	 * Returns the buffer when it exists, otherwise a header of versionName and the current time,
	 * e.g. "##GIG:1.0:<time>" when versionName is "1.0".
	 */
	public String getLogText() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
		String syStartTime = sdf.format(new Date(System.currentTimeMillis()));
		if (logBuffer != null) {
			return logBuffer.toString();
		} else {
			String sLog = "##GIG:" + versionName + ":" + syStartTime;
			return sLog;
		}
	}

	/**
	 * Starts a new buffer, discarding earlier text, e.g. versionName "1.0" on SDK "19" gives
	 * "##GIG:1.0:sdk=19:<time>".
	 */
	public void initLog() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
		String syStartTime = sdf.format(new Date(System.currentTimeMillis()));
		if (logEnabled) {
			logBuffer = new StringBuffer("##GIG:" + versionName + ":sdk="
					+ Build.VERSION.SDK + ":" + syStartTime);
		}
		Log.d(logTag, "initLog" + logBuffer);
	}

	protected boolean logEnabled = true;

	@Override
	public void onCreate() {
		Log.d(logTag, "BaseApp onCreate");
		super.onCreate();
		startTime = System.currentTimeMillis();
		ChatServiceHelper.connect(this);
		registerReceiver(new NetworkStatusReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

		Logger.setLogger(this, new AppLogger(this));
		// 推送只在主进程中注册
		if (isMainProcess()) {
			Log.d(logTag, "registerPush");
			MiPushClient.registerPush(this, "YOUR_MIPUSH_APP_ID",
					"YOUR_MIPUSH_APP_KEY");
		}
		// initLog runs only after versionName is assigned because the header embeds it; if the
		// package lookup fails, no buffer is created.
		try {
			PackageInfo pi = getApplicationContext().getPackageManager()
					.getPackageInfo(getPackageName(), 0);
			BaseApp.versionCode = pi.versionCode;
			BaseApp.versionName = pi.versionName;
			this.initLog();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// File.mkdir creates only the last path element and its result is unchecked, so a missing
		// parent folder leaves the directory absent.
		File appDir = new File(StoragePaths.appDir);
		if (!appDir.exists())
			appDir.mkdir();

		File iDir;

		iDir = new File(qianyanImageCacheDir);
		if (!iDir.exists())
			iDir.mkdir();

		// Must be set before setContext below, which would otherwise receive null.
		appContext = getApplicationContext();

		// The shared cache keeps files under the qianyan folder and reports each load to
		// ImageLoadCallback, which puts finished bitmaps into their views.
		imageCache.initData(getApplicationContext(), "qianyan");
		imageCache.setContext(this.appContext);
		imageCache.setCacheFolder(qianyanImageCacheDir);

		ImageLoadCallback ilc = new ImageLoadCallback(this);
		imageCache.setOnImageCallbackListener(ilc);
	}

	/**
	 * Computed once at class load from the external storage root at that time.
	 */
	public static final String duoduoImageCacheDir = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ File.separator + "duoduo" + File.separator + "ImageCache";

	public static final String qianyanImageCacheDir = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ File.separator + "qianyan" + File.separator + "ImageCache";

	public static final ImageCache imageCache = CacheManager.getImageCache();
	public static final ImageSDCardCache imageSDCardCache = CacheManager
			.getImageSDCardCache();

	@Override
	public void onLowMemory() {
		Log.d(logTag, "onLowMemory");
	}

	@Override
	public void onTrimMemory(int level) {
		Log.d(logTag, "onTrimMemory level=" + level);
	}
}
