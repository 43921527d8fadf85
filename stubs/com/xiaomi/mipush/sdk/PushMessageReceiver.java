package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Arrays;

/*
 * Stand-in for the Xiaomi push SDK's PushMessageReceiver (no registry serves it), written from the
 * app's caller service/DemoMessageReceiver. A broadcast to the subclass (declared in the manifest)
 * is handed to its callbacks by the String extra "type":
 *   "message"      pass-through message -> onReceiveMessage, getPassThrough() == 1
 *   "notification" notification the user clicked -> onReceiveMessage, getPassThrough() == 0
 *     with String extras "content" (the payload), "topic", "alias" (both optional). A message for
 *     a topic not subscribed or an alias other than the one set through MiPushClient is dropped.
 *   "command"      command result -> onCommandResult, with String "command" (e.g. "register",
 *     "set-alias", "subscribe-topic"), String[] "arguments", long "resultCode" (0 = success,
 *     the default), String "reason".
 */
public abstract class PushMessageReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String type = intent.getStringExtra("type");
		if ("command".equals(type)) {
			String[] args = intent.getStringArrayExtra("arguments");
			onCommandResult(context, new MiPushCommandMessage(intent.getStringExtra("command"),
					args == null ? null : Arrays.asList(args),
					intent.getLongExtra("resultCode", 0L), intent.getStringExtra("reason")));
		} else if ("message".equals(type) || "notification".equals(type)) {
			String topic = intent.getStringExtra("topic");
			String alias = intent.getStringExtra("alias");
			if ((topic != null && !MiPushClient.topics.contains(topic))
					|| (alias != null && !alias.equals(MiPushClient.alias))) {
				Logger.log("message dropped: topic " + topic + ", alias " + alias);
				return;
			}
			onReceiveMessage(context, new MiPushMessage(intent.getStringExtra("content"), topic,
					alias, "message".equals(type) ? 1 : 0));
		}
	}

	public abstract void onReceiveMessage(Context context, MiPushMessage message);

	public abstract void onCommandResult(Context context, MiPushCommandMessage message);
}
