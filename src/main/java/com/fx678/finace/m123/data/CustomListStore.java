/*
 * SQLite helper over m123custom.db that keeps one row per flag in custom_list. Each instance is
 * bound to the flag given at construction, and load returns that row's stored list text.
 */
package com.fx678.finace.m123.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 自选列表的存储：每个 flag 一条，内容为品种代码的 JSON 数组
 */
public class CustomListStore extends SQLiteOpenHelper {
    private final String flag;

    public CustomListStore(Context context, String flag) {
        // Database version 1; onUpgrade does nothing, so raising the version leaves the table as
        // it is.
        super(context, "m123custom.db", null, 1);
        this.flag = flag;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // flag is the primary key, so each flag has at most one row.
        db.execSQL("CREATE TABLE custom_list (flag TEXT PRIMARY KEY, list TEXT NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * 该 flag 的自选列表，没有时为 "[]"
     */
    public String load() {
        // The flag is bound as a parameter rather than joined into the SQL text.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT list FROM custom_list WHERE flag = ?", new String[]{flag});
        try {
            // With no row, the result is "[]", an empty JSON array, so callers can parse the
            // result either way.
            return cursor.moveToFirst() ? cursor.getString(0) : "[]";
        } finally {
            // Closed in finally, even when reading throws.
            cursor.close();
        }
    }
}
