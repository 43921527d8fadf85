/*
 * Profile screen built from action bar tabs, each backed by a UserTabListener given a tag and a
 * fragment class. Three tabs are always added; two more appear only when the profile belongs to
 * the signed-in customer. Activity results are logged and handed to currentFragment.
 */
package com.qualalio.gongyiguo.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.MenuItem;

import com.qualalio.gongyiguo.base.BaseUiAuth;
import com.qualalio.gongyiguo.fragment.MembersFragment;
import com.qualalio.gongyiguo.fragment.RecordsFragment;
import com.qualalio.gongyiguo.fragment.StudyListFragment;
import com.qualalio.gongyiguo.fragment.SubjectsFragment;
import com.qualalio.qianyan.R;

public class UiUser extends BaseUiAuth  {
	
	/**
	 * Read from the int extra customer and compared with the signed-in customer's id to decide
	 * whether the extra tabs are added.
	 */
	int userId;
	Fragment currentFragment = null;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.v("UiUser", "onActivityResult request = " + requestCode);
		Log.v("UiUser", "onActivityResult result = " + resultCode);
		currentFragment.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_user);
		
		userId = getIntent().getExtras().getInt("customer");
		
		
		if (actionBar != null) {
			// tab navigation mode
			actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
			actionBar.setDisplayShowTitleEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayUseLogoEnabled(false);
			actionBar.setTitle(R.string.user_radio);
		}

        // The tab calls below use actionBar without the null check above, so this screen needs an
        // action bar.
        ActionBar.Tab tabSubject = actionBar.newTab().setText(R.string.tab_subject)
                .setTabListener(new UserTabListener<SubjectsFragment>(this,"mysubject", SubjectsFragment.class));
        actionBar.addTab(tabSubject);
        

        // The focus and fans tabs both use MembersFragment and differ only by their tag string.
        ActionBar.Tab tabFocus = actionBar.newTab().setText(R.string.tab_focus)
                .setTabListener(new UserTabListener<MembersFragment>(this,"focus", MembersFragment.class));
        actionBar.addTab(tabFocus);
        

        ActionBar.Tab tabFans = actionBar.newTab().setText(R.string.tab_fans)
                .setTabListener(new UserTabListener<MembersFragment>(this,"members", MembersFragment.class));
        actionBar.addTab(tabFans);
        
        
        // Integer.valueOf parses the customer id string; e.g. userId 42 with id "42" adds the chat
        // and at-me tabs, while a non-numeric id throws NumberFormatException.
        if(userId == Integer.valueOf(customer.getId())){
	        ActionBar.Tab tabChat = actionBar.newTab().setText(R.string.tab_chat)
	                .setTabListener(new UserTabListener<StudyListFragment>(this,"myradio", StudyListFragment.class));
	        actionBar.addTab(tabChat);
	        
	        ActionBar.Tab tabAtMe = actionBar.newTab().setText(R.string.tab_atme)
	                .setTabListener(new UserTabListener<RecordsFragment>(this,"3", RecordsFragment.class));
	        actionBar.addTab(tabAtMe);
        }
		
	}
	
	@Override
	public void onNewIntent(Intent intent){
		// Only logs the new intent; the tabs are not rebuilt, so the profile chosen at first
		// launch stays.
		super.onNewIntent(intent);
		Log.v("UiUser", "onNewIntent = " + intent);
	}
	

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
            	this.finish();
            break;
            case R.id.action_help:
				// Help opens UiStudy as a view intent with study id 1002.
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
				i.setClass(this,UiStudy.class);
				Bundle params = new Bundle();
	        	params.putString("studyId","1002");
		        i.putExtras(params);
		        startActivity(i);
            break;
        }
        return super.onOptionsItemSelected(item);
    }
}
