package com.qualalio.gongyiguo.base;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * The older name of BaseDao: subclasses name the table and columns and give the create and
 * upgrade SQL under these hooks. An upgrade runs upgradeSql, then creates the table again.
 */
public abstract class BaseSqlite extends BaseDao {

	public BaseSqlite(Context context) {
		super(context);
	}

	public BaseSqlite(Context context, String name, int version) {
		super(context, name, version);
	}

	protected abstract String tableName();

	protected abstract String[] tableColumns();

	protected abstract String createSql();

	protected abstract String upgradeSql();

	@Override
	protected String getTableName() {
		return tableName();
	}

	@Override
	protected String[] getColumns() {
		return tableColumns();
	}

	@Override
	protected void createTables(SQLiteDatabase db) {
		db.execSQL(createSql());
	}

	@Override
	protected void upgradeTables(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL(upgradeSql());
		createTables(db);
	}

	public ArrayList query(String selection, String[] selectionArgs) {
		return queryFirstRow(selection, selectionArgs);
	}

	public ArrayList query(String selection, String[] selectionArgs, String orderBy) {
		return queryRows(selection, selectionArgs, orderBy);
	}

	public void doSql(String sql) {
		execSql(sql);
	}
}
