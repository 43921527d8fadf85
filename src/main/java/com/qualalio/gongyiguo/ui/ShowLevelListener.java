/*
 * Records the position chosen in a spinner as UiEditShow.level and logs each selection. When the
 * selection clears, only a log line is written and level keeps its last value.
 */
package com.qualalio.gongyiguo.ui;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

class ShowLevelListener implements AdapterView.OnItemSelectedListener {

	final UiEditShow show;

	ShowLevelListener(UiEditShow show) {
		this.show = show;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		Log.d("UiEditShow", "select SpinPlanet pos:" + position + " id:" + id);
		// The spinner position is the show position sent to the server.
		show.level = position;
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		Log.d("UiEditShow", "SpinPlanet onNothingSelected");
	}
}
