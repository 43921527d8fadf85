/*
 * Keeps the title view of a subject header row, stored as that row's tag.
 */
package com.qualalio.gongyiguo.adapter;

import android.widget.TextView;

public final class SubjectHeaderHolder {
	public TextView title;
	final SubjectListAdapter adapter;
	
	public SubjectHeaderHolder(SubjectListAdapter adapter){
		this.adapter = adapter;
	}
}
