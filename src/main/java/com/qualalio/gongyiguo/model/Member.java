package com.qualalio.gongyiguo.model;

import com.qualalio.gongyiguo.base.BaseModel;

/**
 * Member entry as three public strings with read-only getters; each stays null until assigned
 * directly.
 */
public class Member extends BaseModel {
	public String customerId, longName, face;

	public String getCustomerId() { return customerId; }
	public String getLongName() { return longName; }
	public String getFace() { return face; }
}
