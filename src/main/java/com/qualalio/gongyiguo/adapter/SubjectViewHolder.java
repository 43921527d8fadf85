/*
 * Keeps the six views of one subject row, found at inflation and stored as the row's tag, plus the
 * owning adapter.
 */
package com.qualalio.gongyiguo.adapter;

import android.widget.ImageView;
import android.widget.TextView;

public final class SubjectViewHolder {
	public ImageView image;
	public TextView title;
	public TextView author;
	public TextView comment;
	public TextView mark;
	public TextView type;
	final SubjectListAdapter adapter;
	
	public SubjectViewHolder(SubjectListAdapter adapter){
		this.adapter = adapter;
	}
}
