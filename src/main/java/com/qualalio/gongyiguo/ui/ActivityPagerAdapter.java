/*
 * Pages a fixed list of views for a UiActivity's ViewPager and takes each page's title from a
 * parallel list. The View itself serves as the page object, so isViewFromObject compares by
 * identity, instantiateItem adds the view to the pager, and destroyItem removes it again.
 */
package com.qualalio.gongyiguo.ui;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.ArrayList;

class ActivityPagerAdapter extends PagerAdapter {

	final UiActivity activity;
	final ArrayList views;
	final ArrayList titles;
	ActivityPagerAdapter(final UiActivity u, final ArrayList v, final ArrayList t)
	{
		activity = u;
		views = v;
		titles = t;
	}
	
	@Override
    public int getCount() {
		
		return views.size();
	}
	
	@Override
    public boolean isViewFromObject(View view, Object object) {
			
		return (view == object);
	}
	
	@Override  
    public CharSequence getPageTitle(int position) {
		
		// titles must hold a CharSequence at every position that views has, or the lookup or the
		// cast throws.
		return (CharSequence)titles.get(position);
	}
	
	@Override  
    public Object instantiateItem(View container, int position) {
		((ViewPager) container).addView((View)views.get(position));  
        return views.get(position);  
    }  
  
	@Override  
    public void destroyItem(View container, int position, Object object) {  
        ((ViewPager) container).removeView((View)views.get(position));  
    } 
   
}
