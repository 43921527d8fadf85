/*
 * Holds the title view of one header row for a NoticeListAdapter.
 */
package com.qualalio.gongyiguo.adapter;

import android.widget.TextView;

public final class NoticeHeaderHolder {

	final NoticeListAdapter owner;
	
	public NoticeHeaderHolder(NoticeListAdapter owner) {
		this.owner = owner;
	}

	public TextView titleView;

}
