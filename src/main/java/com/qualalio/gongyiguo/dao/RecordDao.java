/*
 * Stores Record objects in a SQLite table through the BaseDao helpers and reads them back as lists
 * of Records. The table name comes from the constructor, createTables builds the full
 * sixteen-column schema, and upgradeTables adds the later columns step by step for older tables.
 * saveRecord writes every field and picks update or insert by id. The four readers each run a
 * filtered, ordered query and map every row by position, so the order in getColumns must stay in
 * step with the index reads. Failures are caught and logged: writers then return false, and
 * readers return whatever they had built so far.
 */
package com.qualalio.gongyiguo.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.qualalio.gongyiguo.base.BaseDao;
import com.qualalio.gongyiguo.model.Record;

import java.util.ArrayList;

public class RecordDao extends BaseDao {
    /**
     * Table name used by every query; the initializer gives the default, and each constructor sets
     * it again to the name it passes to the base class.
     */
    private String tableName = "record";

    public RecordDao(Context context){
        super(context,"record", 8);
        tableName = "record";
    }

    /**
     * The store name serves both as the name given to the base class and as the table name, so the
     * same schema can be kept under another name.
     */
    public RecordDao(Context context, String storeName){
        super(context,storeName, 8);
        tableName = storeName;
    }

    /**
     * Builds the current schema in one statement. level, reply, agree, member and top get
     * defaults, and uptime defaults to the local time of the insert, so an insert that leaves
     * those columns out still gets values.
     */
    @Override
    protected void createTables(SQLiteDatabase db) {
        //创建表
        String sql = "CREATE TABLE " + getTableName() + " (id INTEGER PRIMARY KEY, studyid TEXT, " +
                "author TEXT, face TEXT, name TEXT, time TEXT, filename TEXT, url TEXT, level TINYINT DEFAULT 1, " +
                "reply INTEGER DEFAULT 0, replyname TEXT, agree INTEGER DEFAULT 0, title TEXT, member TINYINT DEFAULT 1, " +
                "top TINYINT DEFAULT 0, uptime DATE DEFAULT (datetime('now', 'localtime')));";

        db.execSQL(sql);
    }

    /**
     * Brings an older table up to the current schema by starting at the case matching oldVersion
     * and running every later ALTER step in turn, since the cases have no break and each falls
     * through to the next. Each step first returns if newVersion is already reached. Example:
     * oldVersion 3 and newVersion 8 add replyname, agree, title, member and top; oldVersion 3 and
     * newVersion 5 add replyname and agree, then return at case 5. An oldVersion outside 1 to 7
     * matches no case and changes nothing.
     */
    @Override
    protected void upgradeTables(SQLiteDatabase db, int oldVersion, int newVersion) {
        switch (oldVersion) {
            case 1:
                if(newVersion <= 1){
                    return;
                }
                //添加level字段
                String sql_add_column = " ALTER TABLE " + getTableName() + " ADD COLUMN LEVEL TINYINT NOT NULL DEFAULT 1;";
                db.execSQL(sql_add_column);
            case 2:
                if(newVersion <= 2){
                    return;
                }
                //添加回复内容ID字段
                String sql_add_reply = " ALTER TABLE " + getTableName() + " ADD COLUMN REPLY INTEGER DEFAULT 0;";
                db.execSQL(sql_add_reply);
            case 3:
                if(newVersion <= 3){
                    return;
                }
                //添加replyname字段
                String sql_add_reply_name = " ALTER TABLE " + getTableName() + " ADD COLUMN REPLYNAME TEXT;";
                db.execSQL(sql_add_reply_name);
            case 4:
                if(newVersion <= 4){
                    return;
                }
                //添加赞数字段
                String sql_add_agree = " ALTER TABLE " + getTableName() + " ADD COLUMN AGREE INTEGER DEFAULT 0;";
                db.execSQL(sql_add_agree);
            case 5:
                if(newVersion <= 5){
                    return;
                }
                //添加文章标题字段
                String sql_add_title = " ALTER TABLE " + getTableName() + " ADD COLUMN TITLE TEXT;";
                db.execSQL(sql_add_title);
            case 6:
                if(newVersion <= 6){
                    return;
                }
                //添加member字段
                String sql_add_member = " ALTER TABLE " + getTableName() + " ADD COLUMN MEMBER TINYINT NOT NULL DEFAULT 1;";
                db.execSQL(sql_add_member);
            case 7:
                if(newVersion <= 7){
                    return;
                }
                //添加top字段
                String sql_add_top = " ALTER TABLE " + getTableName() + " ADD COLUMN TOP TINYINT NOT NULL DEFAULT 0;";
                db.execSQL(sql_add_top);
        }
    }

    /**
     * Writes every field of the record, id included, then updates the row with that id if one
     * exists or inserts a new one. After an insert, the id returned by insert is written back into
     * the record. Returns true after either write and false if any step throws.
     */
    public boolean saveRecord(Record record){
        ContentValues cv = new ContentValues();
        cv.put("id", record.getId());
        cv.put("studyid", record.getStudyId());
        cv.put("author", record.getAuthor());
        cv.put("face", record.getFace());
        cv.put("name", record.getName());
        cv.put("time", record.getTime());
        cv.put("filename", record.getFileName());
        cv.put("url", record.getUrl());
        cv.put("level", record.getLevel());
        cv.put("reply", record.getReply());
        cv.put("replyname", record.getReplyName());
        cv.put("agree", record.getAgree());
        cv.put("title", record.getTitle());
        cv.put("member", record.getMember());
        cv.put("top", record.getTop());
        cv.put("uptime", record.getUptime());

        // The record's own id is the lookup key, so saving the same record twice updates its row
        // rather than adding a second one.
        String[] findArgs = {record.getId()};
        try {
            if (exists("id=?", findArgs)) {
                update(cv, "id=?", findArgs);
            } else {
                long id = insert(cv);
                record.setId(String.valueOf(id));
            }
            return true;
        } catch (Exception e){
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Deletes the row with the record's id. A missing row is not an error, so the method returns
     * true whether or not anything was deleted, and false only when a call throws.
     */
    public boolean deleteRecord(Record record){
        String[] deleteArgs = {record.getId()};
        try {
            if (exists("id=?", deleteArgs)) {
                delete("id=?", deleteArgs);
            }
            return true;
        } catch (Exception e){
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Reads every record for one study, newest uptime first. Each row is read as a list of strings
     * in getColumns order, so index 0 is id and index 15 is uptime. Every result is marked synced
     * and given status 3. An exception leaves the list holding only the records mapped before it,
     * so an empty list can mean either no rows or a failed query.
     */
    public ArrayList getRecordsByStudyId(String studyId){
        ArrayList records = new ArrayList();

        try {
            ArrayList result = queryRows("studyid=?", new String[]{studyId},  "uptime desc");
            int i, len = result.size();
            ArrayList item;
            Record record;
            for(i = 0; i < len; i++) {
                // A cast to String throws if a column comes back as another type; that ends the
                // loop in the catch below.
                item = (ArrayList) result.get(i);
                record = new Record();
                record.setId((String) item.get(0));
                record.setStudyId((String) item.get(1));
                record.setAuthor((String) item.get(2));
                record.setFace((String) item.get(3));
                record.setName((String) item.get(4));
                record.setTime((String) item.get(5));
                record.setFileName((String) item.get(6));
                record.setUrl((String) item.get(7));
                record.setLevel((String) item.get(8));
                record.setReply((String) item.get(9));
                record.setReplyName((String) item.get(10));
                record.setAgree((String) item.get(11));
                record.setTitle((String) item.get(12));
                record.setMember((String) item.get(13));
                record.setTop((String) item.get(14));
                record.setUptime((String) item.get(15));
                record.setSync(true);
                record.setStatus(3);
                records.add(record);
            }
        } catch (Exception e){
            e.printStackTrace();
        }

        return records;
    }

    /**
     * Same mapping as getRecordsByStudyId, but it keeps only rows with top above 0, and they come
     * oldest uptime first.
     */
    public ArrayList getTopRecords(String studyId){
        ArrayList records = new ArrayList();

        try {
            ArrayList result = queryRows("studyid=? AND top>0", new String[]{studyId},  "uptime asc");
            int i, len = result.size();
            ArrayList item;
            Record record;
            for(i = 0; i < len; i++) {
                item = (ArrayList) result.get(i);
                record = new Record();
                record.setId((String) item.get(0));
                record.setStudyId((String) item.get(1));
                record.setAuthor((String) item.get(2));
                record.setFace((String) item.get(3));
                record.setName((String) item.get(4));
                record.setTime((String) item.get(5));
                record.setFileName((String) item.get(6));
                record.setUrl((String) item.get(7));
                record.setLevel((String) item.get(8));
                record.setReply((String) item.get(9));
                record.setReplyName((String) item.get(10));
                record.setAgree((String) item.get(11));
                record.setTitle((String) item.get(12));
                record.setMember((String) item.get(13));
                record.setTop((String) item.get(14));
                record.setUptime((String) item.get(15));
                record.setSync(true);
                record.setStatus(3);
                records.add(record);
            }
        } catch (Exception e){
            e.printStackTrace();
        }

        return records;
    }

    /**
     * Returns at most 200 of the author's records whose reply is 0, newest first, mapped the same
     * way as the other readers.
     */
    public ArrayList getRecordsByAuthor(String author){
        ArrayList records = new ArrayList();

        try {
            ArrayList result = queryRowsLimited("author=? and reply=0", new String[]{author},  "uptime desc", "200");
            int i, len = result.size();
            ArrayList item;
            Record record;
            for(i = 0; i < len; i++) {
                item = (ArrayList) result.get(i);
                record = new Record();
                record.setId((String) item.get(0));
                record.setStudyId((String) item.get(1));
                record.setAuthor((String) item.get(2));
                record.setFace((String) item.get(3));
                record.setName((String) item.get(4));
                record.setTime((String) item.get(5));
                record.setFileName((String) item.get(6));
                record.setUrl((String) item.get(7));
                record.setLevel((String) item.get(8));
                record.setReply((String) item.get(9));
                record.setReplyName((String) item.get(10));
                record.setAgree((String) item.get(11));
                record.setTitle((String) item.get(12));
                record.setMember((String) item.get(13));
                record.setTop((String) item.get(14));
                record.setUptime((String) item.get(15));
                record.setSync(true);
                record.setStatus(3);
                records.add(record);
            }
        } catch (Exception e){
            e.printStackTrace();
        }

        return records;
    }

    /**
     * Returns up to 150 records, newest first, that were either written by the author with a
     * nonzero reply or have reply equal to the given value. The same string is bound to both
     * placeholders.
     */
    public ArrayList getReplies(String author){
        ArrayList records = new ArrayList();

        try {
            ArrayList result = queryRowsLimited("(reply>0 AND author=? ) OR reply=?", new String[]{author, author},  "uptime desc", "150");
            int i, len = result.size();
            ArrayList item;
            Record record;
            for(i = 0; i < len; i++) {
                item = (ArrayList) result.get(i);
                record = new Record();
                record.setId((String) item.get(0));
                record.setStudyId((String) item.get(1));
                record.setAuthor((String) item.get(2));
                record.setFace((String) item.get(3));
                record.setName((String) item.get(4));
                record.setTime((String) item.get(5));
                record.setFileName((String) item.get(6));
                record.setUrl((String) item.get(7));
                record.setLevel((String) item.get(8));
                record.setReply((String) item.get(9));
                record.setReplyName((String) item.get(10));
                record.setAgree((String) item.get(11));
                record.setTitle((String) item.get(12));
                record.setMember((String) item.get(13));
                record.setTop((String) item.get(14));
                record.setUptime((String) item.get(15));
                record.setSync(true);
                record.setStatus(3);
                records.add(record);
            }
        } catch (Exception e){
            e.printStackTrace();
        }

        return records;
    }

    @Override
    protected String getTableName() {
        return tableName;
    }

    /**
     * This column order matches createTables and is the order the readers index into, so adding or
     * moving a column means changing all of them together. A new array is built on each call.
     */
    @Override
    protected String[] getColumns() {
        String[] COLUMNS = new String[] {
                "id",
                "studyid",
                "author",
                "face",
                "name",
                "time",
                "filename",
                "url",
                "level",
                "reply",
                "replyname",
                "agree",
                "title",
                "member",
                "top",
                "uptime"
        };
        return COLUMNS;
    }
}
