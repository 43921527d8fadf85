package com.qualalio.gongyiguo;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.qualalio.gongyiguo.base.CustomerSession;
import com.qualalio.gongyiguo.model.Customer;
import com.qualalio.gongyiguo.util.ApiClient;
import com.qualalio.gongyiguo.util.ApiHelper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.ApiServer;
import stubserver.ChatServer;
import stubserver.Store;

/**
 * Starts the stand-in API and chat servers on free loopback ports and points the app's address
 * settings at them; runs the main looper while the app's request threads work.
 */
public final class StandIns {

	public static ApiServer api;
	public static ChatServer chat;

	/** Fresh servers, and the app's session back to a guest. */
	public static void start() throws Exception {
		stop();
		Field instance = Customer.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		api = new ApiServer(0);
		chat = new ChatServer(0);
		api.attach(chat);
		api.start();
		chat.start();
		System.setProperty("gongyiguo.api", "http://127.0.0.1:" + api.getPort());
		System.setProperty("gongyiguo.chat", "127.0.0.1:" + chat.getPort());
		System.setProperty("gongyiguo.upload", "http://127.0.0.1:" + api.getPort() + "/input_server.php");
	}

	/** Logs in through the app's own client and session, as the login screen does. */
	public static Customer login(String name, String pass) throws Exception {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("name", name);
		params.put("pass", pass);
		Customer customer = (Customer) ApiHelper.parse(new ApiClient("/index/login").post(params))
				.getModel("Customer");
		CustomerSession.copyCustomer(customer);
		CustomerSession.setLoginState(true);
		return customer;
	}

	/** The rows of a stand-in table. */
	public static List<Map<String, String>> rows(String table) {
		return api.store.t(table);
	}

	/** Adds a row to a stand-in table (defaults, new id, uptime now), as another client would; returns its id. */
	public static String add(String table, String... keysAndValues) {
		synchronized (api.store) {
			return api.store.add(table, Store.map(keysAndValues)).get("id");
		}
	}

	public static void stop() {
		if (api != null) {
			api.stop();
			chat.stop();
			api = null;
		}
	}

	/** Runs the main looper (its clock 50 ms a step) until the condition holds; fails after ten seconds. */
	public static void await(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
