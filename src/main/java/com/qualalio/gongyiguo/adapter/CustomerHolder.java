/*
 * Keeps the face, signature, name and summary views of one customer row in CustomerListAdapter.
 */
package com.qualalio.gongyiguo.adapter;

import android.widget.ImageView;
import android.widget.TextView;

public final class CustomerHolder{
	final CustomerListAdapter adapter;
	public CustomerHolder(CustomerListAdapter a){adapter = a;}
	public ImageView faceView;
	public TextView signView;
	public TextView nameView;
	public TextView levelView;
}
