package com.xiaomi.mipush.sdk;

/*
 * Stand-in for the Xiaomi push SDK's MiPushMessage (no registry serves it), written from the app's
 * caller service/DemoMessageReceiver: a received message, built by PushMessageReceiver.
 */
public class MiPushMessage {
	private final String content;
	private final String topic;
	private final String alias;
	private final int passThrough;

	MiPushMessage(String content, String topic, String alias, int passThrough) {
		this.content = content;
		this.topic = topic;
		this.alias = alias;
		this.passThrough = passThrough;
	}

	public String getContent() {
		return content;
	}

	public String getTopic() {
		return topic;
	}

	public String getAlias() {
		return alias;
	}

	/** 1 for a pass-through message, 0 for a notification the user clicked. */
	public int getPassThrough() {
		return passThrough;
	}
}
