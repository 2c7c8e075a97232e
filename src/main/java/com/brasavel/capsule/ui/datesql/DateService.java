/*
 * Keeps one chosen date in the "selectedDate" table and remembers the date it replaced. insert
 * reads the current row through findAll, then replaces it inside a transaction. findBySelectedDate
 * tests a date against that stored row. currentPosition controls whether an insert records the
 * date it replaces. Each method opens its own database and closes it before returning.
 */
package com.brasavel.capsule.ui.datesql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brasavel.capsule.utils.DBOpenHelper;

public class DateService {
	private DBOpenHelper helper;
	/**
	 * Starts at 1. insert records prevDate only while it is 1 and then raises it to 2, so
	 * recording again needs setCurrentPosition(1).
	 */
	private int currentPosition = 1;

	public DateService(Context context) {
		helper = new DBOpenHelper(context);
	}

	/**
	 * Returns true when the stored date equals nowDate exactly as a string. An exception during
	 * the query is printed and reported as false.
	 */
	public boolean findBySelectedDate(String nowDate) {
		SQLiteDatabase db = helper.getReadableDatabase();
		db.beginTransaction();
		try {
			Cursor c = db.rawQuery("select *from " + "selectedDate" + " where "
					+ "date" + "=?", new String[] { nowDate });
			if (c.moveToFirst()) {
				c.close();
				db.setTransactionSuccessful();
				db.endTransaction();
				db.close();
				return true;
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
		return false;
	}

	private String prevDate;

	public String getPrevDate() {
		return prevDate;
	}

	public void setPrevDate(String prevDate) {
		this.prevDate = prevDate;
	}

	public void insert(String nowDate) {
		// The old date is read before the delete below removes it. Example: the table holds "A"
		// and insert("B") is the first call, so prevDate becomes "A". A later insert("C") leaves
		// prevDate as "A".
		String pPrevDate = findAll();
		if (pPrevDate != null) {
			if (currentPosition == 1) {
				setPrevDate(pPrevDate);
				currentPosition++;
			}
		}
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		// Clearing the table first keeps it at zero or one row, which is why findAll only reads
		// the first row.
		db.delete("selectedDate", null, null);
		ContentValues values = new ContentValues();
		values.put("date", nowDate);
		db.insert("selectedDate", null, values);
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
	}

	public void setCurrentPosition(int currentPosition) {
		this.currentPosition = currentPosition;
	}

	/**
	 * Returns the date in the first row, or null when the table is empty.
	 */
	public String findAll() {
		String date = null;
		SQLiteDatabase db = helper.getReadableDatabase();
		db.beginTransaction();
		Cursor c = db.rawQuery("select *from selectedDate", null);
		if (c.moveToFirst()) {
			date = c.getString(c.getColumnIndex("date"));
			c.close();
			db.setTransactionSuccessful();
			db.endTransaction();
			db.close();
		} else {
			c.close();
			db.setTransactionSuccessful();
			db.endTransaction();
			db.close();
		}
		return date;
	}
}
