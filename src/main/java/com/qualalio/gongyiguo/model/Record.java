/*
 * One recording entry: public string fields for the shared data, plus private local state (status,
 * sync, playing, agreed, timeCount) behind accessors. The no-argument constructor leaves all of it
 * null, false or zero for filling field by field; the four-argument one builds a new local record
 * from a Customer. deleteFile removes the file that fileName names under the cache path.
 */
package com.qualalio.gongyiguo.model;

import com.qualalio.gongyiguo.base.BaseModel;
import com.qualalio.gongyiguo.util.BitmapFileStore;

import java.io.File;

public class Record extends BaseModel {
	public String id, studyId, author, face, name, time, fileName, url, level, reply, replyName,
			agree, title, member, top, uptime;

	// 0 recording, 1 auto, 2 ready to upload, 3 uploaded (see RecordListAdapter)
	private int status;
	/**
	 * All three start false and neither constructor sets them, so a new record is unsynced, not
	 * playing and not agreed.
	 */
	private boolean sync, playing, agreed;
	/**
	 * Starts at 0 in both constructors.
	 */
	private int timeCount;

	/**
	 * Leaves every string null, including id, agree and top, which the other constructor sets to
	 * "0".
	 */
	public Record() {
	}

	/** A new local recording by customer, not yet uploaded: no server id yet ("0"). */
	public Record(Customer customer, String studyId, String fileName, String title) {
		this.id = "0";
		// The author fields are copied from the customer at construction; later setter calls on
		// that Customer do not change this record.
		this.author = customer.getId();
		this.name = customer.getLongName();
		this.face = customer.getFaceUrl();
		this.level = customer.getLevel();
		this.member = customer.getMember();
		this.studyId = studyId;
		this.fileName = fileName;
		this.title = title;
		// agree and top start as "0" rather than null, while time, url, reply, replyName and
		// uptime stay null.
		this.agree = "0";
		this.top = "0";
	}

	/** Deletes the local audio file of this record. */
	public boolean deleteFile() {
		// A null fileName short-circuits to false without touching the disk; otherwise the result
		// is File.delete's, which is also false when no file exists at that path.
		return fileName != null && new File(BitmapFileStore.getCachePath(fileName)).delete();
	}

	public int getStatus() { return status; }
	public void setStatus(int status) { this.status = status; }
	public boolean isSync() { return sync; }
	public void setSync(boolean sync) { this.sync = sync; }
	public boolean getPlaying() { return playing; }
	public void setPlaying(boolean playing) { this.playing = playing; }
	public boolean getAgreed() { return agreed; }
	public void setAgreed(boolean agreed) { this.agreed = agreed; }
	public int getTimeCount() { return timeCount; }
	public void setTimeCount(int timeCount) { this.timeCount = timeCount; }

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getStudyId() { return studyId; }
	public void setStudyId(String studyId) { this.studyId = studyId; }
	public String getAuthor() { return author; }
	public void setAuthor(String author) { this.author = author; }
	public String getFace() { return face; }
	public void setFace(String face) { this.face = face; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getTime() { return time; }
	public void setTime(String time) { this.time = time; }
	public String getFileName() { return fileName; }
	public void setFileName(String fileName) { this.fileName = fileName; }
	public String getUrl() { return url; }
	public void setUrl(String url) { this.url = url; }
	public String getLevel() { return level; }
	public void setLevel(String level) { this.level = level; }
	public String getReply() { return reply; }
	public void setReply(String reply) { this.reply = reply; }
	public String getReplyName() { return replyName; }
	public void setReplyName(String replyName) { this.replyName = replyName; }
	public String getAgree() { return agree; }
	public void setAgree(String agree) { this.agree = agree; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public String getMember() { return member; }
	public void setMember(String member) { this.member = member; }
	public String getTop() { return top; }
	public void setTop(String top) { this.top = top; }
	public String getUptime() { return uptime; }
	public void setUptime(String uptime) { this.uptime = uptime; }
}
