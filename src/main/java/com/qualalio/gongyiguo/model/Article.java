/*
 * Holds one article as six public string fields with read-only getters; code that fills it assigns
 * the public fields directly, and unset fields stay null.
 */
package com.qualalio.gongyiguo.model;

import com.qualalio.gongyiguo.base.BaseModel;

public class Article extends BaseModel {
	public String customerId, title, longName, image, content, uptime;

	public String getCustomerId() { return customerId; }
	public String getTitle() { return title; }
	public String getLongName() { return longName; }
	public String getImage() { return image; }
	public String getContent() { return content; }
	public String getUptime() { return uptime; }
}
