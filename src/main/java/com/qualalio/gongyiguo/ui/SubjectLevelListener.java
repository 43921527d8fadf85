/*
 * Stores the spinner position, not the row id, as UiEditSubject.level and logs each selection.
 * Clearing the selection only logs, so level keeps its last value.
 */
package com.qualalio.gongyiguo.ui;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

class SubjectLevelListener implements AdapterView.OnItemSelectedListener {
	SubjectLevelListener(UiEditSubject subject){
		this.subject = subject;
	}
	final UiEditSubject subject;
	@Override
	public void onItemSelected(AdapterView parent, View view, int position, long id) {
		Log.d("UiEditSubject", "select SpinPlanet pos:"+position+" id:"+id);
		subject.level = position;
	}
	@Override
	public void onNothingSelected(AdapterView parent) {
		Log.d("UiEditSubject", "SpinPlanet onNothingSelected");
	}
}
