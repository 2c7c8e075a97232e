/*
 * COLUMNS and TYPES pair up by index, so the type at each position belongs to the column at the
 * same position and both arrays must change together.
 */
package com.brasavel.capsule.support.database.tables;

/**
 * AccountTable for the "account_table" account information table.
 */
public class AccountTable extends BaseTable {

    public static final String TABLE_NAME = "account_table";

    public static final String ACCOUNT_ID = "account_id";

    /**
     * Typed TEXT NOT NULL, so a row needs a non-null mobile value.
     */
    public static final String MOBILE = "mobile";

    public static final String NICKNAME = "nick_name";

    public static final String[] COLUMNS = new String[]{
            _ID,
            ACCOUNT_ID,
            MOBILE,
            NICKNAME
    };

    public static final String[] TYPES = new String[]{
            TYPE_PRIMARY_KEY,
            TYPE_INT,
            TYPE_TEXT_NOT_NULL,
            TYPE_TEXT
    };

}
