/*
 * Exercises the app's background paths under Robolectric: NoticeService polling and posting a
 * notification, notices pushed through DemoMessageReceiver as a list message or as a notification,
 * the connectivity broadcast restarting MessageHandleService, the chat socket reconnecting after a
 * reset, and PingReceiver with its wake lock. Each test starts the StandIns servers, and tearDown
 * destroys any service the test built before stopping them. The chat tests point the
 * gongyiguo.chat system property at a local socket for the service's first connection. They put
 * the saved address back before the next attempt, so the reconnect reaches the chat server.
 */
package com.qualalio.gongyiguo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.ListView;

import com.qualalio.gongyiguo.fragment.MainActivity;
import com.qualalio.gongyiguo.model.Notice;
import com.qualalio.gongyiguo.service.DemoMessageReceiver;
import com.qualalio.gongyiguo.service.MessageHandleService;
import com.qualalio.gongyiguo.service.NoticeService;
import com.qualalio.gongyiguo.service.PingReceiver;
import com.qualalio.gongyiguo.ui.UiStory;
import com.qualalio.gongyiguo.ui.UiUser;
import com.qualalio.qianyan.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPowerManager;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/** Issue 8: the notice poll, pushed notices and notifications, the network and ping receivers. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {

	/**
	 * A reply envelope carrying one Notice with id 9 and type 4; push sends it as the content
	 * extra, whether it goes out as a list message or as a notification.
	 */
	static final String NOTICE = "{\"code\":\"10000\",\"message\":\"notice\",\"result\":{\"Notice\":"
			+ "{\"id\":\"9\",\"title\":\"推送\",\"message\":\"新的推送\",\"type\":\"4\",\"adId\":\"1\",\"lang\":\"1\",\"uptime\":\"2024-06-01 08:00:00\"}}}";

	Application app = RuntimeEnvironment.getApplication();
	/**
	 * Set only by the tests that build a service, so tearDown can destroy it; it stays null in the
	 * other tests.
	 */
	ServiceController<?> service;

	@Before
	public void setUp() throws Exception {
		StandIns.start();
	}

	@After
	public void tearDown() {
		if (service != null)
			service.destroy();
		StandIns.stop();
	}

	void push(String type, String content) {
		// An explicit broadcast goes straight to DemoMessageReceiver, carrying the type and
		// content extras that the receiver reads.
		app.sendBroadcast(new Intent(app, DemoMessageReceiver.class).putExtra("type", type).putExtra("content", content));
	}

	@Test
	public void pollShowsNewNoticeOpeningItsScreen() throws Exception {
		// Seeding noticeid 1 makes the poll treat notice 1 as already seen, so it expects notice 2
		// and then stores 2 as the last one seen.
		app.getSharedPreferences("gongyiguo", Context.MODE_PRIVATE).edit().putInt("noticeid", 1).commit();
		service = Robolectric.buildService(NoticeService.class).create().startCommand(0, 1);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification id 1000 is the one the poll posts and the test reads back.
		StandIns.await(() -> shadowOf(nm).getNotification(1000) != null);
		// the seed notice after the last one seen: 2, a story
		assertEquals(2, app.getSharedPreferences("gongyiguo", Context.MODE_PRIVATE).getInt("noticeid", 0));
		Notification n = shadowOf(nm).getNotification(1000);
		assertEquals("一起给山区孩子买书", shadowOf(n).getContentText());
		// Sending the content intent records the activity start it wraps, which
		// getNextStartedActivity then pops.
		n.contentIntent.send();
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(UiStory.class.getName(), opened.getComponent().getClassName());
		assertEquals("1", opened.getStringExtra("storyId"));
	}

	@Test
	public void pushedNoticeTopsNoticesTabOnce() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = main.findViewById(R.id.app_story_list_view2);
		// Waits for the three notices already there before pushing, so the count of 4 below can
		// only come from the push.
		StandIns.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		push("message", NOTICE);
		StandIns.await(() -> list.getAdapter().getCount() == 4);
		assertEquals("9", ((Notice) list.getAdapter().getItem(1)).getId());
		// the same notice again is not added twice
		push("message", NOTICE);
		// The await is always true, so it gives the queued broadcast a turn before the count is
		// read again.
		StandIns.await(() -> true);
		assertEquals(4, list.getAdapter().getCount());
	}

	@Test
	public void pushedNotificationOpensItsScreen() {
		push("notification", NOTICE);
		// The await is always true, so the broadcast is handled before the recorded start is read.
		StandIns.await(() -> true);
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(UiUser.class.getName(), opened.getComponent().getClassName());
		assertEquals(1, opened.getIntExtra("customer", 0));
	}

	@Test
	public void networkBackReconnectsChat() throws Exception {
		String chat = System.getProperty("gongyiguo.chat");
		// Port 0 binds a free local port, and closing the socket leaves that port with nothing
		// listening, so the service's first connect is refused.
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("gongyiguo.chat", "127.0.0.1:" + closed.getLocalPort());
		}
		service = Robolectric.buildService(MessageHandleService.class).create();
		// the refused connection puts the socket thread to sleep for 15 s before it tries again
		Thread.sleep(2000);
		// The saved address goes back before the connectivity broadcast, so the restarted service
		// connects to the chat server.
		System.setProperty("gongyiguo.chat", chat);
		// Clears the start recorded during service creation, so the next started service can only
		// come from the connectivity receiver.
		shadowOf(app).clearStartedServices();
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		StandIns.await(() -> true);
		Intent op = shadowOf(app).getNextStartedService();
		assertEquals(MessageHandleService.class.getName(), op.getComponent().getClassName());
		// The receiver's intent is fed back into the same service as a start command; a broadcast
		// with action 2012 and netstate 0 then marks a connection made.
		service.withIntent(op).startCommand(0, 2);
		StandIns.await(() -> shadowOf(app).getBroadcastIntents().stream()
				.anyMatch(i -> i.getIntExtra("action", 0) == 2012 && i.getIntExtra("netstate", -1) == 0));
	}

	/**
	 * Counts broadcasts with action 2012 and netstate 0, which the chat tests take as a successful
	 * connect; every broadcast sent during the test stays in the list, so the count only grows.
	 */
	long connected() {
		return shadowOf(app).getBroadcastIntents().stream()
				.filter(i -> i.getIntExtra("action", 0) == 2012 && i.getIntExtra("netstate", -1) == 0).count();
	}

	@Test
	public void chatResetByThePeerReconnects() throws Exception {
		String chat = System.getProperty("gongyiguo.chat");
		// A loopback server with a backlog of 1; the single accept below takes the service's first
		// connection.
		try (ServerSocket resetting = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			System.setProperty("gongyiguo.chat", "127.0.0.1:" + resetting.getLocalPort());
			service = Robolectric.buildService(MessageHandleService.class).create();
			Socket first = resetting.accept();
			StandIns.await(() -> connected() == 1);
			// The saved address goes back before the reset, so the reconnect after it reaches the
			// chat server and makes the second connect.
			System.setProperty("gongyiguo.chat", chat);
			// A linger time of 0 makes close send a TCP reset instead of the normal close
			// handshake, so the service sees the connection reset by its peer.
			first.setSoLinger(true, 0);
			first.close();
		}
		// the socket thread waits its 5 s and connects to the chat server
		StandIns.await(() -> connected() == 2);
	}

	@Test
	public void networkStillDownLeavesChatAlone() {
		// With no active network, the connectivity broadcast must start no service at all.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		shadowOf(app).clearStartedServices();
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		StandIns.await(() -> true);
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void pingReachesChatAndReleasesWakeLock() {
		app.sendBroadcast(new Intent(app, PingReceiver.class));
		// The ping must reach the chat server once, and the wake lock taken for it must be
		// released afterwards.
		StandIns.await(() -> StandIns.chat.pings == 1);
		StandIns.await(() -> !ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void pingWithChatDownStillReleasesWakeLock() throws Exception {
		// With the chat server down the ping cannot get through, yet the wake lock must still be
		// released; the null check keeps the wait going until a lock has been taken.
		StandIns.chat.stop();
		app.sendBroadcast(new Intent(app, PingReceiver.class));
		StandIns.await(() -> ShadowPowerManager.getLatestWakeLock() != null && !ShadowPowerManager.getLatestWakeLock().isHeld());
	}
}
