/*
 * Reads one day's alert messages from the message table, turning each row into an AlertMsgBean
 * with only its date and type filled; the time and _ID columns are not copied. Reads go through
 * DatabaseHelper's readable database and the class keeps no state.
 */
package com.brasavel.capsule.support.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brasavel.capsule.bean.AlertMsgBean;
import com.brasavel.capsule.support.database.tables.MessageTable;

import java.util.ArrayList;
import java.util.List;

public class MessageDBTask {

    private static SQLiteDatabase getWsd() {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
        return databaseHelper.getWritableDatabase();
    }

    private static SQLiteDatabase getRsd() {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
        return databaseHelper.getReadableDatabase();
    }

    /**
     * Exact string match on message_date; an empty list, never null, when nothing matches.
     */
    public static List<AlertMsgBean> getDayMessage(String date) {
        Cursor c = getRsd().query(MessageTable.TABLE_NAME, null, MessageTable.MSG_DATE + "=?", new String[]{ date + "" }, null, null, null);
        List<AlertMsgBean> list = new ArrayList<>();
        while (c.moveToNext()) {
            AlertMsgBean bean = new AlertMsgBean();
            bean.setdate(c.getString(c.getColumnIndex(MessageTable.MSG_DATE)));
            bean.settype(c.getInt(c.getColumnIndex(MessageTable.MSG_TYPE)));
            list.add(bean);
        }
        return list;
    }
}
