/*
 * Keeps the avatar view of one face row, its adapter and the last position it was reused for.
 */
package com.qualalio.gongyiguo.adapter;

import android.widget.ImageView;

public final class UserFaceHolder {
	public ImageView avatar;
	final UserFaceAdapter adapter;
	public int position;
	public UserFaceHolder(UserFaceAdapter adapter){
		this.adapter = adapter;
	}
}
