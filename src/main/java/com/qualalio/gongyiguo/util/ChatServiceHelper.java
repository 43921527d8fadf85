/*
 * Sends commands to MessageHandleService by starting it with an Intent whose extras hold an
 * integer "op": 0 from connect, 1 from sendMessage and 2 from disconnect. The other methods each
 * build a JSON object with an "action" field plus their arguments and pass its text to
 * sendMessage. Every chat request therefore reaches the service as op 1 carrying a "message"
 * string. Each call is a separate startService, so the service receives one intent per command, in
 * the order the calls are made.
 */
package com.qualalio.gongyiguo.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.qualalio.gongyiguo.service.MessageHandleService;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatServiceHelper {

	private static Handler handler = null;

	public static void connect(Context context) {

		Intent intent = new Intent(context, MessageHandleService.class);
		Bundle bundle = new Bundle();

		// Only the op value tells the service which command this is; connect and disconnect carry
		// no message.
		bundle.putInt("op", 0);
		intent.putExtras(bundle);
		context.startService(intent);
	}

	public static void sendMessage(Context context, String message) {
		Intent intent = new Intent(context, MessageHandleService.class);
		Bundle bundle = new Bundle();
		bundle.putInt("op", 1);
		bundle.putString("message", message);
		intent.putExtras(bundle);
		context.startService(intent);
	}

	public static void setRoomState(Context context, String roomId, String state) {
		JSONObject json = new JSONObject();
		// With fixed string keys, put does not raise JSONException for string values; a null value
		// removes the key instead, so a null roomId or state leaves that field out of the message.
		try {
			json.put("action", "set_room_state");
			json.put("room_id", roomId);
			json.put("state", state);
		} catch (JSONException e) {

		}
		ChatServiceHelper.sendMessage(context, json.toString());
	}

	public static void login(Context context, String userName, String passwd,
			String device) {
		JSONObject json = new JSONObject();
		// Login details go in the same op-1 message text as every other action.
		try {
			json.put("action", "login");
			json.put("device", device);
			json.put("user_name", userName);
			json.put("password", passwd);
		} catch (JSONException e) {

		}

		ChatServiceHelper.sendMessage(context, json.toString());
	}

	public static void disconnect(Context context) {

		Intent intent = new Intent(context, MessageHandleService.class);
		Bundle bundle = new Bundle();

		// Disconnect uses op 2 and carries no payload, like connect.
		bundle.putInt("op", 2);
		intent.putExtras(bundle);
		context.startService(intent);
	}

	public static void enterRoom(Context context, String roomId) {
		JSONObject json = new JSONObject();
		try {
			json.put("action", "enter");
			json.put("room_id", roomId);
		} catch (JSONException e) {

		}

		ChatServiceHelper.sendMessage(context, json.toString());
	}

	public static void setRoomNotice(Context context, String roomId,

	String notice) {
		JSONObject json = new JSONObject();
		try {
			json.put("action", "set_room_notice");
			json.put("room_id", roomId);
			json.put("notice", notice);
		} catch (JSONException e) {

		}
		ChatServiceHelper.sendMessage(context, json.toString());

	}

	public static void initUser(Context context) {
		JSONObject json = new JSONObject();
		try {
			// The only field sent is the action name.
			json.put("action", "inituser");
		} catch (JSONException e) {

		}
		ChatServiceHelper.sendMessage(context, json.toString());

	}

	public static void exitRoom(Context context, String roomId) {
		JSONObject json = new JSONObject();
		try {
			json.put("action", "exit");
			json.put("room_id", roomId);
		} catch (JSONException e) {

		}

		ChatServiceHelper.sendMessage(context, json.toString());
	}

}
