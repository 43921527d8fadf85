package com.qualalio.gongyiguo.ui;

import android.app.Activity;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;

import java.util.List;

public class GuidePagerAdapter extends PagerAdapter {
	private Activity activity;
	private List pages;
	
	public GuidePagerAdapter(UiGuide guideController, List pages, Activity activity) {
		this.guide = guideController;
		this.pages = pages;
		this.activity = activity;
		
	}
	
	@Override
	public void startUpdate(View arg0) {
	}
	
	@Override
	public int getCount() {
		return pages != null ? pages.size() : 0;
	}
	
	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}
	
	@Override
	public void destroyItem(View arg0, int arg1, Object arg2) {
		((ViewPager) arg0).removeView((View) pages.get(arg1));
	}
	
	@Override
	public Object instantiateItem(View arg0, int arg1) {
		Log.w(guide.tag, "instantiateItem arg1 = " + arg1);
		((ViewPager) arg0).addView((View) pages.get(arg1), 0);
		return pages.get(arg1);
	}
	
	@Override
	public void finishUpdate(View arg0) {
	}
	
	@Override
	public Parcelable saveState() {
		return null;
	}
	
	@Override
	public void restoreState(Parcelable arg0, ClassLoader arg1) {
	}

	final UiGuide guide;
}
