/*
 * Blog entry data: six public string fields, each with a getter and setter, so it can be filled
 * field by field or through the setters. Nothing is checked on the way in, and any field left
 * unset stays null.
 */
package com.qualalio.gongyiguo.model;

import com.qualalio.gongyiguo.base.BaseModel;

public class Blog extends BaseModel {
	public String id, face, content, comment, author, uptime;

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getFace() { return face; }
	public void setFace(String face) { this.face = face; }
	public String getContent() { return content; }
	public void setContent(String content) { this.content = content; }
	public String getComment() { return comment; }
	public void setComment(String comment) { this.comment = comment; }
	public String getAuthor() { return author; }
	public void setAuthor(String author) { this.author = author; }
	public String getUptime() { return uptime; }
	public void setUptime(String uptime) { this.uptime = uptime; }
}
