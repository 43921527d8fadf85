/*
 * Shows the study list of one subject in a fragment and can also act as an alarm screen. When the
 * intent carries an alarm message, onCreate starts a looping vibration, takes the app's alarm lock
 * and shows a dialog with that message. A SubjectHandler posts SubjectCancelTask two minutes
 * later. Activity results are forwarded to the hosted fragment.
 */
package com.qualalio.gongyiguo.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.qualalio.gongyiguo.base.BaseUiAuth;
import com.qualalio.gongyiguo.fragment.StudyListFragment;
import com.qualalio.qianyan.R;

public class UiSubject extends BaseUiAuth {
	
	private String subject;
	private Fragment fragment = null;
	private FragmentTransaction transaction;
	/**
	 * Stays null unless an alarm message started it in onCreate.
	 */
	Vibrator vibrator;
	
	
	public void showAlert(String msg){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);  
        builder.setTitle("千言闹钟");
        builder.setMessage(msg);
        builder.setPositiveButton("关闭", new SubjectCancelDialogListener(this));  
  
        // Not cancelable, so back or an outside touch cannot close it; only the close button,
        // handled by SubjectCancelDialogListener, can.
        builder.setCancelable( false );
        builder.create().show();  
    }  
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results go only to the fragment created in onCreate; the superclass's onActivityResult
		// is not called.
		fragment.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_subject);
		Bundle extras = getIntent().getExtras();
		this.subject = extras.getString("subject");
		
		Log.d("UiSubject", "onCreate params="+extras);

		this.vibrator = null;
		String msg=extras.getString("alarm");
		if(msg!=null){
			this.vibrator=(Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			// Timings in ms: wait 500, vibrate 1000, three times over. Repeat index 0 restarts the
			// pattern from its start until it is cancelled.
			long[] pattern = {500,1000,500,1000,500,1000};   
			vibrator.vibrate(pattern,0);  
	        Log.d("UiSubject","vibrator on");
	        app.acquireAlarmLock();
	        showAlert(extras.getString("alarm"));
		}

		if (actionBar != null) {
			// standard navigation mode
			actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setTitle(R.string.subject);
		}
	    
		transaction = getSupportFragmentManager().beginTransaction();
	    // The fragment is created only when the layout has fragment_container; it is tagged info
	    // and built from the string subject, the viewer's id and this subject.
	    if (findViewById(R.id.fragment_container) != null){
	    	if(fragment == null){
	    		fragment=StudyListFragment.newInstance("subject", customer.getId(), subject);
		        transaction.add(R.id.fragment_container, fragment, "info"); 
		        transaction.commit();
	    	}else{
	    		transaction.attach(fragment);
	    	}
	    }
	    // runs after 2 minutes
	    new SubjectHandler(this).postDelayed(new SubjectCancelTask(this), 1000*60*2);
	}

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.ui_subject, menu);
		return true;
	}
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
            	this.finish();
            break;
            case R.id.action_help:
				// Help opens UiStudy as a view intent with study id 1007.
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
				i.setClass(this,UiStudy.class);
				Bundle params = new Bundle();
	        	params.putString("studyId","1007");
		        i.putExtras(params);
		        startActivity(i);
            break;
        }
        return super.onOptionsItemSelected(item);
    }
    
    @Override
    public void onStop() {
    	super.onStop();
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    }
    
}
