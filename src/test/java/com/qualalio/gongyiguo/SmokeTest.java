package com.qualalio.gongyiguo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.qualalio.gongyiguo.ui.UiStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
	@Test
	public void starts() throws Exception {
		StandIns.start();
		ActivityController<UiStart> c = Robolectric.buildActivity(UiStart.class).setup();
		StandIns.await(() -> shadowOf(c.get()).getNextStartedActivity() != null);
	}
}
