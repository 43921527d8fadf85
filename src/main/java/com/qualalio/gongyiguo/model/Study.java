/*
 * Holds one study entry as string fields with getters and setters, and derives two values from
 * them. One is the main-size image URL built from the stored image URL. The other is a display
 * type name looked up in the study_admintype string array by typeId, through the same helper
 * Subject uses. delete has a getter but no setter.
 */
package com.qualalio.gongyiguo.model;

import android.content.Context;

import com.qualalio.gongyiguo.base.BaseModel;
import com.qualalio.qianyan.R;

public class Study extends BaseModel {
	/**
	 * Every field is a string, including counts such as viewCount and flags such as status, so
	 * callers parse them as needed.
	 */
	public String id, image, title, typeId, level, desc, record, comment, author, face, name,
			status, member, beginTime, lang, lesson, viewCount, subjectId, subTitle, target,
			uptime, delete;

	public String getMainImage() {
		// String.replace changes every "thumb" in the URL, so ".../thumb/a.jpg" becomes
		// ".../main/a.jpg". A null image returns null instead of throwing.
		return image == null ? null : image.replace("thumb", "main");
	}

	public String getTypeName(Context context) {
		// typeId "2" gives the third entry of the array. A null, non-numeric, negative or
		// too-large typeId gives "" instead of throwing.
		return Subject.arrayItem(context, R.array.study_admintype, typeId);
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
	public String getSubjectId() { return subjectId; }
	public void setSubjectId(String subjectId) { this.subjectId = subjectId; }
	public String getSubTitle() { return subTitle; }
	public void setSubTitle(String subTitle) { this.subTitle = subTitle; }
	public String getTarget() { return target; }
	public void setTarget(String target) { this.target = target; }
	public String getUptime() { return uptime; }
	public void setUptime(String uptime) { this.uptime = uptime; }
	public String getDelete() { return delete; }
}
