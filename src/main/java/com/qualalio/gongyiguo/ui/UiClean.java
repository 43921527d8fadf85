/*
 * Offers two one-shot buttons on a maintenance screen: one empties the app's image, face, update
 * and record directories, and the other recreates the local tables through each DAO. cleanState
 * records what was done (0 nothing, 1 files cleared, 2 tables rebuilt). navigateHome reads it:
 * after a rebuild, the main activity is started with FLAG_ACTIVITY_CLEAR_TOP but without
 * FLAG_ACTIVITY_SINGLE_TOP. An existing instance is then recreated rather than handed the intent.
 */
package com.qualalio.gongyiguo.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.qualalio.gongyiguo.base.BaseUi;
import com.qualalio.gongyiguo.base.StoragePaths;
import com.qualalio.gongyiguo.dao.NoticeDao;
import com.qualalio.gongyiguo.dao.RecordDao;
import com.qualalio.gongyiguo.dao.RecordTimeDao;
import com.qualalio.gongyiguo.dao.ShowDao;
import com.qualalio.gongyiguo.dao.StudyDao;
import com.qualalio.gongyiguo.dao.SubjectTable;
import com.qualalio.gongyiguo.fragment.MainActivity;
import com.qualalio.qianyan.R;

import java.io.File;

public class UiClean extends BaseUi implements View.OnClickListener {
	private String TAG = "UiClean";
	private Button clearFilesButton;
	private Button rebuildDataButton;
	/**
	 * Only rises: file clearing moves 0 to 1, and a rebuild sets 2 from any value, so a later file
	 * clearing never lowers 2.
	 */
	private int cleanState = 0;
	
	/**
	 * Depth-first: children are deleted before their directory, because File.delete fails on a
	 * non-empty directory. A path that is neither a file nor a directory, such as a missing one,
	 * is left alone. listFiles returning null is treated like an empty directory.
	 */
	public static void deleteRecursive(File fileOrDirectory) {
	    if (fileOrDirectory.isFile()) {
	        fileOrDirectory.delete();
	    } else if (fileOrDirectory.isDirectory()) {
	    	File[] children = fileOrDirectory.listFiles();
	    	if (children != null && children.length != 0){
		    	for (int i=0;i<children.length;i++){
		    		deleteRecursive(children[i]);
		    	}
		    	fileOrDirectory.delete();
	    	}else{
	        	fileOrDirectory.delete();
	        }
	    }
	}
	
	/**
	 * Empties a directory but keeps the directory itself; a file or a missing path is ignored.
	 */
	public static void clearDirectory(File fileOrDirectory){
		 if (!fileOrDirectory.isFile() && fileOrDirectory.isDirectory()) {
		    	File[] children = fileOrDirectory.listFiles();
		    	if (children != null && children.length != 0){
			    	for (int i=0;i<children.length;i++){
			    		deleteRecursive(children[i]);
			    	}
		    	}
		 }
	}
	
	private void clearAppDirs(){
		File appDir = new File(StoragePaths.appDir);
		// Only the top app directory is created; a missing subdirectory is simply skipped by
		// clearDirectory.
		if(!appDir.exists()) appDir.mkdir();
		clearDirectory(new File(StoragePaths.imagesDir));
		clearDirectory(new File(StoragePaths.facesDir));
		clearDirectory(new File(StoragePaths.updateDir));
		clearDirectory(new File(StoragePaths.recordDir));
	}	
	
	private void clearLocalData(){
		new StudyDao(this).recreateTable();
		new SubjectTable(this).recreateTable();
		new RecordDao(this).recreateTable();
		new RecordTimeDao(this).recreateTable();
		new ShowDao(this).recreateTable();
		new NoticeDao(this).recreateTable();		
	}
	
	@Override  
    public void navigateHome(){
	    Intent mainIntent = new Intent(Intent.ACTION_VIEW);
	    mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    if (cleanState != 2) {
	    	mainIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
	    }
	    mainIntent.setClass(this, MainActivity.class);
	    startActivity(mainIntent);
    }	
	
	@Override
	public void onClick(View view) {
		switch(view.getId()){

		case R.id.add_free_text:
			clearFilesButton.setText(" ... ");
			clearAppDirs();
			// Each button is disabled after one use, so each clearing runs at most once per screen
			// instance.
			clearFilesButton.setEnabled(false);
			clearFilesButton.setText("清理完成");
			if (cleanState == 0) {
				cleanState = 1;
			}
			break;
		case R.id.add_subject:
			rebuildDataButton.setText(" ... ");
			clearLocalData();
			rebuildDataButton.setEnabled(false);
			rebuildDataButton.setText("清理完成");
			// Set unconditionally so navigateHome drops SINGLE_TOP whenever tables were rebuilt.
			cleanState = 2;
			break;
		}
	}	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	   
		setContentView(R.layout.ui_clean);
		setTitle(R.string.app_clean);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		
		clearFilesButton = (Button) findViewById(R.id.add_free_text);
		rebuildDataButton = (Button) findViewById(R.id.add_subject);
		clearFilesButton.setOnClickListener(this);
		rebuildDataButton.setOnClickListener(this);
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        Bundle extras = new Bundle();
        boolean handled;
        switch (itemId) {
            // The up arrow goes through navigateHome, so cleanState decides the intent flags there
            // too.
            case android.R.id.home:
            	navigateHome();
            	handled = true;
            	break;
            default:
            	handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }
}
