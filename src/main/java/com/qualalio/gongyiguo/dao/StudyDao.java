/*
 * Maps Study objects to and from rows of a local SQLite table named study, using BaseDao's query,
 * insert, update, delete and exists helpers. The overrides here give the base class its table
 * name, schema, migrations and column list. The positional row.get indices in every loader line up
 * with the order in getColumns. The loaders turn rows into Study lists, print any exception and
 * return what they have. saveStudy uses the study's delete flag to choose between removal and
 * insert-or-update by id.
 */
package com.qualalio.gongyiguo.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.qualalio.gongyiguo.base.BaseDao;
import com.qualalio.gongyiguo.model.Study;

import java.util.ArrayList;

public class StudyDao extends BaseDao {

	/**
	 * Static so it can be passed to the super constructor before the instance exists; getTableName
	 * returns the same value.
	 */
	private static String tableName = "study";
	private Context context;

	public StudyDao(Context context) {
		// This 12 is the version the migration steps in upgradeTables reach: the last step runs
		// only when newVersion is above 11.
		super(context, tableName, 12);
		this.context = context;
	}

	/**
	 * Fetches up to 30 studies in the given language with id above firstId, highest id first,
	 * keeping only top-level rows (subjectid 0) with level above 0. Index 5 (desc) is never read,
	 * so desc stays unset in these results. Any exception is printed and the studies collected so
	 * far are returned, so callers get a possibly empty list, never null.
	 */
	@SuppressWarnings("unchecked")
	public ArrayList loadNewerStudies(String lang, String firstId) {
		ArrayList studies = new ArrayList();
		try {
			ArrayList rows = queryRowsLimited(
					"subjectid=0 AND id>? AND level >0 AND lang =?",
					new String[] { firstId, lang }, "id desc",
					"30");
			int rowCount = rows.size();
			ArrayList row = null;
			Study study = null;

			for (int i = 0; i < rowCount; i++) {
				// Each row is a list of column values in getColumns order, e.g. index 8 is author
				// and index 20 is uptime.
				row = (ArrayList) rows.get(i);
				study = new Study();
				study.setId((String) row.get(0));
				study.setImage((String) row.get(1));
				study.setTitle((String) row.get(2));
				study.setTypeId((String) row.get(3));
				study.setLevel((String) row.get(4));
				study.setRecord((String) row.get(6));
				study.setComment((String) row.get(7));
				study.setAuthor((String) row.get(8));
				study.setFace((String) row.get(9));
				study.setName((String) row.get(10));
				study.setStatus((String) row.get(11));
				study.setMember((String) row.get(12));
				study.setBeginTime((String) row.get(13));
				study.setLang((String) row.get(14));
				study.setLesson((String) row.get(15));
				study.setViewCount((String) row.get(16));
				study.setSubjectId((String) row.get(17));
				study.setSubTitle((String) row.get(18));
				study.setTarget((String) row.get(19));
				study.setUptime((String) row.get(20));

				studies.add(study);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return studies;
	}

	/**
	 * Lists up to 100 top-level studies for one author, highest id first. With isSharing, a study
	 * also matches when authorId is its target, and the level filter is dropped. Otherwise only
	 * the author's own studies with level above 0 count.
	 */
	@SuppressWarnings("unchecked")
	public ArrayList loadStudiesByAuthor(String authorId, boolean isSharing) {
		ArrayList studies = new ArrayList();
		try {
			String where = "";
			if (isSharing) {
				where = "subjectid=0 AND (author=?  or target=?)";
			} else {
				where = "subjectid=0 AND author=? AND level>0";
			}
			// The argument count must match the placeholders: two for the sharing clause, with
			// author and target both bound to authorId, and one otherwise.
			String[] whereArgs = isSharing ? new String[] { authorId, authorId } : new String[] { authorId };
			ArrayList rows;
			// A null or empty authorId drops the filter entirely. The 100 highest-id rows of the
			// whole table come back, including subject rows and level 0 rows.
			if (authorId == null || authorId.equals("")) {
				rows = queryRowsLimited(null, null, "id desc", "100");
			} else {
				rows = queryRowsLimited(where, whereArgs, "id desc", "100");
			}

			int rowCount = rows.size();
			ArrayList row = null;
			Study study = null;

			for (int i = 0; i < rowCount; i++) {
				row = (ArrayList) rows.get(i);

				study = new Study();
				study.setId((String) row.get(0));
				study.setImage((String) row.get(1));
				study.setTitle((String) row.get(2));
				study.setTypeId((String) row.get(3));
				study.setLevel((String) row.get(4));
				study.setRecord((String) row.get(6));
				study.setComment((String) row.get(7));
				study.setAuthor((String) row.get(8));
				study.setFace((String) row.get(9));
				study.setName((String) row.get(10));
				study.setStatus((String) row.get(11));
				study.setMember((String) row.get(12));
				study.setBeginTime((String) row.get(13));
				study.setLang((String) row.get(14));
				study.setLesson((String) row.get(15));
				study.setViewCount((String) row.get(16));
				study.setSubjectId((String) row.get(17));
				study.setSubTitle((String) row.get(18));
				study.setTarget((String) row.get(19));
				study.setUptime((String) row.get(20));

				studies.add(study);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return studies;
	}

	/**
	 * Column order here, getColumns and the positional indices in the loaders must stay in step,
	 * so a new column has to be appended in all three and given a migration step. Most integer
	 * columns get defaults, and uptime defaults to the local time of insertion.
	 */
	@Override
	protected void createTables(SQLiteDatabase db) {
		String sql = "CREATE TABLE " + this.getTableName()
				+ " (id INTEGER PRIMARY KEY, image TEXT, title TEXT,"
				+ " typeid TEXT, level TEXT, desc TEXT, record TEXT, "
				+ "comment TEXT, author TEXT, face TEXT, name TEXT, status INTEGER DEFAULT 0, "
				+ "member INTEGER DEFAULT 1, begintime DATETIME, lang INTEGER DEFAULT 1, "
				+ "lesson INTEGER DEFAULT 0, viewcount INTEGER DEFAULT 0, "
				+ "subjectid INTEGER DEFAULT 0, subtitle TEXT, "
				+ "target INTEGER DEFAULT 0, uptime DATE DEFAULT (datetime('now', 'localtime')));";
		db.execSQL(sql);
	}

	@Override
	protected void upgradeTables(SQLiteDatabase db, int oldVersion,
			int newVersion) {
		// Each step falls through to the next so all later migrations are applied
		switch (oldVersion) {
		// Example: upgrading from 9 to 12 enters at case 9 and runs the SUBJECTID, TARGET and
		// SUBTITLE steps. Upgrading from 9 to 10 runs only the SUBJECTID step, because the
		// newVersion checks stop every step past the target.
		case 1:
			if (newVersion > 1) {
				db.execSQL(" ALTER TABLE " + this.getTableName()
						+ " ADD COLUMN STATUS INTEGER DEFAULT 0;");
			}
		case 2:
			if (newVersion > 2) {
				db.execSQL(" UPDATE " + this.getTableName()
						+ " SET level=1 WHERE level=0;");
			}
		// This runs after the case 2 update. A row with level 0 and typeid 0 is first raised to
		// level 1 there, then set back to level 0 here.
		case 3:
			if (newVersion > 3) {
				db.execSQL(" UPDATE " + this.getTableName()
						+ " SET level=0 WHERE typeid=0;");
			}
		case 4:
			if (newVersion > 4) {
				db.execSQL(" ALTER TABLE " + this.getTableName()
						+ " ADD COLUMN MEMBER INTEGER DEFAULT 1;");
			}
		case 5:
			if (newVersion > 5) {
				db.execSQL(" ALTER TABLE " + this.getTableName()
						+ " ADD COLUMN begintime DATETIME");
			}
		case 6:
			if (newVersion > 6) {
				db.execSQL(" ALTER TABLE " + this.getTableName()
						+ " ADD COLUMN LANG INTEGER DEFAULT 1;");
			}
		case 7:
			if (newVersion > 7) {
				db.execSQL(" ALTER TABLE " + this.getTableName()
						+ " ADD COLUMN LESSON INTEGER DEFAULT 0;");
			}
		case 8:
			if (newVersion > 8) {
				db.execSQL(" ALTER TABLE " + this.getTableName()
						+ " ADD COLUMN VIEWCOUNT INTEGER DEFAULT 0;");
			}
		case 9:
			if (newVersion > 9) {
				db.execSQL(" ALTER TABLE " + this.getTableName()
						+ " ADD COLUMN SUBJECTID INTEGER DEFAULT 0;");
			}
		case 10:
			if (newVersion > 10) {
				db.execSQL(" ALTER TABLE " + this.getTableName()
						+ " ADD COLUMN TARGET INTEGER DEFAULT 0;");
			}
		case 11:
			if (newVersion > 11) {
				db.execSQL(" ALTER TABLE " + this.getTableName()
						+ " ADD COLUMN SUBTITLE TEXT;");
			}
		// Any oldVersion outside 1 to 11 matches no step and changes nothing.
		default:
			break;
		}
	}

	@Override
	protected String getTableName() {
		return tableName;
	}

	/**
	 * Writes only the status column of the row whose id matches the study. A failure is printed
	 * and not reported back to the caller.
	 */
	public void updateStatus(Study study, String status) {
		ContentValues cv = new ContentValues();
		cv.put("status", status);

		String[] where = new String[] { study.getId() };
		try {
			update(cv, "id=?", where);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A delete value of 1 removes the row through deleteStudy; anything else, or null, writes all
	 * 21 columns. delete must be null or numeric text, because Integer.valueOf throws
	 * NumberFormatException otherwise, and that call sits outside the try.
	 */
	public boolean saveStudy(Study study) {
		boolean result = true;
		if (study.getDelete() != null
				&& Integer.valueOf(study.getDelete()).intValue() == 1) { // 删除
			result = deleteStudy(study);
		} else { // 保存
			ContentValues cv = new ContentValues();
			cv.put("id", study.getId());
			cv.put("image", study.getImage());
			cv.put("title", study.getTitle());
			cv.put("typeid", study.getTypeId());
			cv.put("level", study.getLevel());
			cv.put("desc", study.getDesc());
			cv.put("record", study.getRecord());
			cv.put("comment", study.getComment());
			cv.put("author", study.getAuthor());
			cv.put("face", study.getFace());
			cv.put("name", study.getName());
			cv.put("status", study.getStatus());
			cv.put("member", study.getMember());
			cv.put("begintime", study.getBeginTime());
			cv.put("lang", study.getLang());
			cv.put("lesson", study.getLesson());
			cv.put("viewcount", study.getViewCount());
			cv.put("subjectid", study.getSubjectId());
			cv.put("subtitle", study.getSubTitle());
			cv.put("target", study.getTarget());
			cv.put("uptime", study.getUptime());

			String[] where = new String[] { study.getId() };
			try {
				// exists decides between update and insert, so saving the same study twice leaves
				// one row. The save path returns false only when one of these calls throws.
				if (exists("id=?", where)) {
					update(cv, "id=?", where);
				} else {
					insert(cv);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				result = false;
			}
		}
		return result;
	}

	/**
	 * Returns true when no row with that id remains, including when none existed. Returns false
	 * only if exists or delete throws.
	 */
	public boolean deleteStudy(Study study) {
		boolean result = true;
		String[] where = new String[] { study.getId() };
		try {
			if (exists("id=?", where)) {
				delete("id=?", where);
			}
		} catch (Exception ex) {
			result = false;
			ex.printStackTrace();
		}
		return result;
	}

	/**
	 * Returns the full study, including desc, which the list loaders leave unset. A null id, or
	 * one that parses to 0 or less, returns null without a query. A non-numeric id throws
	 * NumberFormatException from the check, which is outside the try. No matching row, or any
	 * query error, also gives null.
	 */
	public Study getStudyById(String id) {
		Study study = null;
		if (id != null && Integer.valueOf(id).intValue() > 0) {
			String[] where = new String[] { id };
			try {
				ArrayList row = queryFirstRow("id=?", where);
				study = new Study();
				if (row != null && row.size() != 0) {
					study.setId((String) row.get(0));
					study.setImage((String) row.get(1));
					study.setTitle((String) row.get(2));
					study.setTypeId((String) row.get(3));
					study.setLevel((String) row.get(4));
					study.setDesc((String) row.get(5));
					study.setRecord((String) row.get(6));
					study.setComment((String) row.get(7));
					study.setAuthor((String) row.get(8));
					study.setFace((String) row.get(9));
					study.setName((String) row.get(10));
					study.setStatus((String) row.get(11));
					study.setMember((String) row.get(12));
					study.setBeginTime((String) row.get(13));
					study.setLang((String) row.get(14));
					study.setLesson((String) row.get(15));
					study.setViewCount((String) row.get(16));
					study.setSubjectId((String) row.get(17));
					study.setSubTitle((String) row.get(18));
					study.setTarget((String) row.get(19));
					study.setUptime((String) row.get(20));
				} else {
					study = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
				study = null;
			}
		}
		return study;
	}

	/**
	 * Pages down from loadNewerStudies: up to 30 top-level studies in the language with id below
	 * lastId, highest first. Repeated calls with the smallest id seen walk back through the table.
	 * Unlike loadNewerStudies there is no level filter, so level 0 studies appear here.
	 */
	@SuppressWarnings("unchecked")
	public ArrayList loadOlderStudies(String lang, String lastId) {
		ArrayList studies = new ArrayList();
		try {
			ArrayList rows = queryRowsLimited(
					"subjectid=0 AND id<? AND lang =?",
					new String[] { lastId, lang }, "id desc",
					"30");
			int rowCount = rows.size();
			ArrayList row = null;
			Study study = null;

			for (int i = 0; i < rowCount; i++) {
				row = (ArrayList) rows.get(i);

				study = new Study();
				study.setId((String) row.get(0));
				study.setImage((String) row.get(1));
				study.setTitle((String) row.get(2));
				study.setTypeId((String) row.get(3));
				study.setLevel((String) row.get(4));
				study.setRecord((String) row.get(6));
				study.setComment((String) row.get(7));
				study.setAuthor((String) row.get(8));
				study.setFace((String) row.get(9));
				study.setName((String) row.get(10));
				study.setStatus((String) row.get(11));
				study.setMember((String) row.get(12));
				study.setBeginTime((String) row.get(13));
				study.setLang((String) row.get(14));
				study.setLesson((String) row.get(15));
				study.setViewCount((String) row.get(16));
				study.setSubjectId((String) row.get(17));
				study.setSubTitle((String) row.get(18));
				study.setTarget((String) row.get(19));
				study.setUptime((String) row.get(20));

				studies.add(study);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return studies;
	}

	/**
	 * Lists up to 100 studies attached to one subject, ordered by lesson ascending; isSharing
	 * drops the filter on level above 0. A null or empty subjectId returns the first 100 rows of
	 * the whole table by lesson, top-level studies included.
	 */
	@SuppressWarnings("unchecked")
	public ArrayList loadStudiesBySubject(String subjectId, boolean isSharing) {
		ArrayList studies = new ArrayList();
		try {
			String where = "";
			if (isSharing) {
				where = "subjectid=? ";
			} else {
				where = "subjectid=? AND level>0";
			}
			String[] whereArgs = new String[] { subjectId };
			ArrayList rows;
			if (subjectId == null || subjectId.equals("")) {
				rows = queryRowsLimited(null, null, "lesson", "100");
			} else {
				rows = queryRowsLimited(where, whereArgs, "lesson", "100");
			}

			int rowCount = rows.size();
			ArrayList row = null;
			Study study = null;

			for (int i = 0; i < rowCount; i++) {
				row = (ArrayList) rows.get(i);

				study = new Study();
				study.setId((String) row.get(0));
				study.setImage((String) row.get(1));
				study.setTitle((String) row.get(2));
				study.setTypeId((String) row.get(3));
				study.setLevel((String) row.get(4));
				study.setRecord((String) row.get(6));
				study.setComment((String) row.get(7));
				study.setAuthor((String) row.get(8));
				study.setFace((String) row.get(9));
				study.setName((String) row.get(10));
				study.setStatus((String) row.get(11));
				study.setMember((String) row.get(12));
				study.setBeginTime((String) row.get(13));
				study.setLang((String) row.get(14));
				study.setLesson((String) row.get(15));
				study.setViewCount((String) row.get(16));
				study.setSubjectId((String) row.get(17));
				study.setSubTitle((String) row.get(18));
				study.setTarget((String) row.get(19));
				study.setUptime((String) row.get(20));

				studies.add(study);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return studies;
    }
	
	/**
	 * Lists up to 100 top-level studies of one lesson in one language, latest uptime first, behind
	 * a header entry.
	 */
	@SuppressWarnings("unchecked")
	public ArrayList loadLessonStudies(String lang, String lesson) {
		ArrayList studies = new ArrayList();
		try {
			ArrayList rows = queryRowsLimited(
					"subjectid=0 AND lesson=? and lang =?",
					new String[] { lesson, lang }, "uptime desc",
					"100");
			
			// The header is a Study with an empty id whose title wraps the lesson number in a
			// Chinese label, e.g. lesson 3 gives 第3课时. It is added even when no rows match, so the
			// list has at least one entry. The exception is a throwing query: the query runs
			// first, and the list then comes back empty.
			Study head = new Study();
			head.setId("");
			head.setTitle("第"+lesson+"课时");
			studies.add(head);
			
			int rowCount = rows.size();
			ArrayList row = null;
			Study study = null;

			for (int i = 0; i < rowCount; i++) {
				row = (ArrayList) rows.get(i);

				study = new Study();
				study.setId((String) row.get(0));
				study.setImage((String) row.get(1));
				study.setTitle((String) row.get(2));
				study.setTypeId((String) row.get(3));
				study.setLevel((String) row.get(4));
				study.setRecord((String) row.get(6));
				study.setComment((String) row.get(7));
				study.setAuthor((String) row.get(8));
				study.setFace((String) row.get(9));
				study.setName((String) row.get(10));
				study.setStatus((String) row.get(11));
				study.setMember((String) row.get(12));
				study.setBeginTime((String) row.get(13));
				study.setLang((String) row.get(14));
				study.setLesson((String) row.get(15));
				study.setViewCount((String) row.get(16));
				study.setSubjectId((String) row.get(17));
				study.setSubTitle((String) row.get(18));
				study.setTarget((String) row.get(19));
				study.setUptime((String) row.get(20));

				studies.add(study);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return studies;
    }

	/**
	 * The loaders' row.get indices follow this order, 0 for id through 20 for uptime. Inserting or
	 * reordering a name here means renumbering every one of those indices.
	 */
	@Override
	protected String[] getColumns() {
		return new String[] { "id", "image", "title", "typeid", "level",
				"desc", "record", "comment", "author", "face", "name",
				"status", "member", "begintime", "lang", "lesson",
				"viewcount", "subjectid", "subtitle", "target", "uptime" };
	}
}
