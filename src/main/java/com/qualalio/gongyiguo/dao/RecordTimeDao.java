/*
 * Keeps a time total per author and date in a SQLite table and reads those totals back for one day
 * or for the last fifteen days. saveRecordTime adds a new amount onto an existing row through a
 * hand-built UPDATE, while upsertRecordTime overwrites the stored value; both insert when no row
 * exists for that date and author. getLast15DayMinutes turns the stored totals into per-day
 * minutes counted back from today. Errors are caught and logged, giving false from the writers and
 * empty or partial results from the readers.
 */
package com.qualalio.gongyiguo.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.qualalio.gongyiguo.base.BaseDao;
import com.qualalio.gongyiguo.model.RecordTime;
import com.qualalio.gongyiguo.util.TimeUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class RecordTimeDao extends BaseDao {
    /**
     * Default table name; the one-argument constructor relies on it because it does not set the
     * field again.
     */
    private String tableName = "RecordTime";
    public RecordTimeDao(Context context) {
        super(context, "RecordTime", 1);
    }

    public RecordTimeDao(Context context, String storeName) {
        super(context, storeName, 1);
        tableName = storeName;
    }
    @Override
    protected void createTables(SQLiteDatabase db) {
        String sql = "CREATE TABLE " + getTableName() + " (id INTEGER PRIMARY KEY, author TEXT, date DATE, time TEXT );";
        db.execSQL(sql);
    }

    /**
     * Any version change drops the table, so stored totals are not kept across an upgrade.
     */
    @Override
    protected void upgradeTables(SQLiteDatabase db, int oldVersion, int newVersion) {
        String sql_delete_table = "DROP TABLE IF EXISTS " + getTableName();
        db.execSQL(sql_delete_table);
    }

    @Override
    protected String getTableName() {
        return tableName;
    }

    @Override
    protected String[] getColumns() {
        String[] COLUMNS = new String[]{"id", "author", "date", "time"};
        return COLUMNS;
    }

    /**
     * Returns the first row for the date and author. When nothing matches or the query fails, it
     * returns an empty RecordTime whose fields were never set.
     */
    public RecordTime getRecordTime(String author, String date) {
        RecordTime time = new RecordTime();
        try {
            ArrayList result = queryRows("date=? AND author=? ", new String[]{date, author}, "date desc");
            int len = result.size();
            if (0 < len) {
                ArrayList item = (ArrayList) result.get(0);
                time.setId((String) item.get(0));
                time.setAuthor((String) item.get(1));
                time.setDate((String) item.get(2));
                time.setTime((String) item.get(3));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return time;
    }

    /**
     * Builds an UPDATE that adds the record's time to the stored time for its date and author. The
     * time is parsed as a long first, so a non-numeric time throws NumberFormatException before
     * any SQL runs. Example: a stored 600 plus a record time of "120" gives 720. A null date or
     * author becomes the text "null" through String.valueOf.
     */
    protected String buildUpdateSql(RecordTime recordTime) {
        StringBuilder update = new StringBuilder();
        update.append("UPDATE ");
        update.append(getTableName());
        update.append(" SET ");
        update.append("time=time+" + Long.parseLong(String.valueOf(recordTime.getTime()).trim()));
        update.append(" WHERE ");
        // quotes are doubled so the values stay inside their SQL literals
        update.append("date='" + String.valueOf(recordTime.getDate()).replace("'", "''") + "'");
        update.append(" AND ");
        update.append("author='" + String.valueOf(recordTime.getAuthor()).replace("'", "''") + "'");
        update.append(";");

        return update.toString();
    }

    /**
     * Adds to the stored total when a row exists and inserts otherwise. The existence check uses
     * the author argument, while the update and the insert use the author inside recordTime, so
     * callers pass the same author in both. Returns false if parsing or any database call throws.
     */
    public boolean saveRecordTime(String author, RecordTime recordTime) {
        String[] findArgs = {recordTime.getDate(), author};
        try {
            if (exists("date=? AND author=?", findArgs)) {
                String sql = buildUpdateSql(recordTime);
                Log.d("RecordTimeSqlite", "addRecordTime sql = " + sql);
                execSql(sql);
            } else {
                ContentValues cv = new ContentValues();
                cv.put("author", recordTime.getAuthor());
                cv.put("date", recordTime.getDate());
                cv.put("time", recordTime.getTime());
                long id = insert(cv);
                recordTime.setId(String.valueOf(id));
                Log.d("RecordTimeSqlite", "insert id = " + id);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Lists every author's row for one date, each read as strings in getColumns order.
     */
    public ArrayList getRecordTimesByDate(String date) {
        ArrayList list = new ArrayList();
        try {
            ArrayList result = queryRows("date=?", new String[]{date}, "date desc");
            int i, len = result.size();
            ArrayList item;
            RecordTime time;
            for (i = 0; i < len; i++) {
                item = (ArrayList) result.get(i);
                time = new RecordTime();
                time.setId((String) item.get(0));
                time.setAuthor((String) item.get(1));
                time.setDate((String) item.get(2));
                time.setTime((String) item.get(3));
                list.add(time);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Unlike saveRecordTime, this replaces the stored time with the record's time instead of
     * adding to it, matching on the record's own date and author. The new id is written back only
     * after an insert.
     */
    public boolean upsertRecordTime(RecordTime time) {
        ContentValues cv = new ContentValues();
        cv.put("author", time.getAuthor());
        cv.put("date", time.getDate());
        cv.put("time", time.getTime());
        String[] findArgs = {time.getDate(), time.getAuthor()};
        try {
            if (exists("date=? AND author=? ", findArgs)) {
                update(cv, "date=? AND author=? ", findArgs);
            } else {
                long id = insert(cv);
                Log.d("RecordTimeSqlite", "insert id = " + id);
                time.setId(String.valueOf(id));
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Fills a 15-slot array where index 0 is today and index n is n days ago, each slot holding
     * that day's stored time divided by 60 with integer division. Only the author's 15 newest
     * dates are read. Rows dated in the future or 15 or more days back are skipped, and days with
     * no row stay 0. Example: a row two days old with time "150" sets result[2] to 2.
     */
    public int[] getLast15DayMinutes(String author) {
        int[] result = new int[15];
        try {
            ArrayList data = queryRowsLimited("author=?", new String[]{author}, "date desc", "15");

            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

            Date current = format.parse(TimeUtil.currentDate());

            int i, len = data.size();
            ArrayList item;
            for (i = 0; i < len; i++) {
                item = (ArrayList) data.get(i);
                Log.d("RecordTimeSqlite", i + "=" + item.toString());
                // A date that does not parse as yyyy-MM-dd throws and ends the loop, leaving the
                // slots already filled.
                Date itemDate = format.parse((String) item.get(2));
                // Whole days between today and the row date, with the millisecond difference
                // truncated toward zero.
                int offset = (int) ((current.getTime() - itemDate.getTime()) / (1000 * 3600 * 24));
                if (offset < 15 && offset >= 0) {
                    result[offset] = Integer.valueOf((String) item.get(3))/60;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
