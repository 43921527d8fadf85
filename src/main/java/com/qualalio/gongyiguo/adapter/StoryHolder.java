/*
 * Keeps the title, time, name, address, face and member views of one story row, tied to its
 * StoryAdapter.
 */
package com.qualalio.gongyiguo.adapter;

import android.widget.ImageView;
import android.widget.TextView;

public final class StoryHolder {
	final StoryAdapter adapter;
	public StoryHolder(StoryAdapter a){
		adapter = a;
		}
	public TextView titleView;
	public TextView timeView;
	public TextView nameView;
	public TextView addressView;
	public ImageView faceView;
	public TextView memberView;
}
