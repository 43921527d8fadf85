/*
 * PagerAdapter over parallel lists of page views and titles for TestViewPage. Position i uses
 * views[i] and titles[i], so titles needs at least as many entries as views.
 */
package com.qualalio.gongyiguo.test;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.ArrayList;

class TestPagerAdapter extends PagerAdapter {

	final TestViewPage page;
	final ArrayList views;
	final ArrayList titles;

	TestPagerAdapter(TestViewPage page, ArrayList views,ArrayList titles) {
		super();
		this.page = page;
		this.views = views;
		this.titles = titles;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return (CharSequence)titles.get(position);
	}

	

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public Object instantiateItem(View container, int position) {
		((ViewPager) container).addView((View) views.get(position));
		// The page view itself is returned as the key, which is why isViewFromObject can compare
		// by identity.
		return views.get(position);
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View)  views.get(position));

	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

}
