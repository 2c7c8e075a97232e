/*
 * Opens the app's single SQLite database through one lazily built helper shared by the whole
 * process. On the first open it creates the four tables, building each one from its table class's
 * parallel column and type arrays. getInstance is synchronized, so callers racing on the first use
 * still share one helper. The version is 1 and onUpgrade is empty, so changing a table class
 * alters only databases created after that change.
 */
package com.brasavel.capsule.support.database;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.brasavel.capsule.support.database.tables.AccountTable;
import com.brasavel.capsule.support.database.tables.CapsuleSetTable;
import com.brasavel.capsule.support.database.tables.CareLogTable;
import com.brasavel.capsule.support.database.tables.MessageTable;
import com.brasavel.capsule.utils.App;

/**
 * The database of the *DBTask helpers, with the tables described in support.database.tables.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "capsule_tasks.db";

    private static final int DATABASE_VERSION = 1;

    private static DatabaseHelper instance;

    private DatabaseHelper() {
        super(App.getAppContext(), DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static synchronized DatabaseHelper getInstance() {
        // Built on the first call only; later calls return the same helper and the same underlying
        // database.
        if (instance == null) {
            instance = new DatabaseHelper();
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Uses CREATE TABLE IF NOT EXISTS, so a table that is already present is left as it is,
        // columns and all.
        db.execSQL(createTable(AccountTable.TABLE_NAME, AccountTable.COLUMNS, AccountTable.TYPES));
        db.execSQL(createTable(CareLogTable.TABLE_NAME, CareLogTable.COLUMNS, CareLogTable.TYPES));
        db.execSQL(createTable(MessageTable.TABLE_NAME, MessageTable.COLUMNS, MessageTable.TYPES));
        db.execSQL(createTable(CapsuleSetTable.TABLE_NAME, CapsuleSetTable.COLUMNS, CapsuleSetTable.TYPES));
    }

    /**
     * With the version fixed and this method empty, existing databases never get new or changed
     * columns.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Builds the CREATE statement from parallel arrays. For example, ("t", {"_id","name"},
     * {"INTEGER","TEXT"}) gives "CREATE TABLE IF NOT EXISTS t (_id INTEGER,name TEXT);". A types
     * array shorter than columns throws ArrayIndexOutOfBoundsException.
     */
    private static String createTable(String name, String[] columns, String[] types) {
        StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(name).append(" (");
        for (int i = 0; i < columns.length; i++) {
            // A comma goes before every column except the first, so the list has no leading or
            // trailing comma.
            if (i > 0) {
                sb.append(',');
            }
            sb.append(columns[i]).append(' ').append(types[i]);
        }
        return sb.append(");").toString();
    }
}
