/*
 * Keeps the six views of one inflated story row, stored as its tag, plus the adapter that created
 * it.
 */
package com.qualalio.gongyiguo.adapter;

import android.widget.ImageView;
import android.widget.TextView;

public final class StoryListViewHolder {
	public ImageView image;
	public TextView title;
	public TextView author;
	public TextView targetValue;
	public TextView currentValue;
	public TextView joinCount;
	final StoryListAdapter adapter;
	
	public StoryListViewHolder(StoryListAdapter adapter){
		this.adapter = adapter;
	}
}
