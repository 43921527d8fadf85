/*
 * Keeps the six views of one study row, found at inflation and stored as the row's tag, plus the
 * owning adapter.
 */
package com.qualalio.gongyiguo.adapter;

import android.widget.ImageView;
import android.widget.TextView;

public final class StudyViewHolder {
	public ImageView image;
	public TextView title;
	public TextView uptime;
	public TextView comment;
	public TextView mark;
	public TextView type;
	final StudyListAdapter adapter;
	
	public StudyViewHolder(StudyListAdapter adapter){
		this.adapter = adapter;
	}
}
