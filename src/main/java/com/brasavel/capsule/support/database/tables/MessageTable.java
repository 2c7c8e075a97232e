/*
 * Column names and types for the message table, paired by index between COLUMNS and TYPES.
 */
package com.brasavel.capsule.support.database.tables;

/**
 * MessageTable for the "message_table" message table.
 */
public class MessageTable extends BaseTable {

    public static final String TABLE_NAME = "message_table";

    public static final String MSG_TYPE = "message_type";
    public static final String MSG_DATE = "message_date";
    public static final String MSG_TIME = "message_time";

    /**
     * The trailing comma adds no element, so COLUMNS still has four entries matching TYPES.
     */
    public static final String[] COLUMNS = new String[]{
            _ID,
            MSG_TYPE,
            MSG_DATE,
            MSG_TIME,
    };

    public static final String[] TYPES = new String[]{
            TYPE_PRIMARY_KEY,
            TYPE_INT,
            TYPE_TEXT,
            TYPE_TEXT
    };

}
