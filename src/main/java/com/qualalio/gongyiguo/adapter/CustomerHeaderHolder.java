/*
 * Keeps the title view of a section header row in CustomerListAdapter.
 */
package com.qualalio.gongyiguo.adapter;

import android.widget.TextView;

public final class CustomerHeaderHolder {
	final CustomerListAdapter adapter;
	public CustomerHeaderHolder(CustomerListAdapter a){adapter = a;}
	public TextView titleView;
}
