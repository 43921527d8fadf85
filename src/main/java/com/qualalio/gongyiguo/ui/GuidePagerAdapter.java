/*
 * Pages a fixed list of prebuilt views for the guide screen, with each view serving as its own
 * page key, so a page is simply added to or removed from the ViewPager as it comes into or leaves
 * range.
 */
package com.qualalio.gongyiguo.ui;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;

import java.util.List;

public class GuidePagerAdapter extends PagerAdapter {
	private List pages;
	
	public GuidePagerAdapter(UiGuide guide, List pages) {
		this.guide = guide;
		this.pages = pages;
		
	}
	
	@Override
	public void startUpdate(View container) {
	}
	
	@Override
	public int getCount() {
		// A null list counts as zero pages instead of throwing.
		return pages != null ? pages.size() : 0;
	}
	
	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the view itself, so an identity comparison is enough.
		return view == object;
	}
	
	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) pages.get(position));
	}
	
	@Override
	public Object instantiateItem(View container, int position) {
		Log.w(guide.tag, "instantiateItem arg1 = " + position);
		((ViewPager) container).addView((View) pages.get(position), 0);
		return pages.get(position);
	}
	
	@Override
	public void finishUpdate(View container) {
	}
	
	@Override
	public Parcelable saveState() {
		// Returning null saves no adapter state, so restoreState has nothing to restore.
		return null;
	}
	
	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	final UiGuide guide;
}
