/*
 * Keeps blog entries in a local SQLite table named blogs, one row per blog keyed by id. saveBlog
 * writes a Blog as an insert or an update, depending on whether its id is already stored.
 * getAllBlogs reads every row back into Blog objects by column position.
 */
package com.qualalio.gongyiguo.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.qualalio.gongyiguo.base.BaseDao;
import com.qualalio.gongyiguo.model.Blog;

import java.util.ArrayList;

public class BlogDao extends BaseDao {

	public BlogDao(Context context) {
		super(context);
	}

	@Override
	protected void createTables(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + getTableName() + " (id INTEGER PRIMARY KEY, face TEXT, content TEXT, comment TEXT, author TEXT, uptime TEXT);");
	}

	@Override
	protected void upgradeTables(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + getTableName());
	}

	public boolean saveBlog(Blog blog) {
		ContentValues values = new ContentValues();
		values.put("id", blog.getId());
		values.put("face", blog.getFace());
		values.put("content", blog.getContent());
		values.put("comment", blog.getComment());
		values.put("author", blog.getAuthor());
		values.put("uptime", blog.getUptime());
		String[] whereArgs = { blog.getId() };
		try {
			// This is an upsert by id: an existing row is overwritten in full, otherwise a new row
			// is inserted, and any exception is printed and swallowed.
			if (exists("id=?", whereArgs)) {
				update(values, "id=?", whereArgs);
			} else {
				insert(values);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	protected String getTableName() {
		return "blogs";
	}

	@Override
	protected String[] getColumns() {
		return new String[]{"id", "face", "content", "comment", "author", "uptime"};
	}

	public ArrayList getAllBlogs() {
		ArrayList result = new ArrayList();
		try {
            ArrayList rows = queryRows(null, null, null);
            for (int i = 0, len = rows.size(); i < len; i++) {
                // Each row is read by position, so indexes 0 to 5 must follow the getColumns order
                // id, face, content, comment, author, uptime; an exception on any row ends the
                // loop and returns the blogs built so far.
                ArrayList data = (ArrayList)rows.get(i);
                Blog blog = new Blog();
                blog.setId((String)data.get(0));
                blog.setFace((String)data.get(1));
                blog.setContent((String)data.get(2));
                blog.setComment((String)data.get(3));
                blog.setAuthor((String)data.get(4));
                blog.setUptime((String)data.get(5));

                result.add(blog);
            }
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

}
