/*
 * Shared SQL type strings for the table classes; implementing BaseColumns supplies the _ID
 * constant that each table lists first with TYPE_PRIMARY_KEY.
 */
package com.brasavel.capsule.support.database.tables;

import android.provider.BaseColumns;

/**
 * BaseTable for the application, defines the basic column types.
 */
public class BaseTable implements BaseColumns {

    public static final String TYPE_TEXT = "TEXT";

    public static final String TYPE_INT = "INTEGER";

    /**
     * SQLite ignores the size in INTEGER(1), so such a column has integer affinity like TYPE_INT.
     */
    public static final String TYPE_BOOLEAN = "INTEGER(1)";

    public static final String TYPE_TEXT_NOT_NULL = "TEXT NOT NULL";

    public static final String TYPE_PRIMARY_KEY = "INTEGER PRIMARY KEY AUTOINCREMENT";

    public static final String TYPE_INT_UNIQUE = "INTEGER UNIQUE";

}
