/*
 * Turns an int array into a bottom-aligned row of equal-width bars scaled to its largest entry;
 * each bar keeps its day offset and value and, through TimeBarClickListener, logs and toasts them
 * when tapped.
 */
package com.qualalio.gongyiguo.base;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.qualalio.qianyan.R;

import org.a.b_2;

/**
 * The practice chart of RecordTimeDialog: one bar a day, oldest on the left, today (times[0]) on
 * the right, each as high as the day's minutes. A tapped bar tells its minutes.
 */
public class TimeBarView {
	private final Context context;

	public TimeBarView(Context context) {
		this.context = context;
	}

	public View createView(int[] times) {
		LinearLayout chart = new LinearLayout(context);
		chart.setOrientation(LinearLayout.HORIZONTAL);
		chart.setGravity(Gravity.BOTTOM);
		float density = context.getResources().getDisplayMetrics().density;
		// Starting at 1 keeps the divisor nonzero, so an empty or all-zero array still builds and
		// gives 2 dp bars.
		int max = 1;
		for (int t : times) {
			max = Math.max(max, t);
		}
		for (int i = times.length - 1; i >= 0; i--) {
			Bar bar = new Bar(context, i, times[i]);
			bar.setOnClickListener(new TimeBarClickListener(this));
			// Width 0 with weight 1 shares the row width evenly; height is (2 + 150*t/max) dp in
			// integer maths, e.g. times {30, 60} give 77 dp for today and 152 dp for the day
			// before.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
					(int) ((2 + 150 * times[i] / max) * density), 1);
			params.setMargins(2, 0, 2, 0);
			chart.addView(bar, params);
		}
		return chart;
	}

	static class Bar extends View implements b_2 {
		final int daysAgo, minutes;

		Bar(Context context, int daysAgo, int minutes) {
			super(context);
			this.daysAgo = daysAgo;
			this.minutes = minutes;
			setBackgroundColor(context.getResources().getColor(daysAgo == 0 ? R.color.time_bar_today : R.color.time_bar));
		}

		@Override
		public void a(String name) {
			Log.d(name, daysAgo + ":" + minutes);
			Toast.makeText(getContext(), (daysAgo == 0 ? "今日" : daysAgo + "天前") + " " + minutes + "分钟",
					Toast.LENGTH_SHORT).show();
		}
	}
}
