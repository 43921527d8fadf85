package com.qualalio.gongyiguo.model;

import com.qualalio.gongyiguo.base.BaseModel;

/**
 * Holds a donation entry as five public string fields with read-only getters; code that fills it
 * assigns the fields directly.
 */
public class Donate extends BaseModel {
	public String customerId, longName, value, desc, uptime;

	public String getCustomerId() { return customerId; }
	public String getLongName() { return longName; }
	public String getValue() { return value; }
	public String getDesc() { return desc; }
	public String getUptime() { return uptime; }
}
