package com.qualalio.gongyiguo.model;

import com.qualalio.gongyiguo.base.BaseModel;

/**
 * Notice data: thirteen public string fields, each with a getter and setter pair, plus a private
 * target string that this class only lets callers write. Every field starts null, and nothing is
 * validated, so the holder keeps whatever values the code that fills it supplies, through the
 * setters or the public fields.
 */
public class Notice extends BaseModel {
	public String id, title, message, type, adId, author, name, face, image, status, lang, level,
			uptime;

	// id of the customer the notice was received for
	private String target;

	/**
	 * target has a setter but no getter, and being private it cannot be read back through this
	 * class; only code inside Notice could use it.
	 */
	public void setTarget(String target) { this.target = target; }

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public String getMessage() { return message; }
	public void setMessage(String message) { this.message = message; }
	public String getType() { return type; }
	public void setType(String type) { this.type = type; }
	public String getAdId() { return adId; }
	public void setAdId(String adId) { this.adId = adId; }
	public String getAuthor() { return author; }
	public void setAuthor(String author) { this.author = author; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getFace() { return face; }
	public void setFace(String face) { this.face = face; }
	public String getImage() { return image; }
	public void setImage(String image) { this.image = image; }
	public String getStatus() { return status; }
	public void setStatus(String status) { this.status = status; }
	public String getLang() { return lang; }
	public void setLang(String lang) { this.lang = lang; }
	public String getLevel() { return level; }
	public void setLevel(String level) { this.level = level; }
	public String getUptime() { return uptime; }
	public void setUptime(String uptime) { this.uptime = uptime; }
}
