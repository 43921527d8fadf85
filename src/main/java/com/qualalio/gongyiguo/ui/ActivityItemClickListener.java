/*
 * Item-click listener tied to a UiActivity whose onItemClick has an empty body, so a tap on a list
 * item does nothing here.
 */
package com.qualalio.gongyiguo.ui;

import android.view.View;
import android.widget.AdapterView;

class ActivityItemClickListener implements AdapterView.OnItemClickListener {

	final UiActivity activity;
	ActivityItemClickListener(final UiActivity u)
	{
		activity = u;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
	}

}
