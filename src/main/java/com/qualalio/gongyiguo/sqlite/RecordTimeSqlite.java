/*
 * Keeps a time value per author and date in a SQLite table through BaseSqlite. updateRecordTime
 * replaces the stored time for an author and date pair. addRecordTime adds to the stored time with
 * a hand-built UPDATE, and insertRecordTime always adds a new row. Nothing in the schema makes the
 * pair unique, so repeated inserts can leave several rows for one pair. Reads fill RecordTime
 * objects by index in getColumns order, filtered by date, author, both, or nothing.
 */
package com.qualalio.gongyiguo.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.util.Log;

import com.qualalio.gongyiguo.base.BaseSqlite;
import com.qualalio.gongyiguo.model.RecordTime;

import java.util.ArrayList;

public class RecordTimeSqlite extends BaseSqlite {
	
	private static final String TAG = "RecordTimeSqlite";
	private static final int dbversion = 1;
	private String tableName = "RecordTime"; 
	
	public RecordTimeSqlite(Context context) {
		super(context, "RecordTime", dbversion);
	}	
	
	public RecordTimeSqlite(Context context, String table) {
		super(context, table, dbversion);
		tableName = table;
	}

	@Override
	protected String getTableName() {
		return tableName;
	}

	@Override
	protected String[] getColumns() {
		String []rColumns = {"id", "author", "date", "time"};
		return rColumns;
	}
	
	@Override
	protected String createSql() {
		// No column has a default, so date and time hold exactly what the caller stores. time is
		// declared TEXT even though addTimeSql adds to it.
		String sql = "CREATE TABLE " + getTableName() + " (" +
								"id INTEGER PRIMARY KEY," + 
								" author TEXT," +
								" date DATE," +        
								" time TEXT );";
		
		return sql;
	}
	
	// values are quoted as SQL literals since the statement runs without bind arguments
	protected String addTimeSql(RecordTime record) {
		// For a record with time 15, this yields UPDATE RecordTime SET time=time+'15' WHERE
		// date=... AND author=... . SQLite's + converts both sides to numbers, so a stored '30'
		// becomes 45, which the TEXT column keeps as '45'.
		return "UPDATE " + getTableName() + 
				 " SET time=time+" + DatabaseUtils.sqlEscapeString(String.valueOf(record.getTime())) + " WHERE date=" +
				 DatabaseUtils.sqlEscapeString(String.valueOf(record.getDate())) + 
				 " AND author=" + DatabaseUtils.sqlEscapeString(String.valueOf(record.getAuthor())) + ";";
		
	}
	

	@Override
	protected String upgradeSql() {
		// Dropping the table discards every stored time.
		String sql = "DROP TABLE IF EXISTS " + getTableName();  
		return sql;
	}


//插入或更新记录
	public boolean updateRecordTime(RecordTime record)
	{
		// Matches on date and author together. When a matching row exists, its time is replaced by
		// the record's time, not added to it as in addRecordTime.
		boolean rResult = true;

		ContentValues updateValues = new ContentValues();
		updateValues.put("author", record.getAuthor());
		updateValues.put("date", record.getDate());
		updateValues.put("time", record.getTime());		

		String whereSql = "date=? AND author=? ";
		String[] whereArgs = { record.getDate(), record.getAuthor()};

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
	
	//插入新纪录,如果已经存在，则时间增加
	
	public boolean addRecordTime(String author, RecordTime record) {
		  
		// The existence check uses the author argument, but both the increment and the inserted
		// row take the author from record. The two must agree for the check to find the row being
		// changed. With a stored 30 and a record time of 15 the row ends at 45; with no row yet,
		// 15 is inserted as the first value.
		boolean rResult = true;
		
		String whereSql = "date=? AND author=?";
		String[] whereArgs = {record.getDate(), author};
		
		try {
			boolean isExisted = exists(whereSql, whereArgs);
			if (isExisted) {
				String sql = addTimeSql(record);
				Log.d(TAG, "addRecordTime sql = " + sql);
				execSql(sql);
			} else {
				ContentValues updateValues = new ContentValues();
				updateValues.put("author", record.getAuthor());
				updateValues.put("date", record.getDate());
				updateValues.put("time", record.getTime());
		
				long id = insert(updateValues);
				record.setId("" + id);
				Log.d(TAG, "insert id = " + id);		
			}
		} 
		catch (Exception e) {			
			e.printStackTrace();
			rResult = false;
		}
		
		return rResult;		
	}
	
	//插入新纪录
	
		public boolean insertRecordTime(RecordTime record) {
			  
			// Inserts without checking whether a row for this date and author already exists, then
			// copies the new id back into record.
			boolean rResult = true;
			ContentValues updateValues = new ContentValues();
			
			updateValues.put("author", record.getAuthor());
			updateValues.put("date", record.getDate());
			updateValues.put("time", record.getTime());
			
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

	public boolean deleteRecordTime(RecordTime record)
	{
		// Deletes by id rather than by date and author. When no row has that id, the method still
		// returns true.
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

	public RecordTime getDateRecord(String author, String date) {
		// Never returns null. With no matching row, or on an error, the caller gets a RecordTime
		// whose fields were never set.
		RecordTime recordTime = new RecordTime ();
		
		try {
			String querySql = "";
			String[] selectionArgs = null;
			
			
			querySql = "date=? AND author=? ";
			selectionArgs = new String[2];
			selectionArgs[0] = date;
			selectionArgs[1] = author;
			
			// Every matching row has the requested date, so this ordering does not decide which
			// row is first. The loop copies only that first row and then breaks.
			String orderBySql = "date desc";
			
			ArrayList<ArrayList<String>> rList  = queryRows(querySql, selectionArgs, orderBySql);
	
			int rCount = rList.size();
			for (int i = 0; i < rCount; i++) {
				ArrayList<String> rRow = rList.get(i);

				recordTime.setId(rRow.get(0));
				recordTime.setAuthor(rRow.get(1));
				recordTime.setDate(rRow.get(2));            
				recordTime.setTime(rRow.get(3));
				break;			
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return recordTime;
	}
	
	public ArrayList<RecordTime> getDateRecords(String date) {
		ArrayList<RecordTime> recordTimes = new ArrayList<RecordTime> ();
		
		try {
			String querySql = "";
			String[] selectionArgs = null;
			
			
			querySql = "date=?";
			selectionArgs = new String[1];
			selectionArgs[0] = date;
			
			// All rows returned here share the same date, so this sort leaves their relative order
			// to the query.
			String orderBySql = "date desc";
			
			ArrayList<ArrayList<String>> rList  = queryRows(querySql, selectionArgs, orderBySql);
	
			int rCount = rList.size();
			for (int i = 0; i < rCount; i++) {
				ArrayList<String> rRow = rList.get(i);

				RecordTime recordTime = new RecordTime();

				recordTime.setId(rRow.get(0));
				recordTime.setAuthor(rRow.get(1));
				recordTime.setDate(rRow.get(2));            
				recordTime.setTime(rRow.get(3));
				
				recordTimes.add(recordTime);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return recordTimes;
	}
	
	public ArrayList<RecordTime> getUserRecords(String author) {
		ArrayList<RecordTime> recordTimes = new ArrayList<RecordTime> ();
		
		try {
			String querySql = "";
			String[] selectionArgs = null;
			
			
			querySql = "author=?";
			selectionArgs = new String[1];
			selectionArgs[0] = author;
			
			// Dates sort as text, so descending order puts the newest first only for
			// year-month-day formats.
			String orderBySql = "date desc";
			
			ArrayList<ArrayList<String>> rList  = queryRows(querySql, selectionArgs, orderBySql);
	
			int rCount = rList.size();
			for (int i = 0; i < rCount; i++) {
				ArrayList<String> rRow = rList.get(i);

				RecordTime recordTime = new RecordTime();

				recordTime.setId(rRow.get(0));
				recordTime.setAuthor(rRow.get(1));
				recordTime.setDate(rRow.get(2));            
				recordTime.setTime(rRow.get(3));
				
				recordTimes.add(recordTime);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return recordTimes;
	}
	public ArrayList<RecordTime> getAllRecords() {
		ArrayList<RecordTime> recordTimes = new ArrayList<RecordTime> ();
		
		try {
			String querySql = null;
			String[] selectionArgs = null;
						
			// querySql is null and is also reused as the ordering, so every row is returned in no
			// order set by this code.
			ArrayList<ArrayList<String>> rList  = queryRows(querySql, selectionArgs, querySql);
    
			int rCount = rList.size();
			for (int i = 0; i < rCount; i++) {
				ArrayList<String> rRow = rList.get(i);

				RecordTime recordTime = new RecordTime();

				recordTime.setId(rRow.get(0));
				recordTime.setAuthor(rRow.get(1));
				recordTime.setDate(rRow.get(2));            
				recordTime.setTime(rRow.get(3));
				
				recordTimes.add(recordTime);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return recordTimes;
	}
}
