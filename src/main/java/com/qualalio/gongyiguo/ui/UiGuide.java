/*
 * Decides at launch whether to show a two-page swipe guide or go straight to MainActivity.
 * onCreate first checks a launch counter kept in SharedPreferences for each version. When the
 * guide is shown, initPager builds the pages and registers this activity as the page listener, and
 * initDots then matches the pages with indicator dots. Page changes move the disabled dot, and
 * letting the pager come to rest on the last page after a drag ends the guide.
 */
package com.qualalio.gongyiguo.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.qualalio.gongyiguo.base.BaseApp;
import com.qualalio.gongyiguo.base.BaseUi;
import com.qualalio.gongyiguo.fragment.MainActivity;
import com.qualalio.qianyan.R;

import java.util.ArrayList;
import java.util.List;

public class UiGuide extends BaseUi implements OnPageChangeListener {

	private ViewPager pager;

	private List pageViews;

	private ImageView[] dots;

	private int currentDot;

	private GuidePagerAdapter pagerAdapter;

	String tag="UiGuide";

	boolean isSettling = false;

	private int guideCount = 0;

	/**
	 * Takes one child ImageView from the dots layout for each page, so that layout must hold at
	 * least as many children as pageViews has pages. The disabled dot marks the current page.
	 */
	private void initDots() {
		LinearLayout dotsGroup = (LinearLayout) findViewById(R.id.dots);
		dots = new ImageView[pageViews.size()];

		for (int i = 0; i < pageViews.size(); i++) {
			dots[i] = (ImageView) dotsGroup.getChildAt(i);
			dots[i].setEnabled(true);
		}
		currentDot = 0;
		dots[currentDot].setEnabled(false);
	}
	private void selectDot(int position) {
		if (position < 0 || position > pageViews.size()-1 || currentDot == position) {
			currentDot = 0;
			return;
		}
		dots[position].setEnabled(false);
		dots[currentDot].setEnabled(true);
		currentDot = position;
	}

	private void initPager() {
		LayoutInflater inflater = LayoutInflater.from(this);

		pageViews = new ArrayList();
		pageViews.add(inflater.inflate(R.layout.ui_guide_1, null));
		pageViews.add(inflater.inflate(R.layout.ui_guide_2, null));

		pagerAdapter = new GuidePagerAdapter(this, pageViews);

		pager = (ViewPager) findViewById(R.id.guidepager);
		pager.setAdapter(pagerAdapter);
		pager.setOnPageChangeListener(this);
	}

	// counts launches per version; the guide is skipped on odd counts and after ten launches
	private boolean shouldSkipGuide() {
		int curNum = BaseApp.versionCode;
		SharedPreferences prefs = getSharedPreferences("first_pref",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		// The count is read before it is incremented. With the version code unchanged, the first
		// launch sees 0 and shows the guide, and the second sees 1 and skips it. Launch eleven
		// sees 10 and shows it, and from launch twelve (count 11) on it always skips.
		guideCount = prefs.getInt("GuideCount_" + curNum, 0);
		Log.d(tag, "guideCount_"+curNum+"=" + guideCount);
		editor.putInt("GuideCount_" + curNum, guideCount + 1);
		editor.commit();

		if (guideCount > 10) {
			return true;
		} else if (guideCount % 2 == 0) {
			return false;
		}
		return true;
	}

	private void goToMain(){
		Intent mainIntent = new Intent();
		mainIntent.setClass(UiGuide.this, MainActivity.class);
		// finish() right after starting MainActivity removes the guide, so Back from the main
		// screen does not come back here.
		mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(mainIntent);
		finish();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		switch (state) {
		case android.support.v4.view.ViewPager.SCROLL_STATE_DRAGGING:
			isSettling = false;
			break;
		case android.support.v4.view.ViewPager.SCROLL_STATE_IDLE:
			// This only fires when the idle state follows a drag with no settling in between. A
			// fling that settles onto the last page leaves isSettling true, so the user has to
			// drag again there to leave.
			if (pager.getCurrentItem() == pagerAdapter.getCount() -1
					&& !isSettling) {
				Log.d(tag, "onPageScrollStateChanged last page");
				goToMain();
			}
			break;
		case android.support.v4.view.ViewPager.SCROLL_STATE_SETTLING:
			isSettling = true;
			break;
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		selectDot(position);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		statistics.start();

		setContentView(R.layout.ui_guide);
		if (shouldSkipGuide()) {
			goToMain();
		} else {
			initPager();
			initDots();
		}
	}
}
