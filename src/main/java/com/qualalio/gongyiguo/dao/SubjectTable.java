/*
 * Maps Subject objects to and from rows of an SQLite table named subject, using the BaseDao
 * helpers for existence checks, inserts, updates, deletes and row queries. save either deletes a
 * subject flagged for deletion or writes all 21 columns, updating the row when the id exists and
 * inserting it otherwise. The getters turn each row list back into a Subject by fixed column
 * position. The list getters filter by language, lesson, level, id range or owner, and catch any
 * exception from the query or the copy loop by printing its stack trace. Table creation and the
 * version upgrade steps make sure the owner and online columns exist on both fresh and older
 * databases.
 */
package com.qualalio.gongyiguo.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.qualalio.gongyiguo.base.BaseDao;
import com.qualalio.gongyiguo.model.Subject;

import java.util.ArrayList;

/**
 * 支持课时的话题表
 */
public class SubjectTable extends BaseDao {

	/**
	 * Static because the constructor passes it to super, and Java does not allow an explicit
	 * constructor call to read instance fields.
	 */
	private static String tableName = "subject";

	private Context context;

	public SubjectTable(Context context) {
		super(context, tableName, 3);
		this.context = context;
	}

	@Override
	protected String getTableName() {
		return tableName;
	}

	@Override
	protected String[] getColumns() {
		// Every reader below takes values by position in this order, from id at 0 to uptime at 20,
		// so reordering or inserting a name here would shift every index used in getSubject and
		// the list methods.
		return new String[] { "id", "image", "title", "typeid", "level", "desc", "record", "comment", "author", "face", "name", "status", "member", "begintime",
				"lang", "lesson", "viewcount", "membercount", "online", "owner", "uptime" };
	}

	@Override
	protected void createTables(SQLiteDatabase db) {
		// A fresh table already has owner and online, so upgradeTables adds nothing for it. save
		// always puts uptime, so a null getUptime stores NULL rather than the localtime default.
		db.execSQL("CREATE TABLE " + getTableName()
				+ " (id INTEGER PRIMARY KEY, image TEXT, title TEXT, typeid TEXT, level TEXT, desc TEXT, record TEXT, "
				+ "comment TEXT, author TEXT, face TEXT, name TEXT, status INTEGER DEFAULT 0, member INTEGER DEFAULT 0, "
				+ "begintime DATETIME, lang INTEGER DEFAULT 1, lesson INTEGER DEFAULT 0, viewcount INTEGER DEFAULT 0, "
				+ "membercount INTEGER DEFAULT 0, online INTEGER DEFAULT 0, owner INTEGER DEFAULT 0, "
				+ "uptime DATE DEFAULT (datetime('now', 'localtime')));");
	}

	@Override
	protected void upgradeTables(SQLiteDatabase db, int oldVersion, int newVersion) {
		String createString = "";
		// Each case adds one column and falls through to the next: version 1 databases get owner
		// and then online, version 2 databases get online. Any other old version gets no change.
		switch (oldVersion) {
		case 1: {
			// The guards keep each step within the target version: upgrading from 1 to 2 adds only
			// OWNER, while upgrading from 1 to 3 adds OWNER and then ONLINE.
			if (newVersion > 1) {
				createString = " ALTER TABLE " + getTableName() + " ADD COLUMN OWNER INTEGER DEFAULT 0;";
				Log.d("SubjectSqlite", "update = " + createString);
				db.execSQL(createString);
			}
		}
		case 2: {
			if (newVersion > 2) {
				createString = " ALTER TABLE " + getTableName() + " ADD COLUMN ONLINE INTEGER DEFAULT 0;";
				Log.d("SubjectSqlite", "update = " + createString);
				db.execSQL(createString);
			}
			break;
		}
		}

	}

	/**
	 * Sets only the status column of the row whose id matches the subject. Exceptions are printed
	 * and dropped, so the caller cannot tell whether a row changed.
	 */
	public void updateStatus(Subject subject, String status) {

		ContentValues values = new ContentValues();

		values.put("status", status);

		String[] whereArgs = { subject.getId() };

		try {
			update(values, "id=?", whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean delete(Subject subject) {

		// Stays true when the id is missing, because the delete is simply skipped; it turns false
		// only when the exists check or the delete throws.
		boolean flag = true;

		String[] whereArgs = { subject.getId() };

		try {
			if (exists("id=?", whereArgs)) {

				// Calls the BaseDao delete(String, String[]) overload with the id condition, not
				// this method again.
				delete("id=?", whereArgs);

			}
		} catch (Exception e) {
			e.printStackTrace();
			flag = false;
		}

		return flag;
	}

	public boolean save(Subject subject) {

		boolean flag = true;

		// Any text that parses to 1, such as "1" or "01", routes to delete. This parse sits
		// outside the try, so non-numeric text like "x" throws NumberFormatException out of save.
		if (subject.getDelete() != null && Integer.valueOf(subject.getDelete()).intValue() == 1)

			flag = delete(subject);

		else {

			// Every column is put, even when a getter returns null, so an update overwrites stored
			// values with NULL where the Subject has none.
			ContentValues values = new ContentValues();

			values.put("id", subject.getId());
			values.put("image", subject.getImage());
			values.put("title", subject.getTitle());
			values.put("typeid", subject.getTypeId());
			values.put("level", subject.getLevel());
			values.put("desc", subject.getDesc());
			values.put("record", subject.getRecord());
			values.put("comment", subject.getComment());
			values.put("author", subject.getAuthor());
			values.put("face", subject.getFace());
			values.put("name", subject.getName());
			values.put("status", subject.getStatus());
			values.put("member", subject.getMember());
			values.put("begintime", subject.getBeginTime());

			// 课时设置
			values.put("lang", subject.getLang());
			values.put("lesson", subject.getLesson());
			values.put("viewcount", subject.getViewCount());
			values.put("membercount", subject.getMemberCount());
			values.put("online", subject.getOnline());
			values.put("owner", subject.getOwner());
			values.put("uptime", subject.getUptime());

			String[] whereArgs = { subject.getId() };

			try {
				// Upsert by id in two separate calls: update the existing row, otherwise insert a
				// new one.
				if (exists("id=?", whereArgs)) {
					update(values, "id=?", whereArgs);
				} else {
					insert(values);
				}
			} catch (Exception e) {
				e.printStackTrace();
				flag = false;
			}
		}

		return flag;
	}

	/**
	 * Returns null for a null id, for no matching row, or when reading throws; otherwise fills all
	 * 21 fields, desc included, from positions 0 to 20 of the first matching row.
	 */
	public Subject getSubject(String subjectId) {

		if (subjectId == null) {
			return null;
		}

		Subject subject = null;

		String[] whereArgs = { subjectId };

		try {
			ArrayList values = queryFirstRow("id=?", whereArgs);

			subject = new Subject();

			// The Subject built just above is dropped here, so an empty result yields null, not an
			// empty Subject.
			if (values == null || values.size() == 0)
				return null;

			subject.setId((String) values.get(0));
			subject.setImage((String) values.get(1));
			subject.setTitle((String) values.get(2));
			subject.setTypeId((String) values.get(3));
			subject.setLevel((String) values.get(4));
			subject.setDesc((String) values.get(5));
			subject.setRecord((String) values.get(6));
			subject.setComment((String) values.get(7));
			subject.setAuthor((String) values.get(8));
			subject.setFace((String) values.get(9));
			subject.setName((String) values.get(10));
			subject.setStatus((String) values.get(11));
			subject.setMember((String) values.get(12));
			subject.setBeginTime((String) values.get(13));

			subject.setLang((String) values.get(14));
			subject.setLesson((String) values.get(15));
			subject.setViewCount((String) values.get(16));
			subject.setMemberCount((String) values.get(17));
			subject.setOnline((String) values.get(18));
			subject.setOwner((String) values.get(19));
			subject.setUptime((String) values.get(20));

		} catch (Exception e1) {
			e1.printStackTrace();
			subject = null;
		}

		return subject;
	}

	/**
	 * 获取课程分享，按照uptime降序
	 */
	public ArrayList getLessonSubjects(String lang, String session) {

		ArrayList subjects = new ArrayList();

		try {

			// Keeps rows with lesson above 0, the given lang and level above 0, passing "uptime
			// desc" and "100" as the ordering and limit arguments.
			ArrayList values = queryRowsLimited("lesson>0 and lang =? and level >0 ", new String[] { lang }, "uptime desc", "100");

			int size = values.size();

			for (int i = 0; i < size; i++) {

				// Each element of values is itself a row list in getColumns order. Index 5, desc,
				// is not copied in this or the other list methods, so their Subjects carry no
				// description.
				ArrayList item = (ArrayList) values.get(i);

				Subject subject = new Subject();

				subject.setId((String) item.get(0));
				subject.setImage((String) item.get(1));
				subject.setTitle((String) item.get(2));
				subject.setTypeId((String) item.get(3));
				subject.setLevel((String) item.get(4));

				// 录音文件
				subject.setRecord((String) item.get(6));

				subject.setComment((String) item.get(7));
				subject.setAuthor((String) item.get(8));
				subject.setFace((String) item.get(9));
				subject.setName((String) item.get(10));
				subject.setStatus((String) item.get(11));
				subject.setMember((String) item.get(12));
				subject.setBeginTime((String) item.get(13));

				subject.setLang((String) item.get(14));
				subject.setLesson((String) item.get(15));
				subject.setViewCount((String) item.get(16));
				subject.setMemberCount((String) item.get(17));
				subject.setOnline((String) item.get(18));
				subject.setOwner((String) item.get(19));
				subject.setUptime((String) item.get(20));

				subjects.add(subject);

			}

		} catch (Exception e1) {
			e1.printStackTrace();
		}

		return subjects;

	}

	/**
	 * 获取id大于指定id的话题，session为"11"时包含非课时话题
	 */
	public ArrayList getNewerSubjects(String lang, String subjectId, String session) {

		ArrayList subjects = new ArrayList();

		String type = "1";

		// Runs before the try, so a null session throws NullPointerException. Session "11" sets
		// type "0", so lesson>=0 also admits rows with lesson 0; any other session keeps
		// lesson>=1, only lesson rows.
		if (session.equals("11")) {
			type = "0";
		}

		try {

			// Rows with id above subjectId are ordered id desc with a cap of "30", so when more
			// than 30 newer rows exist, the result holds the newest 30, not the ones just above
			// subjectId.
			ArrayList values = queryRowsLimited("id>? and lesson>=? and lang =? and level >0 ", new String[] { subjectId, type, lang }, "id desc", "30");

			int size = values.size();

			for (int i = 0; i < size; i++) {

				ArrayList item = (ArrayList) values.get(i);

				Subject subject = new Subject();

				subject.setId((String) item.get(0));
				subject.setImage((String) item.get(1));
				subject.setTitle((String) item.get(2));
				subject.setTypeId((String) item.get(3));
				subject.setLevel((String) item.get(4));

				// 录音文件
				subject.setRecord((String) item.get(6));

				subject.setComment((String) item.get(7));
				subject.setAuthor((String) item.get(8));
				subject.setFace((String) item.get(9));
				subject.setName((String) item.get(10));
				subject.setStatus((String) item.get(11));
				subject.setMember((String) item.get(12));
				subject.setBeginTime((String) item.get(13));

				subject.setLang((String) item.get(14));
				subject.setLesson((String) item.get(15));
				subject.setViewCount((String) item.get(16));
				subject.setMemberCount((String) item.get(17));
				subject.setOnline((String) item.get(18));
				subject.setOwner((String) item.get(19));
				subject.setUptime((String) item.get(20));

				subjects.add(subject);

			}

		} catch (Exception e1) {
			e1.printStackTrace();
		}

		return subjects;

	}

	public ArrayList getOlderSubjects(String lang, String subjectId, String session) {

		String type = "1";

		if (session.equals("11")) {
			type = "0";
		}

		ArrayList subjects = new ArrayList();

		try {

			// With id<? and id desc, the result is the up to 30 rows closest below subjectId. For
			// subjectId 100 with no gaps, that is ids 99 down to 70, which suits paging further
			// down from the last item shown.
			ArrayList values = queryRowsLimited("id<? and lesson>=? and lang =? and level >0 ", new String[] { subjectId, type, lang }, "id desc", "30");

			int size = values.size();

			for (int i = 0; i < size; i++) {

				ArrayList item = (ArrayList) values.get(i);

				Subject subject = new Subject();

				subject.setId((String) item.get(0));
				subject.setImage((String) item.get(1));
				subject.setTitle((String) item.get(2));
				subject.setTypeId((String) item.get(3));
				subject.setLevel((String) item.get(4));

				// 录音文件
				subject.setRecord((String) item.get(6));

				subject.setComment((String) item.get(7));
				subject.setAuthor((String) item.get(8));
				subject.setFace((String) item.get(9));
				subject.setName((String) item.get(10));
				subject.setStatus((String) item.get(11));
				subject.setMember((String) item.get(12));
				subject.setBeginTime((String) item.get(13));

				subject.setLang((String) item.get(14));
				subject.setLesson((String) item.get(15));
				subject.setViewCount((String) item.get(16));
				subject.setMemberCount((String) item.get(17));
				subject.setOnline((String) item.get(18));
				subject.setOwner((String) item.get(19));
				subject.setUptime((String) item.get(20));

				subjects.add(subject);

			}

		} catch (Exception e1) {
			e1.printStackTrace();
		}

		return subjects;

	}

	public ArrayList getSubjectsByOwner(String userId, boolean isMyCourse) {

		ArrayList subjects = new ArrayList();

		try {

			ArrayList values = null;

			Log.d("SubjectSqlite", "userId=" + userId);

			String whereClause = "owner=? AND level>0";

			// Widening level>0 to level>=0 also returns the owner's rows at level 0, which the
			// other list queries leave out.
			if (isMyCourse) {
				whereClause = "owner=? AND level>=0";
			}

			String[] whereArgs = new String[] { userId };

			// A null or empty userId drops the where clause entirely, returning up to 100 rows of
			// any owner and any level; isMyCourse then has no effect.
			if (userId == null || userId.equals("")) {

				values = queryRowsLimited(null, null, "id desc", "100");

			} else {

				values = queryRowsLimited(whereClause, whereArgs, "id desc", "100");
			}

			int size = values.size();

			for (int i = 0; i < size; i++) {

				ArrayList item = (ArrayList) values.get(i);

				Subject subject = new Subject();

				subject.setId((String) item.get(0));
				subject.setImage((String) item.get(1));
				subject.setTitle((String) item.get(2));
				subject.setTypeId((String) item.get(3));
				subject.setLevel((String) item.get(4));

				// 录音文件
				subject.setRecord((String) item.get(6));

				subject.setComment((String) item.get(7));
				subject.setAuthor((String) item.get(8));
				subject.setFace((String) item.get(9));
				subject.setName((String) item.get(10));
				subject.setStatus((String) item.get(11));
				subject.setMember((String) item.get(12));
				subject.setBeginTime((String) item.get(13));

				subject.setLang((String) item.get(14));
				subject.setLesson((String) item.get(15));
				subject.setViewCount((String) item.get(16));
				subject.setMemberCount((String) item.get(17));
				subject.setOnline((String) item.get(18));
				subject.setOwner((String) item.get(19));
				subject.setUptime((String) item.get(20));

				subjects.add(subject);

			}

		} catch (Exception e1) {
			e1.printStackTrace();
		}

		return subjects;

	}

	/**
	 * 获得课时课表，首项为课时标题
	 */
	public ArrayList getLessonSubjectsWithHeader(String lang, String lesson) {

		ArrayList subjects = new ArrayList();

		try {

			// Unlike the other list queries, this one has no level filter, so rows of every level
			// for that lesson and lang are returned.
			ArrayList values = queryRowsLimited("lesson=? and lang =?", new String[] { lesson, lang }, "uptime desc", "100");

			// The header is built only after the query returns. If the query throws, the list
			// comes back empty without a header; if it finds no rows, the list holds the header
			// alone.
			Subject sectionHeader = new Subject();

			// The empty id marks this item as the section header, not a real subject. For lesson
			// "2" the title is 第2课时.
			sectionHeader.setId("");
			sectionHeader.setTitle("第" + lesson + "课时");

			subjects.add(sectionHeader);

			int size = values.size();

			for (int i = 0; i < size; i++) {

				ArrayList item = (ArrayList) values.get(i);

				Subject subject = new Subject();

				subject.setId((String) item.get(0));
				subject.setImage((String) item.get(1));
				subject.setTitle((String) item.get(2));
				subject.setTypeId((String) item.get(3));
				subject.setLevel((String) item.get(4));

				// 录音文件
				subject.setRecord((String) item.get(6));

				subject.setComment((String) item.get(7));
				subject.setAuthor((String) item.get(8));
				subject.setFace((String) item.get(9));
				subject.setName((String) item.get(10));
				subject.setStatus((String) item.get(11));
				subject.setMember((String) item.get(12));
				subject.setBeginTime((String) item.get(13));

				subject.setLang((String) item.get(14));
				subject.setLesson((String) item.get(15));
				subject.setViewCount((String) item.get(16));
				subject.setMemberCount((String) item.get(17));
				subject.setOnline((String) item.get(18));
				subject.setOwner((String) item.get(19));
				subject.setUptime((String) item.get(20));

				subjects.add(subject);

			}

		} catch (Exception e1) {
			e1.printStackTrace();
		}

		return subjects;

	}

}
