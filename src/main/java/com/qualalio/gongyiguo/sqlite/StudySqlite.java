/*
 * Stores Study objects in a SQLite table through BaseSqlite, providing the table name, twelve
 * columns and the schema. updateStudy upserts by id. The two list queries filter by typeid, or by
 * author with typeid fixed to "0", and sort by uptime with the newest first. Each row is mapped
 * back to a Study by position. A null or empty filter value widens either query to the whole
 * table.
 */
package com.qualalio.gongyiguo.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.qualalio.gongyiguo.base.BaseSqlite;
import com.qualalio.gongyiguo.model.Study;

import java.util.ArrayList;

public class StudySqlite extends BaseSqlite {

	private static final String TAG = "StudySqlite";
	private static final int dbversion = 1;
	private String tableName = "study";

	public StudySqlite(Context context) {
		super(context, "study", dbversion);
	}

	public StudySqlite(Context context, String table) {
		super(context, table, dbversion);
		tableName = table;
	}

	@Override
	protected String getTableName() {
		return tableName;
	}

	@Override
	protected String[] getColumns() {
		// Both read loops step an index through rows in exactly this order, from id first to
		// uptime twelfth, so these loops must change whenever this array does.
		String[] rColumns = { "id", "image", "title", "typeid", "level",
				"desc", "record", "comment", "author", "face", "name", "uptime"};
		return rColumns;
	}

	@Override
	protected String createSql() {
		String sql = "CREATE TABLE " + getTableName()
				+ " (id INTEGER PRIMARY KEY," + " image TEXT,"
				+ " title TEXT," + " typeid TEXT,"
				+ " level TEXT," + " desc TEXT," + " record TEXT,"
				+ " comment TEXT," + " author TEXT," + " face TEXT,"
				+ " name TEXT,"
				+ " uptime DATE DEFAULT (datetime('now', 'localtime')));";

		return sql;
	}

	@Override
	protected String upgradeSql() {
		String sql = "DROP TABLE IF EXISTS " + getTableName();
		return sql;
	}

	// 插入或更新记录
	public boolean updateStudy(Study study) {
		// Upserts by id after an exists check. The value that insert returns is not stored, so
		// after an insert the study keeps whatever id it already had.
		boolean rResult = true;

		ContentValues updateValues = new ContentValues();
		updateValues.put("id", study.getId());
		updateValues.put("image", study.getImage());
		updateValues.put("title", study.getTitle());
		updateValues.put("typeid", study.getTypeId());
		updateValues.put("level", study.getLevel());
		updateValues.put("desc", study.getDesc());
		updateValues.put("record", study.getRecord());
		updateValues.put("comment", study.getComment());
		updateValues.put("author", study.getAuthor());
		updateValues.put("face", study.getFace());
		updateValues.put("name", study.getName());

		// uptime is always put, so an insert stores the study's own value. The column default
		// applies only when the column is omitted, and a null value here still counts as supplied.
		updateValues.put("uptime", study.getUptime());

		String whereSql = "id=?";
		String[] whereArgs = { study.getId() };

		try {
			boolean isExisted = exists(whereSql, whereArgs);

			if (isExisted) {
				update(updateValues, whereSql, whereArgs);
			} else {
				insert(updateValues);
			}
		} catch (Exception e) {
			e.printStackTrace();
			rResult = false;
		}

		return rResult;
	}

	public ArrayList<Study> getAllStudys(String typeId) {
		ArrayList<Study> studyList = new ArrayList<Study>();

		try {
			Log.d(TAG, "typeId="+typeId);
			String querySql = "";
			String[] selectionArgs = null;
			
			ArrayList<ArrayList<String>> rList = null;

			querySql = "typeid=?";
			selectionArgs = new String[1];
			selectionArgs[0] = typeId;

			String orderBySql = "uptime desc";
			
			// A null or empty typeId skips the filter and returns every study. Any other value
			// returns only rows with that typeid.
			if (typeId == null || typeId.equals("")) {
				rList = queryRows(null, null, orderBySql);				
			} else {
				rList = queryRows(querySql, selectionArgs, orderBySql);
			}

			int rCount = rList.size();
			for (int i = 0; i < rCount; i++) {
				ArrayList<String> rRow = rList.get(i);

				Study study = new Study();

				// idx runs from 0 to 11. A row with fewer than 12 values throws, which ends the
				// loop and returns the studies already built.
				int idx = 0;
				study.setId(rRow.get(idx++));
				study.setImage(rRow.get(idx++));
				study.setTitle(rRow.get(idx++));
				study.setTypeId(rRow.get(idx++));
				study.setLevel(rRow.get(idx++));
				study.setDesc(rRow.get(idx++));
				study.setRecord(rRow.get(idx++));
				study.setComment(rRow.get(idx++));
				study.setAuthor(rRow.get(idx++));
				study.setFace(rRow.get(idx++));
				study.setName(rRow.get(idx++));
				study.setUptime(rRow.get(idx++));

				studyList.add(study);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return studyList;
	}
	public ArrayList<Study> getUserStudys(String userId) {
		ArrayList<Study> studyList = new ArrayList<Study>();

		try {
			Log.d(TAG, "userId="+userId);
			String querySql = "";
			String[] selectionArgs = null;
			
			ArrayList<ArrayList<String>> rList = null;

			// typeid is fixed to "0", so only studies of that type by this author come back. A
			// null or empty userId instead returns every study of every type.
			querySql = "author=? AND typeid=?";
			selectionArgs = new String[2];
			selectionArgs[0] = userId;
			selectionArgs[1] = "0";

			String orderBySql = "uptime desc";
			
			if (userId == null || userId.equals("")) {
				rList = queryRows(null, null, orderBySql);				
			} else {
				
				rList = queryRows(querySql, selectionArgs, orderBySql);
			}

			int rCount = rList.size();
			for (int i = 0; i < rCount; i++) {
				ArrayList<String> rRow = rList.get(i);

				Study study = new Study();

				int idx = 0;
				study.setId(rRow.get(idx++));
				study.setImage(rRow.get(idx++));
				study.setTitle(rRow.get(idx++));
				study.setTypeId(rRow.get(idx++));
				study.setLevel(rRow.get(idx++));
				study.setDesc(rRow.get(idx++));
				study.setRecord(rRow.get(idx++));
				study.setComment(rRow.get(idx++));
				study.setAuthor(rRow.get(idx++));
				study.setFace(rRow.get(idx++));
				study.setName(rRow.get(idx++));
				study.setUptime(rRow.get(idx++));

				studyList.add(study);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return studyList;
	}
}
