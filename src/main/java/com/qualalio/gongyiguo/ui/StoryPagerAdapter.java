/*
 * Pages the story screen's prebuilt views, with titles taken from a parallel list; each view is
 * its own page key, added to the ViewPager when needed and removed when dropped.
 */
package com.qualalio.gongyiguo.ui;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.ArrayList;

class StoryPagerAdapter extends PagerAdapter {
	StoryPagerAdapter(UiStory story,ArrayList views,ArrayList titles){
		this.story = story;
		this.views = views;
		this.titles = titles;
	}
	final UiStory story;
	final ArrayList views;
	final ArrayList titles;
	
	@Override
	public int getCount() {
		// The page count follows the views list only.
		return views.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// The titles list must have an entry for every view position, or this throws.
		return (CharSequence) titles.get(position);
	}

	@Override
	public Object instantiateItem(View container, int position) {
		((ViewPager) container).addView((View) (views.get(position)));
		return views.get(position);
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) (views.get(position)));
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
