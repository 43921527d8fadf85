/*
 * Click listener for one rendered row: it carries the row index and passes the click to the
 * renderer's callback.
 */
package com.qualalio.gongyiguo.adapter;

import android.view.View;

class ItemClickForwarder implements View.OnClickListener {

	final ListRenderer owner;

	final int position;
	
	ItemClickForwarder(ListRenderer owner, int position) {
		this.owner = owner;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		owner.itemClickListener.onItemClick(v, position);
	}
	
}
