/*
 * Receives a click on one row that ListRenderer rendered, along with that row's zero-based index.
 */
package com.qualalio.gongyiguo.adapter;

import android.view.View;

public interface ItemClickCallback {
	
	public void onItemClick(View v, int position);
}
