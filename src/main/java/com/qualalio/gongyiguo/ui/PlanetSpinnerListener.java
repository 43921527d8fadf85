package com.qualalio.gongyiguo.ui;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

class PlanetSpinnerListener implements AdapterView.OnItemSelectedListener {
	PlanetSpinnerListener(UiEditSubject subject){
		this.subject = subject;
	}
	final UiEditSubject subject;
	@Override
	public void onItemSelected(AdapterView arg0, View arg1, int arg2, long arg3) {
		Log.d("UiEditSubject", "select SpinPlanet pos:"+arg2+" id:"+arg3);
		subject.level = arg2;
	}
	@Override
	public void onNothingSelected(AdapterView arg0) {
		Log.d("UiEditSubject", "SpinPlanet onNothingSelected");
	}
}
