/*
 * Holds the author, value, description and uptime text views of one row, tied to the
 * DonateListAdapter that created it.
 */
package com.qualalio.gongyiguo.adapter;

import android.widget.TextView;

public final class DonateHolder {

	final DonateListAdapter owner;

	public DonateHolder(DonateListAdapter owner) {
		this.owner = owner;
	}

	TextView authorView;
	TextView valueView;
	TextView descView;
	TextView uptimeView;

}
