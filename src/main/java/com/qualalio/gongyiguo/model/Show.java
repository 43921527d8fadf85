/*
 * Holds one show entry as plain string fields, each with a getter and a setter. Every value,
 * including position and the two time fields, stays text, and nothing here checks or parses it.
 */
package com.qualalio.gongyiguo.model;

import com.qualalio.gongyiguo.base.BaseModel;

public class Show extends BaseModel {
	/**
	 * All fourteen fields are public, so callers can set them directly as well as through the
	 * setters.
	 */
	public String id, position, author, type, target, state, title, image, url, value, lang, city,
			downTime, uptime;

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getPosition() { return position; }
	public void setPosition(String position) { this.position = position; }
	public String getAuthor() { return author; }
	public void setAuthor(String author) { this.author = author; }
	public String getType() { return type; }
	public void setType(String type) { this.type = type; }
	public String getTarget() { return target; }
	public void setTarget(String target) { this.target = target; }
	public String getState() { return state; }
	public void setState(String state) { this.state = state; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public String getImage() { return image; }
	public void setImage(String image) { this.image = image; }
	public String getUrl() { return url; }
	public void setUrl(String url) { this.url = url; }
	public String getValue() { return value; }
	public void setValue(String value) { this.value = value; }
	public String getLang() { return lang; }
	public void setLang(String lang) { this.lang = lang; }
	public String getCity() { return city; }
	public void setCity(String city) { this.city = city; }
	/**
	 * downTime and uptime are returned exactly as stored, with no date parsing.
	 */
	public String getDownTime() { return downTime; }
	public void setDownTime(String downTime) { this.downTime = downTime; }
	public String getUptime() { return uptime; }
	public void setUptime(String uptime) { this.uptime = uptime; }
}
