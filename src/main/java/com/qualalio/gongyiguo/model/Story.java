/*
 * Holds one story entry as public string fields, read through getters; there are no setters, so
 * values are filled through the fields themselves.
 */
package com.qualalio.gongyiguo.model;

import com.qualalio.gongyiguo.base.BaseModel;

public class Story extends BaseModel {
	/**
	 * Amounts and counts such as currentValue, targetValue, viewCount, memberCount and remainDay
	 * are strings, so callers parse them before doing any arithmetic.
	 */
	public String id, title, titleImage, desc, currentValue, targetValue, longName, customerId,
			viewCount, remainDay, status, member, memberCount, address, beginTime, uptime;

	public String getId() { return id; }
	public String getTitle() { return title; }
	public String getTitleImage() { return titleImage; }
	public String getDesc() { return desc; }
	public String getCurrentValue() { return currentValue; }
	public String getTargetValue() { return targetValue; }
	public String getLongName() { return longName; }
	public String getCustomerId() { return customerId; }
	public String getViewCount() { return viewCount; }
	public String getRemainDay() { return remainDay; }
	public String getStatus() { return status; }
	public String getMember() { return member; }
	public String getMemberCount() { return memberCount; }
	public String getAddress() { return address; }
	public String getBeginTime() { return beginTime; }
	public String getUptime() { return uptime; }
}
