/*
 * Static helpers that store and read account rows, keyed by the account id column rather than the
 * _ID primary key. Each call fetches a database from DatabaseHelper.getInstance(), writable for
 * changes and readable for getAccount, so the class keeps no state of its own. addOrUpdateAccount
 * writes mobile and nickname for an account id, getAccount maps one row back into an AccountBean,
 * and the delete methods remove one account's rows or every row.
 */
package com.brasavel.capsule.support.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brasavel.capsule.bean.AccountBean;
import com.brasavel.capsule.support.database.tables.AccountTable;

public class AccountDBTask {

    private static SQLiteDatabase getWsd() {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
        return databaseHelper.getWritableDatabase();
    }

    private static SQLiteDatabase getRsd() {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
        return databaseHelper.getReadableDatabase();
    }

    /**
     * Upsert by account id: a lookup on the writable database picks update when a row exists,
     * insert otherwise. Returns the count of updated rows, or the insert's row id cast to int,
     * which SQLiteDatabase.insert reports as -1 on failure.
     */
    public static int addOrUpdateAccount(AccountBean accountBean) {
        ContentValues cv = new ContentValues();
        cv.put(AccountTable.ACCOUNT_ID, accountBean.getAccountId());
        cv.put(AccountTable.MOBILE, accountBean.getMobile());
        cv.put(AccountTable.NICKNAME, accountBean.getNickName());

        Cursor c = getWsd().query(AccountTable.TABLE_NAME, null, AccountTable.ACCOUNT_ID + "=?",
                new String[]{ accountBean.getAccountId() + "" }, null, null, null);

        int rc;
        if (c != null && c.getCount() > 0) {
            rc = getWsd().update(AccountTable.TABLE_NAME, cv, AccountTable.ACCOUNT_ID + "=?", new String[]{ String.valueOf(accountBean.getAccountId()) });
        } else {
            // ACCOUNT_ID as the nullColumnHack only matters for an empty ContentValues, and cv
            // always holds three values here.
            rc = (int) getWsd().insert(AccountTable.TABLE_NAME, AccountTable.ACCOUNT_ID, cv);
        }
        // Closed after the write so the lookup cursor is released on both branches.
        if (c != null) c.close();
        return rc;
    }

    /**
     * Returns null when no row matches; if several rows share the id, only the first one the
     * cursor yields is read.
     */
    public static AccountBean getAccount(int accountId) {
        AccountBean accountBean = null;
        String sql = "select * from " + AccountTable.TABLE_NAME + " where " + AccountTable.ACCOUNT_ID +
                "=" + accountId;
        Cursor c = getRsd().rawQuery(sql, null);
        if (c.moveToNext()) {
            accountBean = new AccountBean();
            int colid = c.getColumnIndex(AccountTable._ID);
            accountBean.setId(c.getInt(colid));
            colid = c.getColumnIndex(AccountTable.ACCOUNT_ID);
            accountBean.setAccountId(c.getInt(colid));
            colid = c.getColumnIndex(AccountTable.MOBILE);
            accountBean.setMobile(c.getString(colid));
            colid = c.getColumnIndex(AccountTable.NICKNAME);
            accountBean.setNickName(c.getString(colid));
        }
        c.close();
        return accountBean;
    }

    /**
     * Removes every row with this account id; an id with no rows changes nothing.
     */
    public static void deleteAccount(int accountId) {
        String sql = "delete from " + AccountTable.TABLE_NAME + " where " + AccountTable.ACCOUNT_ID + "=" +
                accountId;
        getWsd().execSQL(sql);
    }

    /**
     * A null where clause deletes every row in the table.
     */
    public static void deleteAll() {
        getWsd().delete(AccountTable.TABLE_NAME, null, null);
    }
}
