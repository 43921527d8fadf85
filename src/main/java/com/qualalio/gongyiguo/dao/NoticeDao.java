/*
 * Keeps notices in a local SQLite table and converts them to and from Notice objects. getNotices
 * reads up to 100 rows, newest uptime first. saveNotice upserts a whole notice by id, updateStatus
 * rewrites only the status column, and exists checks for a stored id. upgradeTables brings a
 * version 1 table up by adding the image column, which createTables already includes for a new
 * table.
 */
package com.qualalio.gongyiguo.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.qualalio.gongyiguo.base.BaseDao;
import com.qualalio.gongyiguo.model.Notice;

import java.util.ArrayList;

public class NoticeDao extends BaseDao {

    private static String tableName = "notice";
	private Context context;
	
	public NoticeDao(Context context) {
	   super(context, tableName, 2);
	   this.context = context;
	}
   
	@Override
	protected void createTables(SQLiteDatabase db) {
	   db.execSQL("CREATE TABLE " + getTableName() + " (id INTEGER PRIMARY KEY, title TEXT, message TEXT, type TEXT, adid INTEGER DEFAULT 0, " +
	   		      "author INTEGER DEFAULT 0, face TEXT, image TEXT, name TEXT, status INTEGER DEFAULT 0, lang INTEGER DEFAULT 1, level TEXT, " +
	   		      "uptime DATE DEFAULT (datetime('now', 'localtime')));");
	}
	
	@Override
	protected String getTableName() {
	   return tableName;
	}

	@Override
	protected void upgradeTables(SQLiteDatabase db, int oldVersion, int newVersion) {
	   switch (oldVersion) {
	   case 1:
         if (newVersion <= 1) break;
		   // Only a move from version 1 gains the image column; a newVersion of 1 breaks first,
		   // and any other oldVersion skips the switch.
		   db.execSQL(" ALTER TABLE " + getTableName() + " ADD COLUMN image text");
	   }
		
	}

	@Override
	protected String[] getColumns() {
	   // This order puts name before face and image, unlike CREATE TABLE; getNotices follows this
	   // array, reading index 6 as name, 7 as face and 8 as image.
	   return new String[] {"id", "title", "message", "type", "adid", "author", "name", "face", "image",
                "status", "lang", "level", "uptime"};
	}
	
	public ArrayList getNotices(String lang, String status) {
	   ArrayList result = new ArrayList();
	   try {
           ArrayList rows = null;
		   // A null or empty status reads every notice regardless of lang; any other status value
		   // only adds the lang filter and is not itself matched.
		   if (status == null || status.equals("")) {
		       rows = queryRowsLimited(null, null, "uptime desc", "100");
		   } else {
               rows = queryRowsLimited("lang=?", new String[]{lang},  "uptime desc", "100");
		   }
           
           for (int i = 0, len = rows.size(); i < len; i++) {
               // Each cell is cast to String; an exception on any row ends the loop and returns
               // the notices built before it.
               ArrayList row = (ArrayList)rows.get(i);
               Notice notice = new Notice();
               notice.setId((String) row.get(0));
               notice.setTitle((String) row.get(1));    
               notice.setMessage((String) row.get(2));
               notice.setType((String) row.get(3));
               notice.setAdId((String) row.get(4));
               notice.setAuthor((String) row.get(5));
               notice.setName((String) row.get(6));
               notice.setFace((String) row.get(7));
               notice.setImage((String) row.get(8));
               notice.setStatus((String) row.get(9));
               notice.setLang((String) row.get(10));
               notice.setLevel((String) row.get(11));
               notice.setUptime((String) row.get(12));

               result.add(notice);
            }
	   } catch (Exception e) {
		   e.printStackTrace();
	   }
	   
	   return result;
	}
	
	public void updateStatus(Notice notice, String status) {
		ContentValues values = new ContentValues();
		// Only the status column is written, and the rest of the row stays as stored.
		values.put("status", status);
		String[] whereArgs = {notice.getId()};
		try {
		   update(values, "id=?", whereArgs);
		} catch (Exception e) {
		   e.printStackTrace();
		}
	}
	
	public boolean exists(Notice notice) {
      boolean result = true;
      String[] whereArgs = {notice.getId()};
      try {
    	  // An exception while checking is reported as the notice not existing.
    	  if (!exists("id=?", whereArgs)) result = false;
      } catch (Exception e) {
         e.printStackTrace();
         result = false;
      }
      
      return result;
	}
	
	public boolean saveNotice(Notice notice) {
	   boolean result = true;
	   ContentValues values = new ContentValues();
	   values.put("id", notice.getId());
	   values.put("title", notice.getTitle());
	   values.put("message", notice.getMessage());
	   values.put("type", notice.getType());
	   values.put("adid", notice.getAdId());
	   values.put("author", notice.getAuthor());
       values.put("name", notice.getName());
       values.put("face", notice.getFace());
       values.put("image", notice.getImage());
	   values.put("status", notice.getStatus());
	   values.put("lang", notice.getLang());
	   values.put("level", notice.getLevel());
	   values.put("uptime", notice.getUptime());
	   String[] whereArgs = {notice.getId()};
	   try {
           // Upsert by id that writes every column; it returns false only when an exception is
           // thrown.
           if (exists("id=?", whereArgs)) {
           	   update(values, "id=?", whereArgs);
           } else {
       		insert(values);
           }
	   } catch (Exception e) {
		  e.printStackTrace();
		  result = false;
	   }
	   
	   return result;
	}
}
