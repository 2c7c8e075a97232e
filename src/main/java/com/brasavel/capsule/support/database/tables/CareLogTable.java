/*
 * Column names and types for the care log table; COLUMNS and TYPES pair up by index, so adding a
 * column means adding its type at the same position.
 */
package com.brasavel.capsule.support.database.tables;

/**
 * CareLogTable for the "carelog_table" care log record table.
 */
public class CareLogTable extends BaseTable {

    public static final String TABLE_NAME = "carelog_table";

    /**
     * CareLogDBTask finds, deduplicates and deletes rows by this id, not by _ID.
     */
    public static final String RECORD_ID = "record_id";
    public static final String ADDRESS = "address";
    public static final String RECORD_DATE = "record_date";
    public static final String RECORD_PATH = "record_path";
    /**
     * Declared INTEGER(1); CareLogDBTask stores 0 on insert and 1 once a record is played.
     */
    public static final String ISPLAY = "isplay";
    public static final String RECORD_TIME = "record_time";

    public static final String[] COLUMNS = new String[]{
            _ID,
            RECORD_ID,
            ADDRESS,
            RECORD_DATE,
            RECORD_PATH,
            ISPLAY,
            RECORD_TIME
    };

    public static final String[] TYPES = new String[]{
            TYPE_PRIMARY_KEY,
            TYPE_INT,
            TYPE_TEXT,
            TYPE_TEXT,
            TYPE_TEXT,
            TYPE_BOOLEAN,
            TYPE_TEXT
    };
}
