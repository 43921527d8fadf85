/*
 * Holds a state and a notice string, read through getters only.
 */
package com.qualalio.gongyiguo.model;

import com.qualalio.gongyiguo.base.BaseModel;

public class RoomStatus extends BaseModel {
	public String state, notice;

	public String getState() { return state; }
	public String getNotice() { return notice; }
}
