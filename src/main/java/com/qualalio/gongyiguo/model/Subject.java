/*
 * Holds one subject entry as string fields and adds helpers that turn coded fields into display
 * text and change membership and review state in place. arrayItem maps a numeric string to one
 * entry of a string array resource. The level and type names both go through it, and Study reuses
 * it for its own type name. check, uncheck and incMember only change fields on this object.
 */
package com.qualalio.gongyiguo.model;

import android.content.Context;

import com.qualalio.gongyiguo.base.BaseModel;
import com.qualalio.qianyan.R;

public class Subject extends BaseModel {
	public String id, image, title, typeId, level, desc, record, comment, author, face, name,
			status, member, beginTime, lang, lesson, viewCount, memberCount, online, owner, uptime,
			delete;

	// Entry index of a string array, "" for an index the array lacks.
	static String arrayItem(Context context, int arrayId, String index) {
		// The array is loaded outside the try block, so a missing resource id is not caught here
		// and propagates to the caller.
		String[] items = context.getResources().getStringArray(arrayId);
		try {
			// Catching RuntimeException covers a null or non-numeric index, which parseInt
			// rejects, and a negative or too-large one, which the array access rejects. For
			// example, "5" on a three-entry array gives "".
			return items[Integer.parseInt(index)];
		} catch (RuntimeException e) {
			return "";
		}
	}

	/** The large picture: image URLs name their thumbnail "thumb", the main picture "main". */
	public String getMainImage() {
		// A null image stays null, and every "thumb" in the URL is replaced, not only the first.
		return image == null ? null : image.replace("thumb", "main");
	}

	public String getLevelName(Context context) {
		// level "0" gives the first entry of subject_level, with the same "" fallback.
		return arrayItem(context, R.array.subject_level, level);
	}

	public String getTypeName(Context context) {
		return arrayItem(context, R.array.study_admintype, typeId);
	}

	// lesson "0" means pending review
	public void check() {
		// Setting "1" takes the subject out of the pending state; uncheck puts it back.
		lesson = "1";
	}

	public void uncheck() {
		lesson = "0";
	}

	/** After joining: the customer is a member and the count grows by one. */
	public void incMember() {
		// A null memberCount counts as 0, so it becomes "1", while "7" becomes "8". memberCount
		// must be null or a decimal integer, because any other text makes parseInt throw.
		member = "1";
		memberCount = String.valueOf((memberCount == null ? 0 : Integer.parseInt(memberCount)) + 1);
	}

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getImage() { return image; }
	public void setImage(String image) { this.image = image; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public String getTypeId() { return typeId; }
	public void setTypeId(String typeId) { this.typeId = typeId; }
	public String getLevel() { return level; }
	public void setLevel(String level) { this.level = level; }
	public String getDesc() { return desc; }
	public void setDesc(String desc) { this.desc = desc; }
	public String getRecord() { return record; }
	public void setRecord(String record) { this.record = record; }
	public String getComment() { return comment; }
	public void setComment(String comment) { this.comment = comment; }
	public String getAuthor() { return author; }
	public void setAuthor(String author) { this.author = author; }
	public String getFace() { return face; }
	public void setFace(String face) { this.face = face; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getStatus() { return status; }
	public void setStatus(String status) { this.status = status; }
	public String getMember() { return member; }
	public void setMember(String member) { this.member = member; }
	public String getBeginTime() { return beginTime; }
	public void setBeginTime(String beginTime) { this.beginTime = beginTime; }
	public String getLang() { return lang; }
	public void setLang(String lang) { this.lang = lang; }
	public String getLesson() { return lesson; }
	public void setLesson(String lesson) { this.lesson = lesson; }
	public String getViewCount() { return viewCount; }
	public void setViewCount(String viewCount) { this.viewCount = viewCount; }
	public String getMemberCount() { return memberCount; }
	public void setMemberCount(String memberCount) { this.memberCount = memberCount; }
	public String getOnline() { return online; }
	public void setOnline(String online) { this.online = online; }
	public String getOwner() { return owner; }
	public void setOwner(String owner) { this.owner = owner; }
	public String getUptime() { return uptime; }
	public void setUptime(String uptime) { this.uptime = uptime; }
	/**
	 * delete has no setter, so it only changes through the public field.
	 */
	public String getDelete() { return delete; }
}
