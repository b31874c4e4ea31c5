/*
 * Records share targets in share_history and lists them newest first as package/activity strings,
 * the key form SharePopupWindow matches against. The helper is created on first use and reused by
 * every later call.
 */
package com.evrarel.lonpic.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evrarel.lonpic.basic.BaseApplication;
import com.evrarel.lonpic.bean.ShareInfo;
import com.evrarel.lonpic.database.DBHelper;

import java.util.ArrayList;

public class ShareHistoryDao {

    private DBHelper helper;

    // lazy: the app context may not exist yet
    private synchronized SQLiteDatabase db() {
        // The method is synchronized, so concurrent first calls from a pool thread and the main
        // thread build only one helper.
        if (helper == null) {
            helper = new DBHelper(BaseApplication.getContext());
        }
        return helper.getWritableDatabase();
    }

    public void save(ShareInfo info) {
        ContentValues values = new ContentValues();
        values.put("package_name", info.packageName);
        values.put("activity_name", info.activityName);
        // CONFLICT_REPLACE deletes the existing row for the same pair and inserts a new row with a
        // fresh rowid, so a target shared again moves to the front of getHistory.
        db().insertWithOnConflict("share_history", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public ArrayList<String> getHistory() {
        ArrayList<String> list = new ArrayList<>();
        Cursor c = db().rawQuery(
                "SELECT package_name, activity_name FROM share_history ORDER BY rowid DESC", null);
        while (c.moveToNext()) {
            // Joined with a slash to match the key SharePopupWindow builds from each ResolveInfo.
            list.add(c.getString(0) + "/" + c.getString(1));
        }
        c.close();
        return list;
    }
}
