/*
 * Spinner listener that stores the selected position directly as the study's level, so level is
 * the zero-based index of the chosen item; e.g. picking the third entry sets level 2. An empty
 * selection only logs and leaves level as it was.
 */
package com.qualalio.gongyiguo.ui;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

class StudyLevelListener implements AdapterView.OnItemSelectedListener {

	final UiEditStudy study;

	StudyLevelListener(UiEditStudy study)
     {
   		this.study = study; 	 
     }
			
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		Log.d("UiEditStudy", "select SpinPlanet pos:" + position + " id:" + id);
		study.level = position;
	}
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		Log.d("UiEditStudy", "SpinPlanet onNothingSelected");
	}
}
