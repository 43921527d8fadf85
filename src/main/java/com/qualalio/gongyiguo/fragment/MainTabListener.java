package com.qualalio.gongyiguo.fragment;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;

import com.qualalio.gongyiguo.model.Customer;

/**
 * Creates a tab's fragment on first selection and reattaches that same instance on later
 * selections. Unselecting detaches it, so its state is kept.
 */
public class MainTabListener implements ActionBar.TabListener {
	private Fragment currentFragment;
	private final Activity hostActivity;
	private final String tag;
	private final Class fragmentClass;
	
	final MainActivity activity;
	
	/**
	 * Instantiates a new tab listener.
	 * 
	 * @param host
	 *            the host
	 * @param tag
	 *            the tag
	 */
	public MainTabListener(MainActivity activity, Activity host, String tag) {
		this.activity = activity;
		this.hostActivity = host;
		this.tag = tag;
		this.fragmentClass = null;
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		// if the Fragment is not initialized, create it and add it to the
		// transaction
		Customer customer = Customer.getInstance();
		if (currentFragment == null) {
			// The "lesson" and "member" tabs also create their fragments with level "free". An
			// unknown tag leaves currentFragment null.
			if ( tag.equals("free")){
				currentFragment = StudyListFragment.newInstance("free",customer.getId(),"0");
				ft.add(android.R.id.content, currentFragment,  tag);
			}else if ( tag.equals("notice")){
				currentFragment = NoticesFragment.newInstance("notice", customer.getId());
				ft.add(android.R.id.content, currentFragment,  tag);
			}else if ( tag.equals("lesson")){
				currentFragment = SubjectsFragment.newInstance("free",customer.getId());
				ft.add(android.R.id.content, currentFragment,  tag);
			}else if ( tag.equals("member")){
				currentFragment = MembersFragment.newInstance("free",customer.getId());
				ft.add(android.R.id.content, currentFragment,  tag);
			}
			

		} else {
			// if it exists, simply attach it in order to show it
			ft.attach(currentFragment);
		}		
		// Set on every selection, new or reattached, so the activity tracks the selected tab's
		// fragment.
		activity.currentFragment = currentFragment;
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
		if (currentFragment != null) {
			// Detach the fragment, because another one is being attached
			ft.detach(currentFragment);
		}
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

}
