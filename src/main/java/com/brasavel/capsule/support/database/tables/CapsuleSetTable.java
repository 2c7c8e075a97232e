/*
 * Column names and types for the application settings table, where the disturb flag, disturb time,
 * forced ring and remark are all stored as TEXT; COLUMNS and TYPES pair up by index.
 */
package com.brasavel.capsule.support.database.tables;

/**
 * CapsuleSetTable for the "app_set" application settings information table.
 */
public class CapsuleSetTable extends BaseTable {

    public static final String TABLE_NAME = "app_set";

    public static final String ISDISTURB = "app_isdisturb";
    public static final String DISTURB_TIME = "app_disturb_time";
    public static final String FORCED_RING = "forced_ring";
    public static final String REMARK = "remark";

    public static final String[] COLUMNS = new String[]{
            _ID,
            ISDISTURB,
            DISTURB_TIME,
            FORCED_RING,
            REMARK
    };

    public static final String[] TYPES = new String[]{
            TYPE_PRIMARY_KEY,
            TYPE_TEXT,
            TYPE_TEXT,
            TYPE_TEXT,
            TYPE_TEXT
    };
}
