/*
 * Passes SQLiteOpenHelper lifecycle hooks to its owning BaseDao. The framework calls onCreate when
 * the database file is new and onUpgrade when the stored version is below the requested one. Each
 * hook logs the event, then hands the database to the DAO's table methods.
 */
package com.qualalio.gongyiguo.base;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DbOpenHelper extends SQLiteOpenHelper {

    final BaseDao dao;

    public DbOpenHelper(BaseDao owner, Context context, String name, android.database.sqlite.SQLiteDatabase.CursorFactory factory, int version)
    {
        super(context, name, factory, version);
        dao = owner;
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        Log.d("BaseSqlite", "onCreate");
        dao.createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        Log.d("BaseSqlite", (new StringBuilder()).append("onUpgrade old=").append(oldVersion).append(" new=").append(newVersion).toString());
        dao.upgradeTables(db, oldVersion, newVersion);
    }
}
