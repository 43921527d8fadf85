package com.qualalio.gongyiguo.base;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * A BaseDao whose subclasses give the create and upgrade SQL as strings; they name the table and
 * columns as BaseDao asks. An upgrade runs upgradeSql, then creates the table again.
 */
public abstract class BaseSqlite extends BaseDao {

	public BaseSqlite(Context context) {
		super(context);
	}

	public BaseSqlite(Context context, String name, int version) {
		super(context, name, version);
	}

	protected abstract String createSql();

	protected abstract String upgradeSql();

	@Override
	protected void createTables(SQLiteDatabase db) {
		db.execSQL(createSql());
	}

	@Override
	protected void upgradeTables(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL(upgradeSql());
		createTables(db);
	}
}
