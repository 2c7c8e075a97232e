/*
 * Creates and opens the SQLite file that holds chosen calendar days as one-column text rows. The
 * helper is the way in to that database.
 */
package com.brasavel.capsule.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Holds the selectedDate table of the days chosen on the calendar.
 */
public class DBOpenHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "selected_date.db";

    private static final int DATABASE_VERSION = 1;

    public DBOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS lets this run without error when the table is already there. The column
        // has no key, so the same date can be stored more than once.
        db.execSQL("CREATE TABLE IF NOT EXISTS selectedDate (date TEXT);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
