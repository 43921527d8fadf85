/*
 * Holds the views of one notice row plus the position last bound to it, which
 * NoticeListAdapter.onClick reads back.
 */
package com.qualalio.gongyiguo.adapter;

import android.widget.ImageView;
import android.widget.TextView;

public final class NoticeItemHolder {

	final NoticeListAdapter owner;
	
	public NoticeItemHolder(NoticeListAdapter owner) {
		this.owner = owner;
	}

	public ImageView faceView;
	public ImageView imageView;
	public TextView nameView;
	public TextView titleView;
	public TextView levelView;
	public TextView messageView;

	public int position;

}
