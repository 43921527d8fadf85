/*
 * Persists Record objects in a SQLite table through BaseSqlite, and declares the table name, nine
 * columns and the schema. There are two write paths. updateRecord upserts by id after an exists
 * check. insertRecord always adds a new row and leaves id and uptime to the database. Both read
 * methods build each Record by fixed index from a string row and mark it with setSync(true).
 */
package com.qualalio.gongyiguo.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.qualalio.gongyiguo.base.BaseSqlite;
import com.qualalio.gongyiguo.model.Record;

import java.util.ArrayList;

public class RecordSqlite extends BaseSqlite {
	
	private static final String TAG = "RecordSqlite";
	private static final int dbversion = 1;
	private String tableName = "record"; 
	
	public RecordSqlite(Context context) {
		super(context, "record", dbversion);
		tableName = "record";
	}	
	
	public RecordSqlite(Context context, String table) {
		super(context, table, dbversion);
		tableName = table;
	}

	@Override
	protected String getTableName() {
		return tableName;
	}

	@Override
	protected String[] getColumns() {
		// getRecords and getAllRecords read rows by these positions: id at 0, studyid at 1,
		// through uptime at 8.
		String []rColumns = {"id", "studyid", "author", "face","name", 
							 "time", "filename", "url", "uptime"};
		return rColumns;
	}
	
	@Override
	protected String createSql() {
		// Only uptime has a default, the local time at insert. It applies when an insert omits
		// that column, as insertRecord does.
		String sql = "CREATE TABLE " + getTableName() + " (" +
								"id INTEGER PRIMARY KEY," + 
								" studyid TEXT," +
								" author TEXT," +        
								" face TEXT," +         
								" name TEXT," +  
								" time TEXT," +  
								" filename TEXT," + 
								" url TEXT," + 
								" uptime DATE DEFAULT (datetime('now', 'localtime')));";
		
		return sql;
	}


	@Override
	protected String upgradeSql() {
		String sql = "DROP TABLE IF EXISTS " + getTableName();  
		return sql;
	}


//插入或更新记录
	public boolean updateRecord(Record record)
	{
		// If a row with the record's id exists, it is updated. Otherwise a row is inserted and the
		// id that insert returns replaces the record's id as a string. Any exception from these
		// calls makes the result false.
		boolean rResult = true;

		ContentValues updateValues = new ContentValues();
		updateValues.put("id", record.getId());
		updateValues.put("studyid", record.getStudyId());
		updateValues.put("author", record.getAuthor());
		updateValues.put("face", record.getFace());
		updateValues.put("name", record.getName());
		updateValues.put("time", record.getTime());
		updateValues.put("filename", record.getFileName());
		updateValues.put("url", record.getUrl());
		updateValues.put("uptime", record.getUptime());		

		String whereSql = "id=?";
		String[] whereArgs = { record.getId()};

		try {
			boolean isExisted = exists(whereSql, whereArgs);

			if (isExisted) {
				update(updateValues, whereSql, whereArgs);
			} else {
				long id = insert(updateValues);
				Log.d(TAG, "insert id = " + id);
				record.setId("" + id);
			}
		} catch (Exception e) {
			e.printStackTrace();
			rResult = false;
		}

		return rResult;
	}
	
	//插入新纪录
	
	public boolean insertRecord(Record record) {
		  
		boolean rResult = true;
		ContentValues updateValues = new ContentValues();
		
		// id and uptime are left out of the values, so the INTEGER PRIMARY KEY and the uptime
		// default can supply them. The new id is then copied back into record.
		updateValues.put("studyid", record.getStudyId());
		updateValues.put("author", record.getAuthor());
		updateValues.put("face", record.getFace());
		updateValues.put("name", record.getName());
		updateValues.put("time", record.getTime());
		updateValues.put("filename", record.getFileName());
		updateValues.put("url", record.getUrl());
		
		try {
				long id = insert(updateValues);
				Log.d(TAG, "insert id = " + id);
				record.setId("" + id);	
		} 
		catch (Exception e) {			
			e.printStackTrace();
			rResult = false;
		}
		
		return rResult;		
	}

	public boolean deleteRecord(Record record)
	{
		// When no row has this id, nothing is deleted and the method still returns true.
		boolean rResult = true;

		String whereSql = "id=?";
		String[] whereArgs = { record.getId()};

		try {
			boolean isExisted = exists(whereSql, whereArgs);

			if (isExisted) {
				delete(whereSql,whereArgs);
			} 
		} catch (Exception e) {
			e.printStackTrace();
			rResult = false;
		}

		return rResult;
	}
	
	/**
	 * Returns only the records whose studyid matches, ordered by uptime.
	 */
	public ArrayList<Record> getRecords(String studyId) {
		ArrayList<Record> records = new ArrayList<Record> ();
		
		try {
			String querySql = "";
			String[] selectionArgs = null;
/*
 *  "studyid", "author", "face","name", 
 *  "time", "filename", "url", "uptime"
 */			
			querySql = "studyid=?";
			selectionArgs = new String[1];
			selectionArgs[0] = studyId;
			
			// The default fills uptime as year-month-day hour:minute:second text, so for values in
			// that form a descending text sort puts the newest first.
			String orderBySql = "uptime desc";
			
			ArrayList<ArrayList<String>> rList  = queryRows(querySql, selectionArgs, orderBySql);
	
			int rCount = rList.size();
			for (int i = 0; i < rCount; i++) {
				ArrayList<String> rRow = rList.get(i);

				Record record = new Record();

				record.setId(rRow.get(0));
				record.setStudyId(rRow.get(1));
				record.setAuthor(rRow.get(2));            
				record.setFace(rRow.get(3));
				record.setName(rRow.get(4));
				record.setTime(rRow.get(5));
				record.setFileName(rRow.get(6));
				record.setUrl(rRow.get(7));
				record.setUptime(rRow.get(8));
				
				record.setSync(true);
				records.add(record);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return records;
	}

	public ArrayList<Record> getAllRecords() {
		ArrayList<Record> records = new ArrayList<Record> ();
		
		try {
			String querySql = null;
			String[] selectionArgs = null;
						
			// The null querySql also goes in as the ordering, so all rows are returned with no
			// order set here.
			ArrayList<ArrayList<String>> rList  = queryRows(querySql, selectionArgs, querySql);
    
			
			int rCount = rList.size();
			for (int i = 0; i < rCount; i++) {
				ArrayList<String> rRow = rList.get(i);

				Record record = new Record();

				record.setId(rRow.get(0));
				record.setStudyId(rRow.get(1));
				record.setAuthor(rRow.get(2));            
				record.setFace(rRow.get(3));
				record.setName(rRow.get(4));
				record.setTime(rRow.get(5));
				record.setFileName(rRow.get(6));
				record.setUrl(rRow.get(7));
				record.setUptime(rRow.get(8));
				
				record.setSync(true);
				records.add(record);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return records;
	}
}
