package com.xiaomi.mipush.sdk;

import android.content.Context;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/*
 * Stand-in for the Xiaomi push SDK's MiPushClient (no registry serves it), written from the app's
 * callers. No network: each call is recorded in memory and logged; PushMessageReceiver hands on
 * only the messages sent to the recorded alias or topics (or to no alias and topic).
 */
public class MiPushClient {
	public static final String COMMAND_SUBSCRIBE_TOPIC = "subscribe-topic";
	public static final String COMMAND_UNSUBSCRIBE_TOPIC = "unsubscribe-topic";

	static String appId;
	static String alias;
	static final Set<String> topics = Collections.synchronizedSet(new HashSet<String>());

	public static void registerPush(Context context, String appID, String appKey) {
		appId = appID;
		Logger.log("registerPush " + appID);
	}

	public static void setAlias(Context context, String newAlias, String category) {
		alias = newAlias;
		Logger.log("setAlias " + newAlias);
	}

	public static void subscribe(Context context, String topic, String category) {
		topics.add(topic);
		Logger.log("subscribe " + topic);
	}

	public static void unsubscribe(Context context, String topic, String category) {
		topics.remove(topic);
		Logger.log("unsubscribe " + topic);
	}
}
