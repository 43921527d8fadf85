/*
 * Stores and reads study records in the temp_records SQLite table through the base helper's
 * exists, update, insert and queryRows calls. updateRecord writes one record keyed by id. The two
 * readers turn string rows back into Record objects by fixed column positions. Failures are caught
 * and printed, so callers get false or a list instead of an exception.
 */
package com.qualalio.gongyiguo.sqlite;

import android.content.ContentValues;
import android.content.Context;

import com.qualalio.gongyiguo.base.BaseSqlite;
import com.qualalio.gongyiguo.model.Record;

import java.util.ArrayList;

public class TempRecordSqlite extends BaseSqlite {
	public TempRecordSqlite(Context context) {
		super(context);
	}
	
	public TempRecordSqlite(Context context,String tableName) {
		super(context);
	}
	
	protected String getTableName() {
		return "temp_records";
	}

	/**
	 * The readers below take row fields by these positions; for example, uptime is read from index
	 * 8.
	 */
	protected String[] getColumns() {
    	String[] sc = {"id", 	// 0
    			"studyid",
    			"author",
    			"face",
    			"name",
    			"time", 		// 5
    			"filename",
    			"url",
    			"uptime"		// 8
    		};
		return sc;
	}
	
	protected String createSql() {
		// id is an INTEGER PRIMARY KEY, so at most one row matches updateRecord's id test. uptime
		// falls back to the local insert time when an insert leaves that column out.
		return "CREATE TABLE " + getTableName() + " (id INTEGER PRIMARY KEY, studyid TEXT, author TEXT, face TEXT, name TEXT, time TEXT, filename TEXT, url TEXT, " +
			   "uptime DATE DEFAULT (datetime('now', 'localtime')));";
	}
	
	protected String upgradeSql() {
		String upgradeSql = "";
		return upgradeSql;
	}

	// 将记录加入到数据库，已存在则更新
	public boolean updateRecord(Record record) {
	    boolean ret = true;
		ContentValues initialValues = new ContentValues();
		initialValues.put("id", record.getId());
		initialValues.put("studyid", record.getStudyId());
		initialValues.put("author", record.getAuthor());
		initialValues.put("face", record.getFace());
		initialValues.put("name", record.getName());
		initialValues.put("time", record.getTime());
		initialValues.put("filename", record.getFileName());
		initialValues.put("uptime", record.getUptime());
        // Matching on id makes this an upsert, so saving the same record twice leaves one row
        // holding the second values.
        String whereClause = "id=?";
        String[] whereArgs = {record.getId()};
		try {
	        if (exists(whereClause, whereArgs)) {
	        	update(initialValues, whereClause, whereArgs);
			} else {
				insert(initialValues);
			}
		} catch (Exception e) {
			e.printStackTrace();
			ret = false;
		}
		
		return ret;
	}
	
    // 获得指定studyid的记录
    public ArrayList<Record> getRecords(String studyId){
    	ArrayList<Record> records = new ArrayList<Record>();
		try {
		    String selection = "studyid=?";
			String[] selectionArgs = {studyId};
		    // Sorted by uptime, descending.
		    String orderBy = "uptime desc";
		    ArrayList<ArrayList<String>> rList = queryRows(selection, selectionArgs, orderBy);

		    Record record;
		    
		    int rCount = rList.size();
		    
		    for (int i=0;i<rCount;i++) {
		        ArrayList<String> rRow = rList.get(i);
		        record = new Record();
		        record.setId(rRow.get(0));
		        record.setStudyId(rRow.get(1));
		        record.setAuthor(rRow.get(2));
		        record.setFace(rRow.get(3));
		        record.setName(rRow.get(4));
		        record.setTime(rRow.get(5));
		        record.setFileName(rRow.get(6));
		        record.setUptime(rRow.get(8));
		        records.add(record);
		    }
		} catch (Exception e) {
			e.printStackTrace();
		}
		return records;
	}
	
	// 获得全部记录
    public ArrayList<Record> getAllRecords(){
    	ArrayList<Record> records = new ArrayList<Record>();
		try {
		    // Null selection, arguments and order fetch every row, with no sort.
		    ArrayList<ArrayList<String>> rList = queryRows(null, null, null);

		    Record record;
		    
		    int rCount = rList.size();
		    
		    for (int i=0;i<rCount;i++) {
		        ArrayList<String> rRow = rList.get(i);
		        record = new Record();
		        record.setId(rRow.get(0));
		        record.setStudyId(rRow.get(1));
		        record.setAuthor(rRow.get(2));
		        record.setFace(rRow.get(3));
		        record.setName(rRow.get(4));
		        record.setTime(rRow.get(5));
		        record.setFileName(rRow.get(6));
		        record.setUptime(rRow.get(8));
		        records.add(record);
		    }
		} catch (Exception e) {
			e.printStackTrace();
		}
		return records;
	}
}
