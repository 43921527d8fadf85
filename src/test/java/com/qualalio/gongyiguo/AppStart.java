package com.qualalio.gongyiguo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.qualalio.gongyiguo.fragment.MainActivity;
import com.qualalio.gongyiguo.ui.UiStart;
import com.qualalio.qianyan.R;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowView;

/**
 * The start (not a test; mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false):
 * runs the launcher against the stand-in servers, follows each screen it opens as a user would,
 * and prints each screen reached: activity, title, tabs and the rows of its lists; the home screen
 * once for each tab, pulled to refresh.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		StandIns.start();
		try {
			MainActivity main = launch(true);
			ActionBar bar = main.getSupportActionBar();
			for (int i = 0; i < bar.getTabCount(); i++) {
				bar.getTabAt(i).select();
				pull(main);
				show(main);
			}
		} finally {
			StandIns.stop();
		}
	}

	/** Starts the launcher and follows each screen it opens (through the guide) to the home screen. */
	static MainActivity launch(boolean print) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Activity screen = Robolectric.buildActivity(UiStart.class).setup().get();
		while (!(screen instanceof MainActivity)) {
			if (print)
				show(screen);
			ViewPager pager = screen.findViewById(R.id.guidepager);
			// a drag to each next page, then a drag past the last one
			for (int i = 0; pager != null && i < pager.getAdapter().getCount(); i++)
				swipe(pager);
			StandIns.await(() -> shadowOf(app).peekNextStartedActivity() != null);
			Intent next = shadowOf(app).getNextStartedActivity();
			screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
					.asSubclass(Activity.class), next).setup().get();
		}
		return (MainActivity) screen;
	}

	/** A finger drags the pager leftwards by most of its width and lets go; frames run until it settles. */
	static void swipe(ViewPager pager) {
		int[] state = {-1};
		ViewPager.OnPageChangeListener watch = new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int s) {
				state[0] = s;
			}
		};
		pager.addOnPageChangeListener(watch);
		pager.beginFakeDrag();
		pager.fakeDragBy(-pager.getWidth() * 0.6f);
		pager.endFakeDrag();
		StandIns.await(() -> {
			pager.computeScroll();
			return state[0] == ViewPager.SCROLL_STATE_IDLE;
		});
		pager.removeOnPageChangeListener(watch);
	}

	static void show(Activity screen) {
		System.out.println("== " + screen.getClass().getName() + "  title: " + screen.getTitle());
		ActionBar bar = ((AppCompatActivity) screen).getSupportActionBar();
		if (bar != null && bar.getTabCount() > 0) {
			StringBuilder tabs = new StringBuilder("   tabs:");
			for (int i = 0; i < bar.getTabCount(); i++)
				tabs.append(i == bar.getSelectedNavigationIndex() ? " [" : " ").append(bar.getTabAt(i).getText())
						.append(i == bar.getSelectedNavigationIndex() ? "]" : "");
			System.out.println(tabs);
		}
		System.out.print(rows(screen));
	}

	/**
	 * A finger pulls the shown list down from its top and lets go. Frames draw the layout's children
	 * at the clock's time, as the display would: the spinner's animation ends by starting the
	 * refresh, and the reply stops the spinner.
	 */
	static void pull(Activity screen) throws Exception {
		StandIns.await(() -> screen.findViewById(R.id.swipe_container) != null
				&& screen.findViewById(R.id.swipe_container).getHeight() > 0);
		SwipeRefreshLayout swipe = screen.findViewById(R.id.swipe_container);
		// real view animations, which only frames run (Robolectric's own runner skips their end hook)
		ShadowView.setUseRealViewAnimations(true);
		try {
			long t = SystemClock.uptimeMillis();
			swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
			for (int y = 60; y <= 450; y += 30)
				swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
			swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 450, 0));
			if (!swipe.isRefreshing())
				throw new AssertionError("no refresh");
			Canvas frame = new Canvas(Bitmap.createBitmap(swipe.getWidth(), swipe.getHeight(), Bitmap.Config.ARGB_8888));
			Method drawChild = ViewGroup.class.getDeclaredMethod("drawChild", Canvas.class, View.class, long.class);
			drawChild.setAccessible(true);
			StandIns.await(() -> {
				try {
					for (int i = 0; i < swipe.getChildCount(); i++)
						drawChild.invoke(swipe, frame, swipe.getChildAt(i), SystemClock.uptimeMillis());
				} catch (Exception e) {
					throw new AssertionError(e);
				}
				return !swipe.isRefreshing();
			});
		} finally {
			ShadowView.setUseRealViewAnimations(false);
		}
	}

	/** The visible lists of the screen, each row as the texts its views show. */
	static String rows(Activity screen) {
		StringBuilder out = new StringBuilder();
		for (AdapterView<?> list : lists(screen.getWindow().getDecorView(), new ArrayList<>())) {
			ListAdapter adapter = (ListAdapter) list.getAdapter();
			out.append("   list ").append(screen.getResources().getResourceEntryName(list.getId())).append(": ")
					.append(adapter.getCount()).append(" rows\n");
			for (int i = 0; i < adapter.getCount(); i++)
				out.append("     ").append(i).append(": ").append(texts(adapter.getView(i, null, list), new StringBuilder()))
						.append("\n");
		}
		return out.toString();
	}

	static List<AdapterView<?>> lists(View v, List<AdapterView<?>> found) {
		if (v instanceof AdapterView && v.isShown())
			found.add((AdapterView<?>) v);
		else if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				lists(((ViewGroup) v).getChildAt(i), found);
		return found;
	}

	static StringBuilder texts(View v, StringBuilder out) {
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE && ((TextView) v).getText().length() > 0)
			out.append(out.length() > 0 ? " | " : "").append(((TextView) v).getText());
		else if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				texts(((ViewGroup) v).getChildAt(i), out);
		return out;
	}
}
