/*
 * Holds one practice-time record: the author's id, a date and a time, all kept as strings. The
 * second constructor fills author from a Customer's id and leaves id unset.
 */
package com.qualalio.gongyiguo.model;

import com.qualalio.gongyiguo.base.BaseModel;

public class RecordTime extends BaseModel {
	public String id, author, date, time;

	public RecordTime() {
	}

	/** time seconds of practice by customer on date (yyyy-MM-dd). */
	public RecordTime(Customer customer, String date, String time) {
		// customer must not be null, since getId is called on it directly.
		this.author = customer.getId();
		this.date = date;
		this.time = time;
	}

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getAuthor() { return author; }
	public void setAuthor(String author) { this.author = author; }
	public String getDate() { return date; }
	public void setDate(String date) { this.date = date; }
	public String getTime() { return time; }
	public void setTime(String time) { this.time = time; }
}
