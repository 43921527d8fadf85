/*
 * Checks that the application boots from its manifest, that ApiHelper.parse turns a reply envelope
 * into models, that a screen shows a toast for a malformed reply, and that ApiClient reaches the
 * configured address and returns null once it refuses. Robolectric runs each test, with the
 * StandIns servers started before it and stopped after it.
 */
package com.qualalio.gongyiguo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import com.qualalio.gongyiguo.base.BaseApp;
import com.qualalio.gongyiguo.base.ResponseParser;
import com.qualalio.gongyiguo.model.Customer;
import com.qualalio.gongyiguo.model.Show;
import com.qualalio.gongyiguo.service.MessageHandleService;
import com.qualalio.gongyiguo.ui.UiStart;
import com.qualalio.gongyiguo.util.ApiClient;
import com.qualalio.gongyiguo.util.ApiHelper;

import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The application, the reply envelope and the API client against the address setting. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

	@Before
	public void setUp() throws Exception {
		StandIns.start();
	}

	@After
	public void tearDown() {
		StandIns.stop();
	}

	@Test
	public void applicationStartsFromTheManifest() {
		BaseApp app = (BaseApp) RuntimeEnvironment.getApplication();
		// BaseApp.versionCode is a static field, so this reads whatever the application left in it
		// while being created from the manifest.
		assertEquals(1, BaseApp.versionCode);
		assertSame(app.getApplicationContext(), app.appContext);
		// Starting the application must start MessageHandleService, and getNextStartedService pops
		// the earliest recorded start.
		assertEquals(MessageHandleService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void envelopeRepliesReachModelsAndMalformedOnesTheScreensToast() throws Exception {
		ResponseParser reply = ApiHelper.parse("{\"code\":\"10000\",\"message\":\"\",\"result\":"
				+ "{\"Customer\":{\"id\":\"1\",\"name\":\"teacher\"},\"Show\":[{\"title\":\"演讲\"},{\"title\":\"朗诵\"}]}}");
		assertEquals("10000", reply.getCode());
		assertEquals("teacher", ((Customer) reply.getModel("Customer")).getName());
		assertEquals("朗诵", ((Show) reply.getModelList("Show").get(1)).getTitle());
		UiStart screen = Robolectric.buildActivity(UiStart.class).setup().get();
		// Task 1002 gets an envelope whose result holds only Update, and the await below expects
		// UiStart to answer it with the invalid-result toast rather than go on.
		screen.onTaskComplete(0, 1002, "{\"code\":\"10000\",\"result\":{\"Update\":\"1\"}}");
		StandIns.await(() -> "Message result is invalid".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void apiClientCarriesARequestToTheSettingsAddressAndBack() throws Exception {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("customerId", "2");
		String reply = new ApiClient("/customer/customerView").post(params);
		assertEquals("小明", ((Customer) ApiHelper.parse(reply).getModel("Customer")).getLongName());
		// Stopping the servers in mid-test closes the address; tearDown then calls stop a second
		// time, so stop has to accept being called twice.
		StandIns.stop();
		// the address now refuses: the client returns no reply, which the request worker reports as empty
		assertNull(new ApiClient("/customer/customerView").post(params));
	}
}
