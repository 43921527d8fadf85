/*
 * Holds the avatar and name views of one member row, tied to its MemberListAdapter.
 */
package com.qualalio.gongyiguo.adapter;

import android.widget.ImageView;
import android.widget.TextView;

public final class MemberViewHolder {

	final MemberListAdapter owner;

	public MemberViewHolder(MemberListAdapter owner) {
		this.owner = owner;
	}

	public ImageView avatar;

	TextView nameView;

}
