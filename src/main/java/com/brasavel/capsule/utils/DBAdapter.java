/*
 * Keeps one SQLite database for the app. It holds the holders (capsule), their positions, system
 * messages (system_msg), push messages split by type into the push_* tables plus the combined
 * message_list feed, and the app_set settings rows. A DBAdapter is built with a Context, and
 * open() must be called before any other method, because every query and insert goes through the
 * db field that open() fills. DatabaseHelper creates the tables on first open and runs a single
 * migration branch when DATABASE_VERSION is raised. Which holder is selected is kept in the
 * capsule.choose column, and the updateCurrentHolder* methods clear the old selection before
 * marking the new one. Most methods catch exceptions and return a default of 0, -1, null, false or
 * a partly filled list.
 */
package com.brasavel.capsule.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lidroid.xutils.util.LogUtils;
import com.brasavel.capsule.bean.AppSetBean;
import com.brasavel.capsule.bean.json.HolderBean;
import com.brasavel.capsule.bean.json.HolderPositionDto;
import com.brasavel.capsule.bean.json.MessageDto;
import com.brasavel.capsule.push.PushMessageData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DBAdapter {
	/**
	 * Database file name handed to SQLiteOpenHelper, which creates the file in the app's private
	 * database directory on the first getWritableDatabase call.
	 */
	private static final String DATABASE_NAME = "com.brasavel.capsule.db";

	private static final String CAPSULE_TABLE_NAME = "capsule";

	private static final String POSITION_TABLE_NAME = "position";

	private static final String MESSAGE_TABLE_NAME = "system_msg";

	public static final String PUSH_POSITION_TABLE_NAME = "push_position";
	public static final String PUSH_RECORD_TABLE_NAME = "push_record";
	public static final String PUSH_SOS_TABLE_NAME = "push_sos";
	public static final String PUSH_RANGE_TABLE_NAME = "push_range";
	public static final String PUSH_ELECTRIC_TABLE_NAME = "push_electric";

	public static final String ALL_MESSAGE_TABLE_NAME = "message_list";

	/**
	 * Combined message feed. ispush and isRead are the columns the counting methods filter on.
	 * messageId and holderId are TEXT, so the delete and update methods pass them as strings.
	 */
	private static final String TABLE_ALL_MESSAGE_CREATE = "CREATE TABLE IF NOT EXISTS message_list (_id INTEGER PRIMARY KEY AUTOINCREMENT,holderId TEXT,sim TEXT,name TEXT,longitude TEXT,latitude TEXT,date TEXT,timelong TEXT,flag TEXT,isRead INTEGER,address TEXT,ispush TEXT,url TEXT,type TEXT,messageId TEXT,remark TEXT);";
	/**
	 * Settings rows. insertAppSetInto writes the defaults, updateByName changes one column on
	 * every row, and getAppSet reads only the first row it returns.
	 */
	private static final String TABLE_APPSET_CREATE = "CREATE TABLE IF NOT EXISTS app_set (_id INTEGER PRIMARY KEY AUTOINCREMENT,app_isdisturb TEXT,app_disturb_time TEXT,forced_ring TEXT,remark TEXT);";
	/**
	 * One row per holder. choose=1 marks the current holder. holderId is TEXT, yet where clauses
	 * splice it in unquoted; SQLite then applies the column's text affinity to the literal, so
	 * holderId=123 matches the stored '123'.
	 */
	private static final String TABLE_CAPSULE_CREATE = "CREATE TABLE IF NOT EXISTS capsule (_id INTEGER PRIMARY KEY AUTOINCREMENT,holderId TEXT,frequency INTEGER,holderName TEXT,avatar TEXT,monitorId TEXT,choose INTEGER,sim TEXT,admin INTEGER,imei TEXT,deviceType TEXT,sex TEXT,relation TEXT,height TEXT,weight TEXT,grade TEXT,birthday TEXT,isMoveRemind TEXT,staticopen TEXT,starthours TEXT,endhours TEXT);";
	/**
	 * _id is INTEGER PRIMARY KEY without AUTOINCREMENT, so SQLite picks the rowid when the
	 * inserted values carry no _id. state is set to 0 on insert and moved to 1 or another value by
	 * the update methods.
	 */
	private static final String TABLE_MESSAGE_CREATE = "CREATE TABLE IF NOT EXISTS system_msg (_id INTEGER PRIMARY KEY,type INTEGER,remark TEXT,address TEXT,longitude TEXT,latitude TEXT,radius TEXT,barrierId TEXT,memberId TEXT,date TEXT,state INTEGER,imei TEXT,messageId TEXT,adminId TEXT,adminMobile TEXT,memberMobile TEXT);";
	/**
	 * _id here is plain TEXT and not a key, so nothing in the schema blocks duplicate rows.
	 * addPositions checks for them itself through isPositionExits.
	 */
	private static final String TABLE_POSITION_CREATE = "CREATE TABLE IF NOT EXISTS position (_id TEXT,holderId TEXT,longitude TEXT,latitude TEXT,date TEXT,station TEXT,electric INTEGER,outrange INTEGER,address TEXT,locationMode TEXT,nearPositionCount INTEGER,quantum TEXT);";
	/**
	 * The five push_* tables have the same columns, with isRead and datatime in a different order
	 * in some of them. Inserts go through ContentValues keyed by column name, so that order does
	 * not matter to the code.
	 */
	private static final String TABLE_PUSH_ELECTRIC_CREATE = "CREATE TABLE IF NOT EXISTS push_electric (_id INTEGER PRIMARY KEY AUTOINCREMENT,holderId TEXT,sim TEXT,name TEXT,longitude TEXT,latitude TEXT,datatime TEXT,isRead INTEGER,address TEXT);";
	private static final String TABLE_PUSH_POSITION_CREATE = "CREATE TABLE IF NOT EXISTS push_position (_id INTEGER PRIMARY KEY AUTOINCREMENT,holderId TEXT,sim TEXT,name TEXT,longitude TEXT,latitude TEXT,datatime TEXT,isRead INTEGER,address TEXT);";
	private static final String TABLE_PUSH_RANGE_CREATE = "CREATE TABLE IF NOT EXISTS push_range (_id INTEGER PRIMARY KEY AUTOINCREMENT,holderId TEXT,sim TEXT,name TEXT,longitude TEXT,latitude TEXT,isRead INTEGER,datatime TEXT,address TEXT);";
	/**
	 * Only the record table has url. getPushMessageByType and getRecordDatas read it as the tape
	 * url.
	 */
	private static final String TABLE_PUSH_RECORD_CREATE = "CREATE TABLE IF NOT EXISTS push_record (_id INTEGER PRIMARY KEY AUTOINCREMENT,holderId TEXT,sim TEXT,name TEXT,longitude TEXT,latitude TEXT,datatime TEXT,isRead INTEGER,address TEXT,url TEXT);";
	private static final String TABLE_PUSH_SOS_CREATE = "CREATE TABLE IF NOT EXISTS push_sos (_id INTEGER PRIMARY KEY AUTOINCREMENT,holderId TEXT,sim TEXT,name TEXT,longitude TEXT,latitude TEXT,isRead INTEGER,datatime TEXT,address TEXT);";

	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade with the stored old version on the
	 * next open. A new branch for the previous value must then be added there.
	 */
	private static final int DATABASE_VERSION = 14;
	static String THIS_FILE = "DBAdapter";
	/**
	 * Used for bean.saveToPrefs and App.getHolder, so it has to stay valid for the adapter's
	 * lifetime.
	 */
	private final Context context;
	private DatabaseHelper databaseHelper;
	/**
	 * Null until open() succeeds. Every data method dereferences it without a check.
	 */
	private SQLiteDatabase db;
	/**
	 * Set only after getWritableDatabase returns; a failure there leaves it false.
	 */
	private boolean opened = false;

	/**
	 * Only builds the helper. No database file is opened or created until open() is called.
	 */
	public DBAdapter(Context aContext) {
		this.context = aContext;
		databaseHelper = new DatabaseHelper(context);
	}

	/**
	 * Owns the schema. onCreate builds all ten tables for a new file, and onUpgrade migrates an
	 * existing file to DATABASE_VERSION.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		/**
		 * Runs only when the database file does not exist yet. IF NOT EXISTS in every CREATE
		 * statement makes each one a no-op for a table that is already present. Errors are printed
		 * instead of thrown.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {

			try {

				db.execSQL(TABLE_CAPSULE_CREATE);
				db.execSQL(TABLE_POSITION_CREATE);
				db.execSQL(TABLE_MESSAGE_CREATE);
				db.execSQL(TABLE_APPSET_CREATE);

				db.execSQL(TABLE_PUSH_POSITION_CREATE);
				db.execSQL(TABLE_PUSH_RECORD_CREATE);
				db.execSQL(TABLE_PUSH_SOS_CREATE);
				db.execSQL(TABLE_PUSH_RANGE_CREATE);
				db.execSQL(TABLE_PUSH_ELECTRIC_CREATE);

				db.execSQL(TABLE_ALL_MESSAGE_CREATE);

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		/**
		 * The branches form one else-if chain, so exactly one runs, picked by oldVersion, and it
		 * has to bring that schema all the way to the current one. Their order matters: ==3 is
		 * tested before <3, and ==4 before <=5, so each later "<=" branch covers only the versions
		 * above the ones already handled. For example, oldVersion 9 skips the first five tests and
		 * lands in the <=11 branch. SQLiteOpenHelper records the new version once this method
		 * returns.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			try {
				// Version 3 already has app_set, so this branch adds deviceType and the profile
				// and reminder columns to capsule. It rebuilds message_list, and DROP removes any
				// rows it held.
				if (oldVersion == 3) {
					LogUtils.i("增加设备类型字段");
					db.execSQL("ALTER TABLE capsule ADD COLUMN deviceType text");
					db.execSQL("DROP TABLE IF EXISTS "
							+ ALL_MESSAGE_TABLE_NAME);
					db.execSQL(TABLE_ALL_MESSAGE_CREATE);

					db.execSQL("ALTER TABLE capsule ADD COLUMN sex text");
					db.execSQL("ALTER TABLE capsule ADD COLUMN relation text");
					db.execSQL("ALTER TABLE capsule ADD COLUMN height text");
					db.execSQL("ALTER TABLE capsule ADD COLUMN weight text");
					db.execSQL("ALTER TABLE capsule ADD COLUMN grade text");
					db.execSQL("ALTER TABLE capsule ADD COLUMN birthday text");

					db.execSQL("ALTER TABLE capsule ADD COLUMN isMoveRemind text");
					db.execSQL("ALTER TABLE capsule ADD COLUMN staticopen text");
					db.execSQL("ALTER TABLE capsule ADD COLUMN starthours text");
					db.execSQL("ALTER TABLE capsule ADD COLUMN endhours text");
				} else if (oldVersion < 3) {
					db.execSQL(TABLE_APPSET_CREATE);
					db.execSQL(TABLE_ALL_MESSAGE_CREATE);

					db.execSQL("ALTER TABLE capsule ADD COLUMN deviceType text");
					db.execSQL("ALTER TABLE capsule ADD COLUMN sex text");
					db.execSQL("ALTER TABLE capsule ADD COLUMN relation text");
					db.execSQL("ALTER TABLE capsule ADD COLUMN height text");
					db.execSQL("ALTER TABLE capsule ADD COLUMN weight text");
					db.execSQL("ALTER TABLE capsule ADD COLUMN grade text");
					db.execSQL("ALTER TABLE capsule ADD COLUMN birthday text");

					db.execSQL("ALTER TABLE capsule ADD COLUMN isMoveRemind text");
					db.execSQL("ALTER TABLE capsule ADD COLUMN staticopen text");
					db.execSQL("ALTER TABLE capsule ADD COLUMN starthours text");
					db.execSQL("ALTER TABLE capsule ADD COLUMN endhours text");
					db.execSQL("DROP TABLE IF EXISTS "
							+ ALL_MESSAGE_TABLE_NAME);
					db.execSQL(TABLE_ALL_MESSAGE_CREATE);
				} else if (oldVersion == 4) {
					db.execSQL(TABLE_APPSET_CREATE);
					db.execSQL(TABLE_ALL_MESSAGE_CREATE);

					db.execSQL("ALTER TABLE capsule ADD COLUMN sex text");
					db.execSQL("ALTER TABLE capsule ADD COLUMN relation text");
					db.execSQL("ALTER TABLE capsule ADD COLUMN height text");
					db.execSQL("ALTER TABLE capsule ADD COLUMN weight text");
					db.execSQL("ALTER TABLE capsule ADD COLUMN grade text");
					db.execSQL("ALTER TABLE capsule ADD COLUMN birthday text");

					db.execSQL("ALTER TABLE capsule ADD COLUMN isMoveRemind text");
					db.execSQL("ALTER TABLE capsule ADD COLUMN staticopen text");
					db.execSQL("ALTER TABLE capsule ADD COLUMN starthours text");
					db.execSQL("ALTER TABLE capsule ADD COLUMN endhours text");
					db.execSQL("DROP TABLE IF EXISTS "
							+ ALL_MESSAGE_TABLE_NAME);
					db.execSQL(TABLE_ALL_MESSAGE_CREATE);
				} else if (oldVersion <= 5) {
					db.execSQL(TABLE_ALL_MESSAGE_CREATE);

					db.execSQL("ALTER TABLE capsule ADD COLUMN sex text");
					db.execSQL("ALTER TABLE capsule ADD COLUMN relation text");
					db.execSQL("ALTER TABLE capsule ADD COLUMN height text");
					db.execSQL("ALTER TABLE capsule ADD COLUMN weight text");
					db.execSQL("ALTER TABLE capsule ADD COLUMN grade text");
					db.execSQL("ALTER TABLE capsule ADD COLUMN birthday text");

					db.execSQL("ALTER TABLE capsule ADD COLUMN isMoveRemind text");
					db.execSQL("ALTER TABLE capsule ADD COLUMN staticopen text");
					db.execSQL("ALTER TABLE capsule ADD COLUMN starthours text");
					db.execSQL("ALTER TABLE capsule ADD COLUMN endhours text");

					db.execSQL("DROP TABLE IF EXISTS "
							+ ALL_MESSAGE_TABLE_NAME);
					db.execSQL(TABLE_ALL_MESSAGE_CREATE);
				} else if (oldVersion <= 6) {
					db.execSQL("ALTER TABLE capsule ADD COLUMN sex text");
					db.execSQL("ALTER TABLE capsule ADD COLUMN relation text");
					db.execSQL("ALTER TABLE capsule ADD COLUMN height text");
					db.execSQL("ALTER TABLE capsule ADD COLUMN weight text");
					db.execSQL("ALTER TABLE capsule ADD COLUMN grade text");
					db.execSQL("ALTER TABLE capsule ADD COLUMN birthday text");

					db.execSQL("ALTER TABLE capsule ADD COLUMN isMoveRemind text");
					db.execSQL("ALTER TABLE capsule ADD COLUMN staticopen text");
					db.execSQL("ALTER TABLE capsule ADD COLUMN starthours text");
					db.execSQL("ALTER TABLE capsule ADD COLUMN endhours text");

					db.execSQL("DROP TABLE IF EXISTS "
							+ ALL_MESSAGE_TABLE_NAME);
					db.execSQL(TABLE_ALL_MESSAGE_CREATE);
				} else if (oldVersion <= 11) {
					db.execSQL("ALTER TABLE capsule ADD COLUMN sex text");
					db.execSQL("ALTER TABLE capsule ADD COLUMN relation text");
					db.execSQL("ALTER TABLE capsule ADD COLUMN height text");
					db.execSQL("ALTER TABLE capsule ADD COLUMN weight text");
					db.execSQL("ALTER TABLE capsule ADD COLUMN grade text");
					db.execSQL("ALTER TABLE capsule ADD COLUMN birthday text");
					db.execSQL("ALTER TABLE capsule ADD COLUMN isMoveRemind text");
					db.execSQL("ALTER TABLE capsule ADD COLUMN staticopen text");
					db.execSQL("ALTER TABLE capsule ADD COLUMN starthours text");
					db.execSQL("ALTER TABLE capsule ADD COLUMN endhours text");

					db.execSQL("DROP TABLE IF EXISTS "
							+ ALL_MESSAGE_TABLE_NAME);
					db.execSQL(TABLE_ALL_MESSAGE_CREATE);
				} else if (oldVersion<=12) {
					db.execSQL("ALTER TABLE "
							+ ALL_MESSAGE_TABLE_NAME + " ADD COLUMN remark text");
					db.execSQL("ALTER TABLE capsule ADD COLUMN staticopen text");
					db.execSQL("ALTER TABLE capsule ADD COLUMN starthours text");
					db.execSQL("ALTER TABLE capsule ADD COLUMN endhours text");
				} else if (oldVersion<=13) {
					db.execSQL("ALTER TABLE capsule ADD COLUMN staticopen text");
					db.execSQL("ALTER TABLE capsule ADD COLUMN starthours text");
					db.execSQL("ALTER TABLE capsule ADD COLUMN endhours text");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Returns this, so a caller can write new DBAdapter(ctx).open(). On SQLException the error is
	 * printed, db keeps its previous value and opened stays false.
	 */
	public DBAdapter open() {
		try {
			if (databaseHelper != null) {
				db = databaseHelper.getWritableDatabase();
				opened = true;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return this;
	}

	/**
	 * Closing the helper closes the database it handed out. A later open() gets a fresh handle
	 * from the helper.
	 */
	public void close() {
		if (databaseHelper != null) {
			databaseHelper.close();
		}
		opened = false;
	}

	/**
	 * Reports only the flag that open() and close() set; it does not ask SQLite whether the
	 * database is open.
	 */
	public boolean isOpen() {
		return opened;
	}

	// push types: 12 position, 13 record, 14 sos, 15 range, 17 electric, 30 message list; 20 is not stored
	public long addPushMessageByType(PushMessageData data, final int type) {
		// -1 is returned for type 20, for any type outside the listed ones, and when
		// SQLiteDatabase.insert itself fails, which it signals with -1. Otherwise the result is
		// the new rowid.
		long stackId = -1;
		// The caller's object is marked unread before its ContentValues are built for the insert.
		data.setIsRead(0);
		if (type == 12) {
			stackId = db.insert(PUSH_POSITION_TABLE_NAME, null,
					data.getContentValues());
		} else if (type == 17) {
			stackId = db.insert(PUSH_ELECTRIC_TABLE_NAME, null,
					data.getContentValues());
		} else if (type == 15) {
			stackId = db.insert(PUSH_RANGE_TABLE_NAME, null,
					data.getContentValues());
		} else if (type == 13) {
			stackId = db.insert(PUSH_RECORD_TABLE_NAME, null,
					data.getContentValues());
		} else if (type == 14) {
			stackId = db.insert(PUSH_SOS_TABLE_NAME, null,
					data.getContentValues());
		} else if (type == 20) {
		} else if (type == 30) {
			stackId = db.insert(ALL_MESSAGE_TABLE_NAME, null,
					data.getContentValues());
		}
		return stackId;
	}

	/**
	 * The caller chooses the table. The row is matched by the datatime value, bound as a
	 * parameter, together with the spliced holderId. Returns the number of rows changed, or 0 when
	 * an exception is caught.
	 */
	public long updateAdress(String table, String adress, PushMessageData data) {
		long stackId = 0;
		try {
			ContentValues cv = new ContentValues();
			String date = data.getDatatime();
			cv.put("address", adress);
			stackId = db.update(table, cv,
					"datatime=? and holderId=" + data.getHolderId(),
					new String[] { date });
		} catch (Exception e) {
			MyLog.e(this, e);
		}
		return stackId;
	}

	/**
	 * Writes to push_record whatever the message type; getContentValues decides the columns.
	 */
	public long addPushRecord(PushMessageData data) {
		return db.insert(PUSH_RECORD_TABLE_NAME, null, data.getContentValues());
	}

	/**
	 * Picks one of five tables from type, using the codes that addPushMessageByType uses. "LIMIT
	 * 1" rides inside the orderBy argument, and SQLiteDatabase.query appends it after ORDER BY.
	 * datatime is TEXT, so DESC sorts by character, which follows time only for fixed-width
	 * strings such as yyyy-MM-dd HH:mm:ss. Returns null when no row matches, when type is not one
	 * of the five, or when an exception is caught.
	 */
	public PushMessageData getLastestPushData(long holderId, int type) {
		String[] arg = { "address", "datatime", "latitude", "longitude", "name",
				"sim", "holderId" };
		Cursor cursor = null;
		PushMessageData data = null;
		try {
			if (type == 13) {
				cursor = db.query(PUSH_RECORD_TABLE_NAME, arg, "holderId=" + holderId,
						null, null, null, "datatime DESC LIMIT 1");
			} else if (type == 12) {
				cursor = db.query(PUSH_POSITION_TABLE_NAME, arg, "holderId=" + holderId,
						null, null, null, "datatime DESC LIMIT 1");
			} else if (type == 17) {
				cursor = db.query(PUSH_ELECTRIC_TABLE_NAME, arg, "holderId=" + holderId,
						null, null, null, "datatime DESC LIMIT 1");
			} else if (type == 15) {
				cursor = db.query(PUSH_RANGE_TABLE_NAME, arg, "holderId=" + holderId, null,
						null, null, "datatime DESC LIMIT 1");
			} else if (type == 14) {
				cursor = db.query(PUSH_SOS_TABLE_NAME, arg, "holderId=" + holderId, null,
						null, null, "datatime DESC LIMIT 1");
			}

			// The values are read by position, so the order of arg above must stay in step with
			// the indexes 0 to 6.
			if (cursor != null) {
				if (cursor.moveToNext()) {
					data = new PushMessageData();
					// address, datatime, latitude, longitude, name, sim, holderId
					data.setAddress(cursor.getString(0));
					data.setDatatime(cursor.getString(1));
					data.setLatitude(cursor.getString(2));
					data.setLongitude(cursor.getString(3));
					data.setName(cursor.getString(4));
					data.setSim(cursor.getString(5));
					data.setHolderId(Long.parseLong(cursor.getString(6)));
				}
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}

	/**
	 * Returns every record row for the holder in the order SQLite gives them, with no ORDER BY.
	 * Index 6 is url and index 7 is holderId, matching recordArg.
	 */
	public List<PushMessageData> getRecordDatas(long holderId) {
		List<PushMessageData> datas = new ArrayList<PushMessageData>();
		String[] recordArg = { "address", "datatime", "latitude", "longitude",
				"name", "sim", "url", "holderId" };
		Cursor cursor = db.query(PUSH_RECORD_TABLE_NAME, recordArg, "holderId=" + holderId,
				null, null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				PushMessageData data = new PushMessageData();
				// address, datatime, latitude, longitude, name, sim, url, holderId
				data.setAddress(cursor.getString(0));
				data.setDatatime(cursor.getString(1));
				data.setLatitude(cursor.getString(2));
				data.setLongitude(cursor.getString(3));
				data.setName(cursor.getString(4));
				data.setSim(cursor.getString(5));
				data.setTapeurl(cursor.getString(6));
				data.setHolderId(Long.parseLong(cursor.getString(7)));
				datas.add(data);
			}
			cursor.close();
		}
		return datas;
	}

	/**
	 * Record rows (type 13) get a ninth column, url, at index 8; the other tables have no url
	 * column. A type that maps to no table leaves cursor null, and the method returns an empty
	 * list.
	 */
	public List<PushMessageData> getPushMessageByType(long holderId, int type) {
		List<PushMessageData> datas = new ArrayList<PushMessageData>();
		String[] arg = null;
		if (type == 13) {
			arg = new String[] { "address", "datatime", "latitude", "longitude",
					"name", "sim", "holderId", "isRead", "url" };
		} else {
			arg = new String[] { "address", "datatime", "latitude", "longitude",
					"name", "sim", "holderId", "isRead" };
		}

		Cursor cursor = null;
		if (type == 12) {
			cursor = db.query(PUSH_POSITION_TABLE_NAME, arg, "holderId=" + holderId,
					null, null, null, null);
		} else if (type == 17) {
			cursor = db.query(PUSH_ELECTRIC_TABLE_NAME, arg, "holderId=" + holderId,
					null, null, null, null);
		} else if (type == 15) {
			cursor = db.query(PUSH_RANGE_TABLE_NAME, arg, "holderId=" + holderId,
					null, null, null, null);
		} else if (type == 13) {
			cursor = db.query(PUSH_RECORD_TABLE_NAME, arg, "holderId=" + holderId,
					null, null, null, null);
		} else if (type == 14) {
			cursor = db.query(PUSH_SOS_TABLE_NAME, arg, "holderId=" + holderId, null,
					null, null, null);
		}

		if (cursor != null) {
			while (cursor.moveToNext()) {
				PushMessageData data = new PushMessageData();
				// address, datatime, latitude, longitude, name, sim, holderId, isRead
				data.setAddress(cursor.getString(0));
				data.setDatatime(cursor.getString(1));
				data.setLatitude(cursor.getString(2));
				data.setLongitude(cursor.getString(3));
				data.setName(cursor.getString(4));
				data.setSim(cursor.getString(5));
				data.setHolderId(Long.parseLong(cursor.getString(6)));
				data.setIsRead(cursor.getInt(7));
				// The type check has to match the one that built arg, because index 8 exists only
				// in the record projection.
				if (type == 13) {
					data.setTapeurl(cursor.getString(8));
				}
				datas.add(data);
			}
			cursor.close();
		}
		return datas;
	}

	/**
	 * Reads every message_list row for the holder. A holderId or messageId that does not parse is
	 * caught per row, so the row is still added with that field left at its default. The flag
	 * column goes to setState and remark to setMsg.
	 */
	public List<PushMessageData> getPushMessageDatas(long holderId) {
		List<PushMessageData> datas = new ArrayList<PushMessageData>();
		String[] recordArg = { "holderId", "sim", "name", "longitude", "latitude",
				"date", "timelong", "flag", "isRead", "address", "ispush",
				"url", "type", "messageId", "remark" };
		Cursor cursor = db.query(ALL_MESSAGE_TABLE_NAME, recordArg, "holderId=" + holderId,
				null, null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				PushMessageData data = new PushMessageData();
				try {
					data.setHolderId(Long.parseLong(cursor.getString(0)));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				data.setSim(cursor.getString(1));
				data.setName(cursor.getString(2));
				data.setLongitude(cursor.getString(3));
				data.setLatitude(cursor.getString(4));
				data.setDate(cursor.getString(5));
				data.setTimelong(cursor.getString(6));
				data.setState(cursor.getInt(7));
				data.setIsRead(cursor.getInt(8));
				data.setAddress(cursor.getString(9));
				data.setIspush(cursor.getInt(10));
				data.setTapeurl(cursor.getString(11));
				data.setType(cursor.getInt(12));
				try {
					data.setMessageId(Long.parseLong(cursor.getString(13)));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				data.setMsg(cursor.getString(14));

				datas.add(data);
			}
			cursor.close();
		}
		return datas;
	}

	/**
	 * Rows with ispush = 1 are left out. moveToLast takes the last row the query returns; there is
	 * no ORDER BY, so "last" follows SQLite's scan order. Unlike getPushMessageDatas, remark is
	 * stored with setRemark here. Returns null when nothing matches or an exception is caught.
	 */
	public PushMessageData getLastestPushMessage(long holderId) {
		String[] recordArg = { "holderId", "sim", "name", "longitude", "latitude",
				"date", "timelong", "flag", "isRead", "address", "ispush",
				"url", "type", "messageId", "remark" };
		PushMessageData data = null;
		Cursor cursor;
		try {
			cursor = db.query(ALL_MESSAGE_TABLE_NAME, recordArg, "holderId=" + holderId
					+ " and ispush <> 1", null, null, null, null);
			if (cursor != null) {
				if (cursor.moveToLast()) {
					data = new PushMessageData();
					try {
						data.setHolderId(Long.parseLong(cursor.getString(0)));
					} catch (Exception e) {
						e.printStackTrace();
					}
					data.setSim(cursor.getString(1));
					data.setName(cursor.getString(2));
					data.setLongitude(cursor.getString(3));
					data.setLatitude(cursor.getString(4));
					data.setDate(cursor.getString(5));
					data.setTimelong(cursor.getString(6));
					data.setState(cursor.getInt(7));
					data.setIsRead(cursor.getInt(8));
					data.setAddress(cursor.getString(9));
					data.setIspush(cursor.getInt(10));
					data.setTapeurl(cursor.getString(11));
					data.setType(cursor.getInt(12));
					try {
						data.setMessageId(Long.parseLong(cursor.getString(13)));
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
					data.setRemark(cursor.getString(14));
				}
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}

	/**
	 * Tests for a message_list row with the same date and holderId as data. Returns true on the
	 * first match, and false when nothing matches or an exception is caught.
	 */
	public boolean isHasPushMessage(PushMessageData data) {
		try {
			String[] recordArg = { "holderId", "sim", "name", "longitude",
					"latitude", "date", "timelong", "flag", "isRead", "address",
					"ispush", "url", "type", "messageId", "remark" };
			Cursor cursor = db.query(ALL_MESSAGE_TABLE_NAME, recordArg,
					"date=? and holderId=" + data.getHolderId(),
					new String[] { String.valueOf(data.getDate()) }, null, null, null);
			if (cursor != null && cursor.moveToNext()) {
				return true;
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Matches on messageId alone, quoted as text. For example, messageId 42 becomes the clause
	 * messageId='42', which matches the TEXT column.
	 */
	public long updateMessageAdress(String adress, PushMessageData data) {
		long stackId = 0;
		try {
			ContentValues cv = new ContentValues();
			String messageId = data.getMessageId() + "";
			cv.put("address", adress);
			stackId = db.update(ALL_MESSAGE_TABLE_NAME, cv, "messageId='" + messageId
					+ "'", null);
		} catch (Exception e) {
			MyLog.e(this, e);
		}
		return stackId;
	}

	/**
	 * Both values are bound as strings, so the row must match the message id and the holder.
	 * Returns the number of rows deleted.
	 */
	public long delPushMessageDatas(PushMessageData bean) {
		long stackId = 0;
		try {
			String messageId = bean.getMessageId() + "";
			stackId = db.delete(ALL_MESSAGE_TABLE_NAME,
					"messageId=? and holderId =?", new String[] { messageId,
							bean.getHolderId() + "" });
		} catch (Exception e) {
			MyLog.e(this, e);
		}
		return stackId;
	}

	/**
	 * Reads every holder with no where clause and no ORDER BY. The setter order follows the
	 * 20-column projection by index. delCurrentHolder and delHolder take element 0 of this list as
	 * the new current holder.
	 */
	public List<HolderBean> getHolders() {
		List<HolderBean> datas = new ArrayList<HolderBean>();

		Cursor cursor = db.query(CAPSULE_TABLE_NAME, new String[] { "holderId",
				"frequency", "holderName", "avatar", "monitorId", "choose", "sim",
				"admin", "imei", "deviceType", "sex", "relation", "height",
				"weight", "grade", "birthday", "isMoveRemind", "staticopen",
				"starthours", "endhours" }, null, null, null, null, null);
		while (cursor.moveToNext()) {
			HolderBean data = new HolderBean();
			data.setHolderId(Long.parseLong(cursor.getString(0)));
			data.setFrequency(cursor.getInt(1));
			data.setHolderName(cursor.getString(2));
			data.setAvatar(cursor.getString(3));
			data.setMonitorId(Long.parseLong(cursor.getString(4)));
			data.setSelect(cursor.getInt(5));
			data.setSim(cursor.getString(6));
			data.setIsAdmin(cursor.getInt(7));
			data.setImei(cursor.getString(8));
			data.setDevicetype(cursor.getString(9));

			data.setSex(cursor.getString(10));
			data.setRelation(cursor.getString(11));
			data.setHeight(cursor.getString(12));
			data.setWeight(cursor.getString(13));
			data.setGrade(cursor.getString(14));
			data.setBirthday(cursor.getString(15));

			data.setIsMoveRemind(cursor.getString(16));
			data.setStaticOpne(cursor.getString(17));
			data.setStartHours(cursor.getString(18));
			data.setEndHours(cursor.getString(19));

			datas.add(data);
		}
		cursor.close();
		return datas;
	}

	/**
	 * Returns a fresh HolderBean even when no row has choose=1, so callers get an object with
	 * default fields rather than null. If several rows have choose=1, each pass of the loop
	 * overwrites the fields and the last row read wins.
	 */
	public HolderBean getCurrentHolder() {
		HolderBean data = new HolderBean();
		Cursor cursor = db.query(CAPSULE_TABLE_NAME, new String[] { "holderId",
				"frequency", "holderName", "avatar", "monitorId", "choose", "sim",
				"admin", "imei", "deviceType", "sex", "relation", "height",
				"weight", "grade", "birthday", "isMoveRemind", "staticopen",
				"starthours", "endhours" }, "choose=1", null, null, null, null);
		while (cursor.moveToNext()) {

			data.setHolderId(Long.parseLong(cursor.getString(0)));
			data.setFrequency(cursor.getInt(1));
			data.setHolderName(cursor.getString(2));
			data.setAvatar(cursor.getString(3));
			data.setMonitorId(Long.parseLong(cursor.getString(4)));
			data.setSelect(cursor.getInt(5));
			data.setSim(cursor.getString(6));
			data.setIsAdmin(cursor.getInt(7));
			data.setImei(cursor.getString(8));
			data.setDevicetype(cursor.getString(9));

			data.setSex(cursor.getString(10));
			data.setRelation(cursor.getString(11));
			data.setHeight(cursor.getString(12));
			data.setWeight(cursor.getString(13));
			data.setGrade(cursor.getString(14));
			data.setBirthday(cursor.getString(15));

			data.setIsMoveRemind(cursor.getString(16));
			data.setStaticOpne(cursor.getString(17));
			data.setStartHours(cursor.getString(18));
			data.setEndHours(cursor.getString(19));
		}
		cursor.close();
		return data;
	}

	/**
	 * id is spliced into the where clause as given. As in getCurrentHolder, a missing row yields
	 * an empty bean rather than null.
	 */
	public HolderBean getHolderById(String id) {
		HolderBean data = new HolderBean();
		Cursor cursor = db.query(CAPSULE_TABLE_NAME, new String[] { "holderId",
				"frequency", "holderName", "avatar", "monitorId", "choose", "sim",
				"admin", "imei", "deviceType", "sex", "relation", "height",
				"weight", "grade", "birthday", "isMoveRemind", "staticopen",
				"starthours", "endhours" }, "holderId=" + id, null, null, null, null);
		while (cursor.moveToNext()) {

			data.setHolderId(Long.parseLong(cursor.getString(0)));
			data.setFrequency(cursor.getInt(1));
			data.setHolderName(cursor.getString(2));
			data.setAvatar(cursor.getString(3));
			data.setMonitorId(Long.parseLong(cursor.getString(4)));
			data.setSelect(cursor.getInt(5));
			data.setSim(cursor.getString(6));
			data.setIsAdmin(cursor.getInt(7));
			data.setImei(cursor.getString(8));
			data.setDevicetype(cursor.getString(9));

			data.setSex(cursor.getString(10));
			data.setRelation(cursor.getString(11));
			data.setHeight(cursor.getString(12));
			data.setWeight(cursor.getString(13));
			data.setGrade(cursor.getString(14));
			data.setBirthday(cursor.getString(15));

			data.setIsMoveRemind(cursor.getString(16));
			data.setStaticOpne(cursor.getString(17));
			data.setStartHours(cursor.getString(18));
			data.setEndHours(cursor.getString(19));
		}
		cursor.close();
		return data;
	}

	/**
	 * The old selection is cleared before the new row is written. If bean is the holder that was
	 * already current, its choose is first set to 0 and then back to 1. The whole bean is written
	 * through getContentValues with choose forced to 1. The in-memory bean then gets select 1
	 * before it is saved to prefs and handed to App.setHolder.
	 */
	public long updateCurrentHolder(HolderBean bean) {
		long stackId = 0;
		try {

			HolderBean lastBean = getCurrentHolder();
			modifyCurrentHolder(lastBean);

			ContentValues cv;
			cv = new ContentValues();
			String holderId = bean.getHolderId() + "";
			cv = bean.getContentValues();
			cv.put("choose", 1);
			stackId = db.update(CAPSULE_TABLE_NAME, cv, "holderId=" + holderId, null);

			bean.setSelect(1);

			bean.saveToPrefs(context);
			App.setHolder(bean);
		} catch (Exception e) {
			MyLog.e(this, e);
		}
		return stackId;
	}

	/**
	 * Clears choose on the holder currently marked, then writes relation and choose=1 to bean's
	 * row. The in-memory bean is updated to match before it is set on App.
	 */
	public long updateCurrentHolderRelation(String relation, HolderBean bean) {
		// Unlike updateCurrentHolder, only relation and choose are written, and bean.saveToPrefs
		// is not called.
		long stackId = 0;
		try {

			HolderBean lastBean = getCurrentHolder();
			modifyCurrentHolder(lastBean);

			long holderId = bean.getHolderId();
			ContentValues cv = new ContentValues();
			cv.put("relation", relation);
			cv.put("choose", 1);
			stackId = db.update("capsule", cv, "holderId=" + holderId, null);

			bean.setRelation(relation);
			App.setHolder(bean);
		} catch (Exception e) {
			MyLog.e(this, e);
		}
		return stackId;
	}

	/**
	 * Clears the previous selection like the other current-holder updates, then writes only the
	 * three reminder columns and choose=1 to bean's row.
	 */
	public long updateCurrentHolderStaticOpen(String staticOpen,
			String startHours, String endHours, HolderBean bean) {
		long stackId = 0;
		try {

			HolderBean lastBean = getCurrentHolder();
			modifyCurrentHolder(lastBean);

			long holderId = bean.getHolderId();
			ContentValues cv = new ContentValues();
			cv.put("staticopen", staticOpen);
			cv.put("starthours", startHours);
			cv.put("endhours", endHours);
			cv.put("choose", 1);
			stackId = db.update("capsule", cv, "holderId=" + holderId, null);
			App.setHolder(bean);
		} catch (Exception e) {
			MyLog.e(this, e);
		}
		return stackId;

	}

	/**
	 * Overwrites the whole row from bean.getContentValues. Prefs and App are refreshed only when
	 * the bean says it is the selected holder (select 1).
	 */
	public long updateHolder(HolderBean bean) {
		long stackId = 0;
		try {
			String holderId = bean.getHolderId() + "";
			stackId = db.update(CAPSULE_TABLE_NAME, bean.getContentValues(),
					"holderId=" + holderId, null);

			if (bean.getSelect() == 1) {
				bean.saveToPrefs(context);
				App.setHolder(bean);
			}

		} catch (Exception e) {
			MyLog.e(this, e);
		}
		return stackId;

	}

	/**
	 * Writes only the frequency column. The prefs and App refresh depend on bean's select flag, as
	 * in updateHolder.
	 */
	public long updateFreHolder(HolderBean bean,int updateFreq) {
		long stackId = 0;
		try {
			ContentValues cv = new ContentValues();
			
			cv.put("frequency", updateFreq);

			String holderId = bean.getHolderId() + "";
			stackId = db.update(CAPSULE_TABLE_NAME, cv, "holderId=" + holderId,
					null);
			if (bean.getSelect() == 1) {
				bean.saveToPrefs(context);
				App.setHolder(bean);
			}

		} catch (Exception e) {
			MyLog.e(this, e);
		}
		return stackId;

	}

	/**
	 * Returns the row count of the last update only, or 0 for an empty list. An exception stops
	 * the loop, so the holders after it are not updated.
	 */
	public long updateAllHolders(List<HolderBean> holders) {
		long stackId = 0;
		try {
			for (HolderBean holderBean : holders) {
				String holderId = holderBean.getHolderId() + "";
				stackId = db.update(CAPSULE_TABLE_NAME, holderBean.getContentValues(),
						"holderId=" + holderId, null);
			}
		} catch (Exception e) {
			MyLog.e(this, e);
		}
		return stackId;
	}

	/**
	 * Sets choose to 0 on bean's row only; other rows keep their flag.
	 */
	public long modifyCurrentHolder(HolderBean bean) {
		long stackId = 0;
		try {
			ContentValues cv;
			cv = new ContentValues();
			String holderId = bean.getHolderId() + "";
			cv.put("choose", 0);
			stackId = db
					.update(CAPSULE_TABLE_NAME, cv, "holderId=" + holderId, null);
		} catch (Exception e) {
			MyLog.e(this, e);
		}
		return stackId;
	}

	/**
	 * After the delete, the first holder left in getHolders order becomes current through
	 * updateCurrentHolder; the loop body acts only when i is 0. If no holder is left, nothing is
	 * selected. Returns the count from the delete.
	 */
	public long delCurrentHolder(HolderBean bean) {
		long stackId = 0;
		try {
			String holderId = bean.getHolderId() + "";
			stackId = db.delete(CAPSULE_TABLE_NAME, "holderId=?", new String[] { holderId });
			List<HolderBean> lists = getHolders();

			if (lists.size() > 0) {
				for (int i = 0; i < lists.size(); i++) {
					if (i == 0) {
						HolderBean lastBean = lists.get(0);
						updateCurrentHolder(lastBean);
					}
				}
			}
		} catch (Exception e) {
			MyLog.e(this, e);
		}
		return stackId;
	}

	/**
	 * Maps type to a push table with the same codes as getLastestPushData. Rows are matched by
	 * datatime alone, so every holder's row with that exact datatime string is removed.
	 */
	public long delPushMsg(PushMessageData bean, int type) {
		long stackId = 0;
		try {
			String dateTime = bean.getDatatime();

			String tableName = null;
			if (type == 13) {
				tableName = PUSH_RECORD_TABLE_NAME;
			} else if (type == 12) {
				tableName = PUSH_POSITION_TABLE_NAME;
			} else if (type == 17) {
				tableName = PUSH_ELECTRIC_TABLE_NAME;
			} else if (type == 15) {
				tableName = PUSH_RANGE_TABLE_NAME;
			} else if (type == 14) {
				tableName = PUSH_SOS_TABLE_NAME;
			}
			stackId = db.delete(tableName, "datatime=?", new String[] { dateTime });
		} catch (Exception e) {
			MyLog.e(this, e);
		}
		return stackId;
	}

	/**
	 * Deletes a holder; if it was the selected one, the first remaining holder
	 * becomes the current holder.
	 *
	 * @param bean
	 *            the holder to delete
	 * @return number of deleted rows
	 */
	public long delHolder(HolderBean bean) {

		long stackId = 0;
		try {
			String holderId = bean.getHolderId() + "";
			stackId = db.delete(CAPSULE_TABLE_NAME, "holderId=?", new String[] { holderId });
			// Uses the select flag on the bean passed in, not the row just deleted, to decide
			// whether a new current holder is needed.
			if (bean.getSelect() == 1) {
				List<HolderBean> lists = getHolders();

				if (lists.size() > 0) {
					for (int i = 0; i < lists.size(); i++) {
						if (i == 0) {
							HolderBean lastBean = lists.get(0);
							updateCurrentHolder(lastBean);
						}
					}
				}
			}
		} catch (Exception e) {
			MyLog.e(this, e);
		}
		return stackId;
	}

	/**
	 * Empties capsule and returns the number of rows deleted.
	 */
	public long delAllHolder() {
		long stackId = 0;
		try {
			stackId = db.delete(CAPSULE_TABLE_NAME, null, null);

		} catch (Exception e) {
			MyLog.e(this, e);
		}
		return stackId;
	}

	/**
	 * stackId is overwritten by each delete, so the result is the count from system_msg alone. The
	 * push tables, message_list and app_set are not touched.
	 */
	public long delAllData() {
		long stackId = 0;
		try {
			stackId = db.delete(CAPSULE_TABLE_NAME, null, null);
			stackId = db.delete(POSITION_TABLE_NAME, null, null);
			stackId = db.delete(MESSAGE_TABLE_NAME, null, null);
		} catch (Exception e) {
			MyLog.e(this, e);
		}
		return stackId;
	}

	/**
	 * Every numeric column is parsed without a null check. The first failure ends the loop through
	 * the outer catch, and the messages read so far are returned.
	 */
	public List<MessageDto> getMessages() {
		List<MessageDto> datas = new ArrayList<MessageDto>();
		try {
			Cursor cursor = db
					.query(MESSAGE_TABLE_NAME, new String[] { "address", "barrierId",
							"date", "imei", "state", "latitude", "longitude", "memberId",
							"radius", "remark", "type", "messageId", "adminId",
							"adminMobile", "memberMobile" }, null, null, null, null,
							null);
			while (cursor.moveToNext()) {
				MessageDto data = new MessageDto();
				data.setAddress(cursor.getString(0));
				data.setBarrierId(Long.parseLong(cursor.getString(1)));
				data.setDate(cursor.getString(2));
				data.setImei(cursor.getString(3));
				data.setState(cursor.getInt(4));
				data.setLatitude(Double.parseDouble(cursor.getString(5)));
				data.setLongitude(Double.parseDouble(cursor.getString(6)));
				data.setMemberId(Long.parseLong(cursor.getString(7)));
				data.setRadius(Double.parseDouble(cursor.getString(8)));
				data.setRemark(cursor.getString(9));
				data.setType(cursor.getInt(10));
				data.setMessageId(Long.parseLong(cursor.getString(11)));
				data.setAdminId(Long.parseLong(cursor.getString(12)));
				data.setAdminMobile(cursor.getString(13));
				data.setMemberMobile(cursor.getString(14));

				datas.add(data);
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return datas;
	}

	/**
	 * Inserts without the existence check that addHolder makes. Returns the rowid of the last
	 * insert, or -1 for an empty list.
	 */
	public long addHolders(List<HolderBean> holderBeans) {
		long stackId = -1;
		for (Iterator<HolderBean> i = holderBeans.iterator(); i.hasNext();) {
			HolderBean n = i.next();
			stackId = db.insert(CAPSULE_TABLE_NAME, null, n.getContentValues());
		}
		return stackId;
	}

	/**
	 * A position is inserted only when isPositionExits finds no row with the same date, longitude,
	 * latitude and the DTO's holder id. The row is stamped with App.getHolder(context)'s id before
	 * insert. Any exception ends the loop without a log, and the last rowid, or -1, is returned.
	 */
	public long addPositions(List<HolderPositionDto> positions) {
		long stackId = -1;
		try {
			for (Iterator<HolderPositionDto> i = positions.iterator(); i.hasNext();) {
				HolderPositionDto n = i.next();

				if (!isPositionExits(n.getDate(), n.getLongitude(), n.getLatitude(),
						n.getHolderID())) {
					LogUtils.i("执行插入");
					n.setHolderID(App.getHolder(context).getHolderId());
					stackId = db.insert(POSITION_TABLE_NAME, null, n.getContentValues());
				}
			}
		} catch (Exception e) {
		}
		return stackId;
	}

	/**
	 * _id is TEXT, so getId()+"" is bound as text; for example, id 7 matches the stored "7".
	 * Returns the count from the last delete only.
	 */
	public long delPositions(List<HolderPositionDto> positions) {
		long stackId = -1;
		try {
			for (Iterator<HolderPositionDto> i = positions.iterator(); i.hasNext();) {
				HolderPositionDto n = i.next();
				stackId = db.delete(POSITION_TABLE_NAME, "_id=?",
						new String[] { n.getId() + "" });
			}
		} catch (Exception e) {
		}
		return stackId;
	}

	/**
	 * True when at least one position row has this _id. The projection's values are not read.
	 */
	public boolean isExistPositionById(long id) {
		boolean flag = false;
		Cursor cursor = db.query(POSITION_TABLE_NAME, new String[] { "longitude",
				"latitude", "date", "station", "electric", "outrange", "address",
				"locationMode", "nearPositionCount" }, "_id=" + id, null, null, null,
				null);
		while (cursor.moveToNext()) {
			flag = true;

		}
		cursor.close();
		return flag;
	}

	/**
	 * Returns positions for every holder. _id and holderId are not read, so these DTOs cannot be
	 * passed to updateHolderPositionDto or delPositions.
	 */
	public List<HolderPositionDto> getPositions() {
		List<HolderPositionDto> datas = new ArrayList<HolderPositionDto>();
		Cursor cursor = db.query(POSITION_TABLE_NAME, new String[] { "longitude",
				"latitude", "date", "station", "electric", "outrange", "address",
				"locationMode", "nearPositionCount" }, null, null, null, null, null);
		while (cursor.moveToNext()) {
			HolderPositionDto data = new HolderPositionDto();
			data.setLongitude(Double.parseDouble(cursor.getString(0)));
			data.setLatitude(Double.parseDouble(cursor.getString(1)));
			data.setDate(cursor.getString(2));
			data.setStation(cursor.getString(3));
			data.setElectric(cursor.getInt(4));
			data.setOutrange(cursor.getInt(5));
			data.setAddress(cursor.getString(6));
			data.setLocationMode(cursor.getString(7));
			data.setNearbyPosition(cursor.getInt(8));
			datas.add(data);
		}
		cursor.close();
		return datas;
	}

	/**
	 * Both bounds are strict and compared as text, so a row whose date equals start or end is left
	 * out. The rows are ordered by date ascending. _id and holderId are read here so the results
	 * can be used with updateHolderPositionDto or delPositions.
	 */
	public List<HolderPositionDto> getPositionsByDate(long holderID, String start,
			String end) {
		List<HolderPositionDto> datas = new ArrayList<HolderPositionDto>();
		Cursor cursor = db.query(POSITION_TABLE_NAME, new String[] { "longitude",
				"latitude", "date", "station", "electric", "outrange", "address",
				"locationMode", "nearPositionCount", "_id", "holderId" },
				"holderId=" + holderID + " and date>? and date<?",
				new String[] { start, end }, null, null, "date");
		while (cursor.moveToNext()) {
			HolderPositionDto data = new HolderPositionDto();
			data.setLongitude(Double.parseDouble(cursor.getString(0)));
			data.setLatitude(Double.parseDouble(cursor.getString(1)));
			data.setDate(cursor.getString(2));
			data.setStation(cursor.getString(3));
			data.setElectric(cursor.getInt(4));
			data.setOutrange(cursor.getInt(5));
			data.setAddress(cursor.getString(6));
			data.setLocationMode(cursor.getString(7));
			data.setNearbyPosition(cursor.getInt(8));
			data.setId(cursor.getInt(9));
			data.setHolderID(cursor.getLong(10));
			datas.add(data);
		}
		cursor.close();

		return datas;
	}

	/**
	 * For a day string D, the bounds are "D 00:00:00" and "D 24:00:00". Any "D HH:MM:SS" with an
	 * hour up to 23 sorts below "D 24", so the whole day is covered except exactly midnight, which
	 * the strict > leaves out. DESC LIMIT 1 takes the latest row, and null is returned when there
	 * is none.
	 */
	public HolderPositionDto getLastPositionsByDate(long holderID, String date) {
		HolderPositionDto data = null;
		Cursor cursor = db.query(POSITION_TABLE_NAME, new String[] { "longitude",
				"latitude", "date", "station", "electric", "outrange", "address",
				"locationMode", "nearPositionCount", }, "holderId=" + holderID
				+ " and date>? and date<?", new String[] { date + " 00:00:00",
				date + " 24:00:00" }, null, null, "date DESC LIMIT 1");
		if (cursor != null && cursor.moveToNext()) {
			data = new HolderPositionDto();
			data.setLongitude(Double.parseDouble(cursor.getString(0)));
			data.setLatitude(Double.parseDouble(cursor.getString(1)));
			data.setDate(cursor.getString(2));
			data.setStation(cursor.getString(3));
			data.setElectric(cursor.getInt(4));
			data.setOutrange(cursor.getInt(5));
			data.setAddress(cursor.getString(6));
			data.setLocationMode(cursor.getString(7));
			data.setNearbyPosition(cursor.getInt(8));
		}
		cursor.close();
		return data;
	}

	/**
	 * Returns -1 without inserting when a row with this holderId already exists.
	 */
	public long addHolder(HolderBean holderBean) {
		long stackId = -1;
		if (!isHolderExits(holderBean.getHolderId()))
			stackId = db.insert(CAPSULE_TABLE_NAME, null, holderBean.getContentValues());
		return stackId;

	}

	/**
	 * Each message is inserted with state 0. Returns the rowid of the last insert, or -1 for an
	 * empty list.
	 */
	public long addMessages(List<MessageDto> messages) {
		long stackId = -1;
		for (Iterator<MessageDto> i = messages.iterator(); i.hasNext();) {
			MessageDto n = i.next();
			n.setState(0);
			stackId = db.insert(MESSAGE_TABLE_NAME, null, n.getContentValues());

		}
		return stackId;
	}

	/**
	 * Every system_msg row with the same date string gets state 1, not only the row behind bean.
	 */
	public long updateMessage(MessageDto bean) {
		long stackId = 0;
		try {
			ContentValues cv;
			cv = new ContentValues();
			String date = bean.getDate() + "";
			cv.put("state", 1);
			stackId = db.update(MESSAGE_TABLE_NAME, cv, "date=?", new String[] { date });
		} catch (Exception e) {
			MyLog.e(this, e);
		}
		return stackId;
	}

	/**
	 * Rewrites only the address of the position whose _id equals bean.getId().
	 */
	public long updateHolderPositionDto(HolderPositionDto bean) {
		long stackId = 0;
		try {
			ContentValues cv;
			cv = new ContentValues();
			cv.put("address", bean.getAddress());
			stackId = db.update(POSITION_TABLE_NAME, cv, "_id=" + bean.getId(), null);
		} catch (Exception e) {
			MyLog.e(this, e);
		}
		return stackId;
	}

	/**
	 * Uses COUNT(*) and returns true for one or more rows. Returns false when the query throws.
	 */
	public boolean isHolderExits(long holderId) {
		boolean result = false;
		try {
			String sql = "SELECT COUNT(*) FROM " + CAPSULE_TABLE_NAME
					+ " WHERE holderId=" + holderId;
			Cursor cursor = db.rawQuery(sql, null);
			if (cursor != null && cursor.moveToFirst()) {
				if (cursor.getInt(0) > 0) {
					result = true;
				} else {
					result = false;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * The doubles are bound through String.valueOf and compared as text with the stored TEXT
	 * values. For example, a stored "116.40" does not match a lon of 116.4, which becomes "116.4".
	 * A row counts as present only when the same textual form was stored.
	 */
	public boolean isPositionExits(String date, double lon, double lat, long holderId) {
		boolean result = false;
		try {
			String sql = "SELECT COUNT(*) FROM " + POSITION_TABLE_NAME
					+ " WHERE longitude=? and holderId=" + holderId
					+ " and latitude=? and date=?";
			Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(lon),
					String.valueOf(lat), date });
			if (cursor != null && cursor.moveToFirst()) {
				if (cursor.getInt(0) > 0) {
					result = true;
				} else {
					result = false;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public int getUnreadCommunityCount() {
		int count = 0;
		try {
			Cursor c = db.rawQuery(
					String.format("SELECT COUNT(*) FROM community WHERE isRead=0"), null);
			if (c != null && c.moveToFirst()) {
				count = c.getInt(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}

	/**
	 * Adds up the unread rows for the holder from the four tables in the array. The length check
	 * skips loop indexes 4 and above, so only those four are queried.
	 */
	public int getAllMsgCount(long holderId) {
		int count = 0;
		try {
			String[] table= {PUSH_POSITION_TABLE_NAME,PUSH_RECORD_TABLE_NAME,PUSH_SOS_TABLE_NAME,PUSH_ELECTRIC_TABLE_NAME};
			for(int i=0;i<5;i++){
				if(table.length>i){
					Cursor c = db.rawQuery(
							String.format("SELECT COUNT(*) FROM "+table[i]+" WHERE isRead=0 and holderId=" +holderId), null);
					if (c != null && c.moveToFirst()) {
						count += c.getInt(0);
					}	
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}

	/**
	 * Counts only unread message_list rows with ispush = 1 for the holder.
	 */
	public int getAllPushMsgCount(long holderId) {
		int count = 0;
		try {
			Cursor c = db.rawQuery(
					String.format("SELECT COUNT(*) FROM "+ ALL_MESSAGE_TABLE_NAME
							+ " WHERE ispush=1 and isRead=0 and holderId=" +holderId), null);
			if (c != null && c.moveToFirst()) {
				count += c.getInt(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}
	
	/**
	 * Marks every message_list row of the holder as read, whatever its ispush value. Returns the
	 * number of rows changed.
	 */
	public int upateAllPushMsgCount(long holderId) {
		int count = 0;
		try {
			ContentValues cv;
			cv = new ContentValues();
			cv.put("isRead", 1);
			count = db.update(ALL_MESSAGE_TABLE_NAME, cv, "holderId=" +holderId, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}

	/**
	 * tableName is spliced into the SQL, so it must name a table with isRead and holderId columns,
	 * such as one of the push_* tables.
	 */
	public int getMsgCountByType(String tableName, long holderId) {
		int count = 0;
		try {
			Cursor c = db.rawQuery(
					String.format("SELECT COUNT(*) FROM "+ tableName
							+ " WHERE isRead=0 and holderId=" +holderId), null);
			if (c != null && c.moveToFirst()) {
				count += c.getInt(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}

	/**
	 * Marks read the rows of the given table whose datatime equals data's datatime and whose
	 * holderId equals data's holderId.
	 */
	public long updateIsRead(String tablename, PushMessageData data) {
		long stackId = 0;
		try {
			ContentValues cv = new ContentValues();
			String date = data.getDatatime();
			cv.put("isRead", 1);
			stackId = db.update(tablename, cv,
					"datatime=? and holderId=" + data.getHolderId(),
					new String[] { date });
		} catch (Exception e) {
			MyLog.e(this, e);
		}
		return stackId;
	}

	/**
	 * Works like updateIsRead but takes the time and holder id directly instead of from a
	 * PushMessageData.
	 */
	public long updateIsReadBy(String tablename, String time, long holedId) {
		long stackId = 0;
		try {
			ContentValues cv = new ContentValues();
			cv.put("isRead", 1);
			stackId = db.update(tablename, cv,
					"datatime=? and holderId=" + holedId, new String[] { time });
		} catch (Exception e) {
			MyLog.e(this, e);
		}
		return stackId;
	}

	/**
	 * The update has no WHERE clause, so every app_set row receives the value.
	 */
	public int updateByName(String columnName, String value) {
		// columnName must be an app_set column name. Returns the number of rows changed, which is
		// 0 when the table is empty.
		ContentValues cv = new ContentValues();
		cv.put(columnName, value);
		return db.update("app_set", cv, null, null);
	}

	/**
	 * 插入数据 默认
	 * 
	 */
	public long insertAppSetInto() {
		// Each call adds another row with these defaults. getAppSet reads only the first row the
		// query returns.
		ContentValues cv = new ContentValues();
		cv.put("app_isdisturb", "1");
		cv.put("app_disturb_time", "22:00-06:00");
		cv.put("forced_ring", "1");
		cv.put("remark", "");
		return db.insert("app_set", null, cv);
	}

	/**
	 * Columns are looked up by name with getColumnIndex, so the order of "select *" does not
	 * matter. Returns null when app_set has no rows.
	 */
	public AppSetBean getAppSet() {
		AppSetBean bean = null;
		String sql = "select * from app_set";
		Cursor c = db.rawQuery(sql, null);
		if (c.moveToNext()) {
			bean = new AppSetBean();
			int colid = c.getColumnIndex("app_isdisturb");
			bean.setApp_isdisturb(c.getString(colid));
			colid = c.getColumnIndex("app_disturb_time");
			bean.setApp_disturb_time(c.getString(colid));
			colid = c.getColumnIndex("forced_ring");
			bean.setForced_ring(c.getString(colid));
			colid = c.getColumnIndex("remark");
			bean.setRemark(c.getString(colid));
		} else {
			c.close();
		}
		return bean;
	}

	/**
	 * Empties only app_set.
	 */
	public void deleteAll() {
		db.delete("app_set", null, null);
	}

	/**
	 * Callers call beginTransaction, do the writes, call TransactionSuccessful, then
	 * endTransaction. Without the success call, endTransaction rolls the writes back.
	 */
	public void beginTransaction() {
		db.beginTransaction();
	}

	public void endTransaction() {
		db.endTransaction();
	}

	public void TransactionSuccessful() {
		db.setTransactionSuccessful();

	}
	
	/**
	 * Unlike getMessages, each numeric column is null-checked and parsed inside its own try. A bad
	 * value leaves only that field at its default, and the row is still added.
	 */
	public List<PushMessageData> getSystemMessages() {
		List<PushMessageData> datas = new ArrayList<PushMessageData>();
		Cursor cursor = null;
		try {
			cursor = db
					.query(MESSAGE_TABLE_NAME, new String[] { "address", "barrierId",
							"date", "imei", "state", "latitude", "longitude", "memberId",
							"radius", "remark", "type", "messageId", "adminId",
							"adminMobile", "memberMobile" }, null, null, null, null,
							null);
			while (cursor.moveToNext()) {
				PushMessageData data = new PushMessageData();
				data.setAddress(cursor.getString(0));
				try {
					if (cursor.getString(1) != null) {
						data.setBarrierId(Long.parseLong(cursor.getString(1)));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				data.setDate(cursor.getString(2));
				data.setImei(cursor.getString(3));
				data.setState(cursor.getInt(4));
				data.setLatitude(cursor.getString(5));
				data.setLongitude(cursor.getString(6));
				try {
					if (cursor.getString(7) != null) {
						data.setMemberId(Long.parseLong(cursor.getString(7)));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					if (cursor.getString(8) != null) {
						data.setRadius(Double.parseDouble(cursor.getString(8)));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				data.setRemark(cursor.getString(9));
				data.setType(cursor.getInt(10));
				try {
					if (cursor.getString(11) != null) {
						data.setMessageId(Long.parseLong(cursor.getString(11)));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					if (cursor.getString(12) != null) {
					data.setAdminId(Long.parseLong(cursor.getString(12)));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				data.setAdminMobile(cursor.getString(13));
				data.setMemberMobile(cursor.getString(14));

				datas.add(data);
			}
			if (cursor != null)
				cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return datas;
	}

	/**
	 * Forces state 0 on each message and inserts getSystemValues. Returns the last rowid, or -1
	 * for an empty list.
	 */
	public long addSystemMessages(List<PushMessageData> messages) {
		long stackId = -1;
		for (Iterator<PushMessageData> i = messages.iterator(); i.hasNext();) {
			PushMessageData n = i.next();
			n.setState(0);
			stackId = db.insert(MESSAGE_TABLE_NAME, null, n.getSystemValues());
		}
		return stackId;
	}

	/**
	 * Inserts the message's system values as they are; state is not reset, unlike the list
	 * overload.
	 */
	public long addSystemMessages(PushMessageData message) {
		long stackId = -1;
		stackId = db.insert(MESSAGE_TABLE_NAME, null, message.getSystemValues());
		return stackId;
	}

	/**
	 * Writes value into state on every system_msg row whose date string equals bean's date.
	 */
	public long updateSystemMessage(PushMessageData bean, int value) {
		long stackId = 0;
		try {
			ContentValues cv;
			cv = new ContentValues();
			String date = bean.getDate() + "";
			cv.put("state", value);
			stackId = db.update(MESSAGE_TABLE_NAME, cv, "date=?", new String[] { date });
		} catch (Exception e) {
			MyLog.e(this, e);
		}
		return stackId;
	}

	/**
	 * Removes the system_msg rows whose messageId equals bean's id, bound as text.
	 */
	public long deleteSystemMessage(PushMessageData bean) {
		long stackId = 0;
		try {
			String messageId = bean.getMessageId() + "";
			stackId = db.delete(MESSAGE_TABLE_NAME, "messageId=?", new String[] { messageId });
		} catch (Exception e) {
			MyLog.e(this, e);
		}
		return stackId;
	}

	/**
	 * For each message, system_msg is looked up by its messageId. The message gets state 0 and is
	 * inserted into system_msg only when that lookup finds no row, so no message is stored twice.
	 */
	public void insertSystemData(List<PushMessageData> messages) {
		String[] arg = { "messageId" };
		Cursor cursor = null;

		for (Iterator<PushMessageData> i = messages.iterator(); i.hasNext();) {
			PushMessageData n = i.next();
			// One lookup per message, bound by messageId as text, so a list of n messages costs n
			// queries and up to n inserts.
			cursor = db.query(MESSAGE_TABLE_NAME, arg, "messageId=?",
					new String[] { n.getMessageId() + "" }, null, null, null);
			String messageid = "";
			if (cursor != null) {
				if (cursor.moveToNext())
					messageid = cursor.getString(0);
			}
			// Closing here, before the next iteration replaces cursor, keeps the number of open
			// cursors to one at a time.
			cursor.close();
			n.setState(0);
			if (messageid.equals("")) {
				db.insert(MESSAGE_TABLE_NAME, null, n.getSystemValues());
			}
		}
	}
}
