/*
 * Lazily creates the fragment for one ActionBar tab of a UiUser screen and switches it in and out
 * through the transaction each callback supplies. On first selection, the tag picks the fragment
 * type and its arguments, and the new fragment is added to the content view under that tag. Later
 * selections reattach the same instance, and unselecting detaches it. Each selection also records
 * the fragment, which may be null, as the UiUser's currentFragment.
 */
package com.qualalio.gongyiguo.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.util.Log;

import com.qualalio.gongyiguo.fragment.MembersFragment;
import com.qualalio.gongyiguo.fragment.RecordsFragment;
import com.qualalio.gongyiguo.fragment.StudyListFragment;
import com.qualalio.gongyiguo.fragment.SubjectsFragment;

public class UserTabListener<T extends Fragment> implements ActionBar.TabListener {
	final UiUser user;
    private Fragment fragment;
    private final String tag;
    private final Class fragmentClass;

    /**
      * @param tag  The identifier tag for the fragment
      */
    public UserTabListener(final UiUser u, final String tag, final Class clz) {
    	user = u;
        this.tag = tag;
        this.fragmentClass = clz;
    }

    /* Tab listener callbacks */

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        
    	if(tag.equals("myradio"))
    	{

    	}
    	
        // Check if the fragment is already initialized
        if (fragment == null) {
            // If not, instantiate and add it to the activity
            if(tag.equals("mysubject")){
				// The "mysubject" tab also passes "myradio" as the first argument to
				// SubjectsFragment.
				fragment = SubjectsFragment.newInstance("myradio", String.valueOf(user.userId));
       			ft.add(android.R.id.content, fragment, tag);
            }
            else if(tag.equals("myradio"))
            {
				fragment = StudyListFragment.newInstance("myradio", String.valueOf(user.userId), "0");
   				ft.add(android.R.id.content, fragment, tag);
			} 
            else if(tag.equals("members"))
            {
				fragment = MembersFragment.newInstance("fans", String.valueOf(user.userId));
   				ft.add(android.R.id.content, fragment, tag);
            } 
            else if(tag.equals("focus"))
            {
				fragment = MembersFragment.newInstance("focus", String.valueOf(user.userId));
   				ft.add(android.R.id.content, fragment, tag);
            }
           	else if(tag.equals("2"))
        	{
				// Tags "2" and "3" both open a RecordsFragment: mode "2" for the shown userId, or
				// mode "1" for the customer's own id.
				fragment = RecordsFragment. newInstance(
						"2", String.valueOf(user.userId));
   				ft.add(android.R.id.content, fragment, tag);
        	} 
          	else if(tag.equals("3"))
        	{
          		// A fragment is created only when the shown userId equals the customer's id, which
          		// must parse as an integer; for anyone else fragment stays null, so nothing is
          		// added and currentFragment becomes null.
          		if(user.userId == Integer.valueOf(user.customer.getId()).intValue())
          		{
          			fragment = RecordsFragment. newInstance(
          										"1", user.customer.getId());
          			ft.add(android.R.id.content, fragment, tag);
                } 
        	} 
        }
        else {
            // If it exists, show it again
        	ft.attach(fragment);
        }
        
        Log.d("UiUser", "mFragment tag = " + tag);
        
        user.currentFragment = fragment;
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
        // A tab whose fragment was never created has nothing to detach.
        if (fragment != null) {
            // Detach the fragment while another tab is shown
        	ft.detach(fragment);
        }
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
        // Nothing to do when the tab is reselected
    }

}
