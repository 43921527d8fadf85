/*
 * Customer model that also serves as the app-wide current customer: getInstance lazily creates one
 * shared instance that screens read and fill through the setters. Level strings map to a display
 * name and a colour resource through the same clamp in levelIndex, so both lookups use one index
 * for a given level. getShowIndex keeps per-key call counters on the instance, and the login flag
 * starts false until setLogin changes it.
 */
package com.qualalio.gongyiguo.model;

import android.content.Context;

import com.qualalio.gongyiguo.base.BaseModel;
import com.qualalio.qianyan.R;

import java.util.HashMap;

public class Customer extends BaseModel {
	// a guest is customer "0" with level and member "0": the screens parse them as numbers
	public String id = "0", name, pass, longName, level = "0", lang, sid, email, phone, sign, face, faceUrl,
			age, sex, city, work, hobby, actCount, blogCount, storyCount, uptime, member = "0",
			startTime, memberDay, headImage, fansCount, totalBonus, remainBonus, weekBonus,
			dateTime, memberCount, coin, lesson, delete;

	/**
	 * Created on the first getInstance call and then reused; a Customer made with new is a
	 * separate object that getInstance never returns.
	 */
	private static Customer instance;
	/**
	 * Entry i names level i; LEVEL_COLORS is read with the same index, so both arrays need the
	 * same length for getLevelColor to stay in bounds.
	 */
	private static final String[] LEVEL_NAMES = { "游客", "新手", "学员", "达人", "高手", "大师" };
	private static final int[] LEVEL_COLORS = { R.color.level_0, R.color.level_1, R.color.level_2,
			R.color.level_3, R.color.level_4, R.color.level_5 };
	/**
	 * Starts false, so a fresh instance counts as not logged in until setLogin(true).
	 */
	private Boolean login = false;
	/**
	 * Per-key counters for getShowIndex; nothing in this class resets them, so they last as long
	 * as the instance.
	 */
	private HashMap<String, Integer> showIndex = new HashMap<String, Integer>();

	/** The logged-in customer, shared by the whole app. */
	public static Customer getInstance() {
		if (instance == null)
			instance = new Customer();
		return instance;
	}

	// Levels past the last name share it; a missing or non-numeric level counts as 0.
	private static int levelIndex(String level) {
		try {
			// Clamps into 0..5: "3" gives 3, "9" gives 5, "-2" gives 0; null or "abc" make
			// parseInt throw NumberFormatException, which the catch turns into 0.
			return Math.max(0, Math.min(Integer.parseInt(level), LEVEL_NAMES.length - 1));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static String getLevelName(String level) {
		// Static, so it names any level string passed in, not only this customer's.
		return LEVEL_NAMES[levelIndex(level)];
	}

	/** A colour resource id for the level badge. */
	public static int getLevelColor(String level) {
		// Returns the resource id itself; callers still resolve it to a colour through Resources.
		return LEVEL_COLORS[levelIndex(level)];
	}

	public String getMyLevelName() {
		// Reads this instance's level, which defaults to "0", so a customer whose level was never
		// set gets the first name.
		return getLevelName(level);
	}

	/** This customer's level in a subject, named by R.array.subject_level. */
	public String getSubjectLevel(Context context) {
		// Passes the raw level string unclamped; unlike getLevelName it does not go through
		// levelIndex.
		return Subject.arrayItem(context, R.array.subject_level, level);
	}

	/** Header show to display on a screen: 0, 1, 2, ... on successive calls for the same key. */
	public String getShowIndex(String key) {
		// Example: the first call with "home" finds null, stores 1 and returns "0"; the next
		// returns "1" and stores 2. Each key counts on its own.
		Integer index = showIndex.get(key);
		if (index == null)
			index = 0;
		showIndex.put(key, index + 1);
		return String.valueOf(index);
	}

	public Boolean getLogin() { return login; }
	public void setLogin(Boolean login) { this.login = login; }

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getPass() { return pass; }
	public void setPass(String pass) { this.pass = pass; }
	public String getLongName() { return longName; }
	public void setLongName(String longName) { this.longName = longName; }
	public String getLevel() { return level; }
	public void setLevel(String level) { this.level = level; }
	public String getLang() { return lang; }
	public void setLang(String lang) { this.lang = lang; }
	public String getSid() { return sid; }
	public void setSid(String sid) { this.sid = sid; }
	public String getEmail() { return email; }
	public void setEmail(String email) { this.email = email; }
	public String getPhone() { return phone; }
	public void setPhone(String phone) { this.phone = phone; }
	public String getSign() { return sign; }
	public void setSign(String sign) { this.sign = sign; }
	public String getFace() { return face; }
	public void setFace(String face) { this.face = face; }
	public String getFaceUrl() { return faceUrl; }
	public void setFaceUrl(String faceUrl) { this.faceUrl = faceUrl; }
	public String getAge() { return age; }
	public void setAge(String age) { this.age = age; }
	public String getSex() { return sex; }
	public void setSex(String sex) { this.sex = sex; }
	public String getCity() { return city; }
	public void setCity(String city) { this.city = city; }
	public String getWork() { return work; }
	public void setWork(String work) { this.work = work; }
	public String getHobby() { return hobby; }
	public void setHobby(String hobby) { this.hobby = hobby; }
	public String getActCount() { return actCount; }
	public void setActCount(String actCount) { this.actCount = actCount; }
	public String getBlogCount() { return blogCount; }
	public void setBlogCount(String blogCount) { this.blogCount = blogCount; }
	public String getStoryCount() { return storyCount; }
	public void setStoryCount(String storyCount) { this.storyCount = storyCount; }
	public String getUptime() { return uptime; }
	public void setUptime(String uptime) { this.uptime = uptime; }
	public String getMember() { return member; }
	public void setMember(String member) { this.member = member; }
	public String getStartTime() { return startTime; }
	public void setStartTime(String startTime) { this.startTime = startTime; }
	public String getMemberDay() { return memberDay; }
	public void setMemberDay(String memberDay) { this.memberDay = memberDay; }
	public String getHeadImage() { return headImage; }
	public void setHeadImage(String headImage) { this.headImage = headImage; }
	public String getFansCount() { return fansCount; }
	public void setFansCount(String fansCount) { this.fansCount = fansCount; }
	public String getTotalBonus() { return totalBonus; }
	public void setTotalBonus(String totalBonus) { this.totalBonus = totalBonus; }
	public String getRemainBonus() { return remainBonus; }
	public void setRemainBonus(String remainBonus) { this.remainBonus = remainBonus; }
	public String getWeekBonus() { return weekBonus; }
	public void setWeekBonus(String weekBonus) { this.weekBonus = weekBonus; }
	public String getDateTime() { return dateTime; }
	public void setDateTime(String dateTime) { this.dateTime = dateTime; }
	public String getMemberCount() { return memberCount; }
	public void setMemberCount(String memberCount) { this.memberCount = memberCount; }
	public String getCoin() { return coin; }
	public void setCoin(String coin) { this.coin = coin; }
	public String getLesson() { return lesson; }
	public void setLesson(String lesson) { this.lesson = lesson; }
	/**
	 * delete has a getter but no setter, so it can only be assigned through the public field.
	 */
	public String getDelete() { return delete; }
}
