/*
 * Opens the app's SQLite database at version 1 and creates its one table, share_history, which
 * ShareHistoryDao reads and writes.
 */
package com.evrarel.lonpic.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

    public DBHelper(Context context) {
        super(context, "lonpic.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The composite key makes each package/activity pair unique, which the DAO's
        // replace-on-conflict insert relies on.
        db.execSQL("CREATE TABLE share_history (package_name TEXT, activity_name TEXT,"
                + " PRIMARY KEY(package_name, activity_name))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
