/*
 * Static helpers for the care log table, where each record is found by its record id and carries a
 * path, date, time, address and a played flag stored as 0 or 1. Records enter through
 * addDayCareLog unplayed, are listed per date by getDayCareLog, flagged played by setRecordPlay
 * and removed by deleteRecord. Reads go to DatabaseHelper's readable database and writes to its
 * writable one; the class keeps no state.
 */
package com.brasavel.capsule.support.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brasavel.capsule.bean.CareLogBean;
import com.brasavel.capsule.support.database.tables.CareLogTable;

import java.util.ArrayList;
import java.util.List;

public class CareLogDBTask {

    private static SQLiteDatabase getWsd() {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
        return databaseHelper.getWritableDatabase();
    }

    private static SQLiteDatabase getRsd() {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
        return databaseHelper.getReadableDatabase();
    }

    /**
     * Matches record_date by exact string equality, so date must use the same text form as the
     * stored records; no match gives an empty list, never null.
     */
    public static List<CareLogBean> getDayCareLog(String date) {
        Cursor c = getRsd().query(CareLogTable.TABLE_NAME, null, CareLogTable.RECORD_DATE + "=?", new String[]{ date + "" }, null, null, null);
        List<CareLogBean> list = new ArrayList<>();
        while (c.moveToNext()) {
            CareLogBean bean = new CareLogBean();
            bean.setRecordId(c.getInt(c.getColumnIndex(CareLogTable.RECORD_ID)));
            bean.setAddress(c.getString(c.getColumnIndex(CareLogTable.ADDRESS)));
            bean.setpath(c.getString(c.getColumnIndex(CareLogTable.RECORD_PATH)));
            bean.setdate(c.getString(c.getColumnIndex(CareLogTable.RECORD_DATE)));
            bean.setTime(c.getString(c.getColumnIndex(CareLogTable.RECORD_TIME)));
            // Any stored value other than 1, including 0, maps to not played.
            int isplay = c.getInt(c.getColumnIndex(CareLogTable.ISPLAY));
            if (isplay == 1) {
                bean.setPlay(true);
            } else {
                bean.setPlay(false);
            }
            list.add(bean);
        }
        return list;
    }

    /**
     * Inserts inside one transaction and skips each bean whose record id is already stored, so
     * sending a day's records again adds only new ones; an empty list just opens and commits an
     * empty transaction.
     */
    public static void addDayCareLog(List<CareLogBean> careLogBeans) {
        ContentValues cv = new ContentValues();
        getWsd().beginTransaction();
        for (CareLogBean bean : careLogBeans) {
            if (!isIdExist((int) bean.getRecordId())) {
                // The single ContentValues is reused across beans, so it is cleared to drop the
                // previous bean's values.
                cv.clear();
                cv.put(CareLogTable.RECORD_ID, bean.getRecordId());
                // New records start unplayed; setRecordPlay later sets the flag to 1.
                cv.put(CareLogTable.ISPLAY, 0);
                cv.put(CareLogTable.RECORD_PATH, bean.getpath());
                cv.put(CareLogTable.RECORD_DATE, bean.getdate());
                cv.put(CareLogTable.RECORD_TIME, bean.getTime());
                cv.put(CareLogTable.ADDRESS, bean.getAddress());
                getWsd().insert(CareLogTable.TABLE_NAME, CareLogTable.RECORD_ID, cv);
            }
        }
        // Marking success before endTransaction is what commits the inserts; ending without it
        // rolls them back.
        getWsd().setTransactionSuccessful();
        getWsd().endTransaction();
    }

    /**
     * True when at least one row has this record id; the cursor is closed on both branches before
     * returning.
     */
    public static boolean isIdExist(int id) {
        Cursor c = getRsd().query(CareLogTable.TABLE_NAME, null, CareLogTable.RECORD_ID + "=?", new String[]{ id + "" }, null, null, null);
        boolean isIdExist;
        if (c.moveToNext()) {
            c.close();
            isIdExist = true;
        } else {
            c.close();
            isIdExist = false;
        }
        return isIdExist;
    }

    public static void setRecordPlay(int recordId) {
        ContentValues cv = new ContentValues();
        cv.put(CareLogTable.ISPLAY, 1);
        getWsd().update(CareLogTable.TABLE_NAME, cv, CareLogTable.RECORD_ID + "=?", new String[]{ recordId + "" });
    }

    /**
     * Removes every row carrying this record id.
     */
    public static void deleteRecord(int recordId) {
        getWsd().delete(CareLogTable.TABLE_NAME, CareLogTable.RECORD_ID + "=?", new String[]{ recordId + "" });
    }
}
