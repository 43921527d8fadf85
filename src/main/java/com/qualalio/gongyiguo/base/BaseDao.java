/*
 * Gives subclasses single-table SQLite access. Each subclass supplies the table name, the column
 * list and its create and upgrade statements. DbOpenHelper calls back into createTables or
 * upgradeTables when the database file is first opened or its version rises. Most public
 * operations open the database through the helper, run one statement or query, then close it
 * again, keeping the handle and the cursor in shared fields. Exceptions from the statement itself
 * are printed and not rethrown, so the result stays at its initial value.
 */
package com.qualalio.gongyiguo.base;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public abstract class BaseDao {

	private DbOpenHelper dbHelper = null;
	private SQLiteDatabase database = null;
	private Cursor cursor = null;

	public BaseDao(Context context) {
		// The helper is only built here; SQLiteOpenHelper opens the file, and runs onCreate or
		// onUpgrade, on the first getReadableDatabase or getWritableDatabase call.
		dbHelper = new DbOpenHelper(this, context, "duoduo.db", null, 1);
	}

	protected abstract void createTables(SQLiteDatabase db);

	protected abstract void upgradeTables(SQLiteDatabase db,
			int oldVersion, int newVersion);

	public BaseDao(Context context, String name, int version) {
		dbHelper = new DbOpenHelper(this, context, name, null, version);
	}

	public void execSql(String sql) {
		try {
			database = dbHelper.getWritableDatabase();
			database.execSQL(sql);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			database.close();
		}
	}

	public int count(String selection, String[] selectionArgs) {
		int resultCount = 0;
		try {
			database = dbHelper.getReadableDatabase();
			// The count comes from walking every matching row through the cursor rather than from
			// a COUNT query.
			cursor = database.query(getTableName(), getColumns(), selection,
					selectionArgs, null, null, null);
			resultCount = cursor.getCount();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			cursor.close();
			database.close();
		}
		return resultCount;
	}

	public void update(ContentValues values, String whereClause,
			String[] whereArgs) {
		try {
			database = dbHelper.getWritableDatabase();
			database.update(getTableName(), values, whereClause, whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			database.close();
		}
	}

	public long insert(ContentValues values) {
		long lastId = 0;
		try {
			database = dbHelper.getWritableDatabase();
			lastId = database.insert(getTableName(), null, values);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			database.close();
		}
		return lastId;
	}

	protected abstract String getTableName();
	protected abstract String[] getColumns();

	public void delete(String whereClause, String[] whereArgs) {
		try {
			database = dbHelper.getWritableDatabase();
			database.delete(getTableName(), whereClause, whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			database.close();
		}
	}

	/**
	 * The helper's onCreate calls createTables on this same DAO, so the table comes back empty;
	 * the database is left open here.
	 */
	public void recreateTable() {
		database = dbHelper.getWritableDatabase();
		database.execSQL("DROP TABLE IF EXISTS " + getTableName());
		dbHelper.onCreate(database);
	}

	public boolean exists(String selection, String[] selectionArgs) {
		boolean success = false;
		try {
			// This is true for one or more matching rows, and a null selection matches every row.
			int resultCount = count(selection, selectionArgs);
			if (resultCount > 0) {
				success = true;
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			cursor.close();
		}
		return success;
	}

	public ArrayList queryFirstRow(String selection,
			String[] selectionArgs) {
		ArrayList rows = new ArrayList();
		try {
			database = this.dbHelper.getReadableDatabase();
			cursor = database.query(getTableName(), getColumns(), selection,
					selectionArgs, null, null, null);
			// Only the first matching row is read, as strings in column order; the list stays
			// empty when nothing matches.
			if (cursor.moveToNext()) {
				int columnCount = cursor.getColumnCount();
				for (int i = 0; i < columnCount; i++) {
					rows.add(cursor.getString(i));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			cursor.close();
			database.close();
		}
		return rows;
	}

	public ArrayList queryRows(String selection,
			String[] selectionArgs, String orderBy) {
		return queryRowsLimited(selection, selectionArgs, orderBy, null);
	}

	public ArrayList queryRowsLimited(String selection,
			String[] selectionArgs, String orderBy, String limit) {
		ArrayList rows = new ArrayList();
		try {
			database = this.dbHelper.getReadableDatabase();
			// A null limit leaves the query unbounded; text such as "20,10" is passed as an SQL
			// LIMIT.
			cursor = database.query(getTableName(), getColumns(), selection,
					selectionArgs, null, null, orderBy, limit);
			// Each row becomes its own list, so two rows of three columns give [[a,b,c],[d,e,f]].
			while (cursor.moveToNext()) {
				int columnCount = cursor.getColumnCount();
				ArrayList row = new ArrayList();
				for (int i = 0; i < columnCount; i++) {
					row.add(cursor.getString(i));
				}
				rows.add(row);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			cursor.close();
			database.close();
		}
		return rows;
	}
}
