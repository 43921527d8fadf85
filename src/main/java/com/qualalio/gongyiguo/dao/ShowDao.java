/*
 * Stores Show entries in a SQLite table and reads them back per language, filtered by position or
 * by author. saveShow writes every field and picks update or insert by id. The two readers cap
 * results at the five newest by uptime and share fillShows to turn rows into Show objects, and
 * deleteShowsByLang clears one language. Rows are mapped by position, so getColumns, createTables
 * and fillShows must list the columns in the same order.
 */
package com.qualalio.gongyiguo.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.qualalio.gongyiguo.base.BaseDao;
import com.qualalio.gongyiguo.model.Show;

import java.util.ArrayList;

public class ShowDao extends BaseDao {
    private String tableName = "show";

    public ShowDao(Context context){
        super(context,"show", 1);
        tableName = "show";
    }

    /**
     * Creates the schema. uptime defaults to the local time of the insert, and several numeric
     * columns default to 0 or 1 when an insert leaves them out.
     */
    @Override
    protected void createTables(SQLiteDatabase db) {
        //创建表
        String sql = "CREATE TABLE " + getTableName() + " (id INTEGER PRIMARY KEY, position SMALLINT DEFAULT 0, " +
                "author INT DEFAULT 1, type TEXT, target INT DEFAULT 0, state TINYINT DEFAULT 1, " +
                "title TEXT, image TEXT, url TEXT, value INT DEFAULT 0, " +
                "lang INT DEFAULT 1, city INT DEFAULT 1, downtime DATE, " +
                "uptime DATE DEFAULT (datetime('now', 'localtime')));";
        Log.d("ShowSqlite", "createSql = " + sql);
        db.execSQL(sql);
    }

    /**
     * The switch has only an empty case, so an upgrade leaves the table as it is.
     */
    @Override
    protected void upgradeTables(SQLiteDatabase db, int oldVersion, int newVersion) {
        switch (oldVersion) {
            case 1:
        }
    }

    /**
     * Writes all fields, then updates the row with the show's id if it exists; otherwise it
     * inserts and writes the returned id back into the show. Returns true after either write and
     * false if a call throws.
     */
    public boolean saveShow(Show show){
        ContentValues cv = new ContentValues();
        cv.put("id", show.getId());
        cv.put("position", show.getPosition());
        cv.put("author", show.getAuthor());
        cv.put("type", show.getType());
        cv.put("target", show.getTarget());
        cv.put("state", show.getState());
        cv.put("title", show.getTitle());
        cv.put("image", show.getImage());
        cv.put("url", show.getUrl());
        cv.put("value", show.getValue());
        cv.put("lang", show.getLang());
        cv.put("city", show.getCity());
        cv.put("downtime", show.getDownTime());
        cv.put("uptime", show.getUptime());

        String[] findArgs = {show.getId()};
        try {
            if (exists("id=?", findArgs)) {
                update(cv, "id=?", findArgs);
            } else {
                long id = insert(cv);
                Log.d("ShowSqlite", "insert id = " + id);
                show.setId(String.valueOf(id));
            }
            return true;
        } catch (Exception e){
            e.printStackTrace();
        }

        return false;
    }

    /**
     * @param lang 语言
     * @param position 显示位置
     */
    public ArrayList getShowsByPosition(String lang, String position){
        ArrayList shows = new ArrayList();

        try {
            // This returns at most the 5 newest shows for the language and position, or an empty
            // list on any failure.
            ArrayList result = queryRowsLimited("lang=? AND position=?", new String[]{lang, position},  "uptime desc", "5");
            fillShows(shows,result);
        } catch (Exception e){
            e.printStackTrace();
        }

        return shows;
    }

    /**
     * @param lang 语言
     * @param author 作者
     */
    public ArrayList getShowsByAuthor(String lang, String author){
        ArrayList shows = new ArrayList();

        try {
            // Only shows at position 0 in the language are matched for the author, capped at the 5 newest.
            ArrayList result = queryRowsLimited("lang=? AND author=? AND position=0", new String[]{lang, author},  "uptime desc", "5");
            fillShows(shows,result);
        } catch (Exception e){
            e.printStackTrace();
        }

        return shows;
    }

    /**
     * Appends one Show per row to shows, reading each row as strings in getColumns order (0 is id,
     * 13 is uptime). It catches nothing, so a row of another shape throws to the caller; the two
     * readers catch that and return what was appended so far.
     */
    public void fillShows(ArrayList shows, ArrayList result){
        int i, len = result.size();
        ArrayList item;
        Show show;
        for(i = 0; i < len; i++) {
            item = (ArrayList) result.get(i);
            show = new Show();
            show.setId((String) item.get(0));
            show.setPosition((String) item.get(1));
            show.setAuthor((String) item.get(2));
            show.setType((String) item.get(3));
            show.setTarget((String) item.get(4));
            show.setState((String) item.get(5));
            show.setTitle((String) item.get(6));
            show.setImage((String) item.get(7));
            show.setUrl((String) item.get(8));
            show.setValue((String) item.get(9));
            show.setLang((String) item.get(10));
            show.setCity((String) item.get(11));
            show.setDownTime((String) item.get(12));
            show.setUptime((String) item.get(13));
            shows.add(show);
        }
    }

    /**
     * Removes every show for the language. Returns true also when there were none, and false only
     * if a call throws.
     */
    public boolean deleteShowsByLang(String lang){
        String[] deleteArgs = {lang};
        try {
            if (exists("lang=?", deleteArgs)) {
                delete("lang=?", deleteArgs);
            }
            return true;
        } catch (Exception e){
            e.printStackTrace();
        }

        return false;
    }

    @Override
    protected String getTableName() {
        return tableName;
    }

    /**
     * Must list columns in the order fillShows reads them; a new array is built on each call.
     */
    @Override
    protected String[] getColumns() {
        String[] COLUMNS = new String[] {
                "id",
                "position",
                "author",
                "type",
                "target",
                "state",
                "title",
                "image",
                "url",
                "value",
                "lang",
                "city",
                "downtime",
                "uptime"
        };
        return COLUMNS;
    }
}
