/*
 * Keeps the title view of a study header row, stored as that row's tag.
 */
package com.qualalio.gongyiguo.adapter;

import android.widget.TextView;

public final class StudyHeaderHolder {
	public TextView title;
	final StudyListAdapter adapter;
	
	public StudyHeaderHolder(StudyListAdapter adapter){
		this.adapter = adapter;
	}
}
