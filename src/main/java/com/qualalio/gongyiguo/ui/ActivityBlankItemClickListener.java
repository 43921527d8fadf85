package com.qualalio.gongyiguo.ui;

import android.view.View;
import android.widget.AdapterView;

/**
 * Item clicks on this list are accepted and ignored.
 */
class ActivityBlankItemClickListener implements AdapterView.OnItemClickListener {

	final UiActivity activity;
	ActivityBlankItemClickListener(final UiActivity u)
	{
		activity = u;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	    
	}
	
}
