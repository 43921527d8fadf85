/*
 * Keeps one record row's views and the list position it currently shows, which UserRecordAdapter's
 * shared onClick uses to find the clicked record.
 */
package com.qualalio.gongyiguo.adapter;

import android.widget.Button;
import android.widget.TextView;

public final class UserRecordHolder {
	final UserRecordAdapter adapter;
	public UserRecordHolder(UserRecordAdapter a){
		adapter = a;
		}

	public TextView titleView;
	public TextView toUserView;
	public TextView agreeView;
	
	public Button uploadButton;
	public Button shareButton;
	public TextView leftTimeView;
	public Button deleteButton;
	public int position;
}
