/*
 * Keeps one record per message or content ID in the accept_push_id table of its own SQLite
 * database: a receive count, a notification ID and the last notification time in ms. The three
 * getters share selectLong, a one-column lookup by ID, and each maps a missing row to its own
 * default (0, 0 or -1). insert and update both build their values with toValues from all four
 * fields. Every public method opens a database from the helper and closes it in a finally block
 * before returning.
 */
package jp.co.pelvedex.baassdk;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * プッシュ受信記録をDBを通して管理する。
 * (NBSDK_DAT1)
 */
final class AcceptPushIdDao {

	/** DB名 */
	private static final String DB_NAME = "NBSDK_DAT1";
	/** バージョン */
	private static final int VERSION = 1;

	/** 情報(DB:列) */
	private static final String TABLE_NAME = "accept_push_id";
	/**
	 * ID is the text primary key, so each message or content ID has at most one row.
	 */
	private static final String COLUMN_ID			= "ID";
	private static final String COLUMN_COUNT		= "COUNT";
	private static final String COLUMN_NOTIFYID		= "NOTIFYID";
	private static final String COLUMN_NOTIFYDATE	= "NOTIFYDATE";

	/** DBHelper */
	private DbHelper mHelper = null;

	/**
	 * AcceptPushIdDaoを生成します。
	 *
	 * @param context コンテキスト
	 */
	AcceptPushIdDao(Context context){
		// SQLiteOpenHelper opens or creates the database file only on the first
		// getReadableDatabase or getWritableDatabase call, not here.
		mHelper = new DbHelper(context);
	}

	/**
	 * 指定IDの列を取得する。無い場合は null。
	 */
	private Long selectLong(ModelAcceptPushId data, String column){
		// Each lookup opens its own handle and closes it in the finally block, so callers hold no
		// connection between calls.
		SQLiteDatabase db = mHelper.getReadableDatabase();
		Cursor c = null;
		try {
			// The ID is passed as a bound selection argument rather than joined into the WHERE
			// text, so any characters in it are matched literally.
			c = db.query(TABLE_NAME, new String[] {column}, COLUMN_ID + "=?", new String[] {data.id}, null, null, null);
			// Because ID is the primary key, the first row is the only row; no row for the ID
			// gives null, which each caller turns into its own default.
			return c.moveToFirst() ? c.getLong(0) : null;
		} finally {
			if(c != null){
				c.close();
			}
			db.close();
		}
	}

	/**
	 * 受信記録が存在するかどうか。
	 *
	 * @param data 情報
	 * @return 最終通知日時(ms)。無い場合は0
	 */
	long exist(ModelAcceptPushId data){
		Long date = selectLong(data, COLUMN_NOTIFYDATE);
		// A missing record and a stored date of 0 both return 0, so callers cannot tell them
		// apart.
		return date == null ? 0 : date;
	}

	/**
	 * 受信回数を取得する。
	 *
	 * @param data 情報
	 * @return 受信回数。無い場合は0
	 */
	int getCount(ModelAcceptPushId data){
		Long count = selectLong(data, COLUMN_COUNT);
		return count == null ? 0 : count.intValue();
	}

	/**
	 * 通知IDを取得する。
	 *
	 * @param data 情報
	 * @return 通知ID。無い場合は-1
	 */
	int getNotifyId(ModelAcceptPushId data){
		Long notifyId = selectLong(data, COLUMN_NOTIFYID);
		// -1 is used here instead of 0 so a missing row stays distinct from a stored notification
		// ID of 0.
		return notifyId == null ? -1 : notifyId.intValue();
	}

	/**
	 * ID is written too, so update also rewrites the key column with the same value it matched on.
	 */
	private ContentValues toValues(ModelAcceptPushId data){
		ContentValues values = new ContentValues();
		values.put(COLUMN_ID, data.id);
		values.put(COLUMN_COUNT, data.count);
		values.put(COLUMN_NOTIFYID, data.notify_id);
		values.put(COLUMN_NOTIFYDATE, data.notify_date);
		return values;
	}

	/**
	 * 情報を登録する。
	 *
	 * @param data 情報
	 */
	long insert(ModelAcceptPushId data){
		SQLiteDatabase db = mHelper.getWritableDatabase();
		try {
			// replace is INSERT OR REPLACE: an existing row with the same ID is deleted and the
			// new one inserted, so calling insert twice for one ID leaves one row; it returns the
			// new row ID, or -1 on error.
			return db.replace(TABLE_NAME, null, toValues(data));
		} finally {
			db.close();
		}
	}

	/**
	 * 情報を更新する。
	 *
	 * @param data 情報
	 */
	int update(ModelAcceptPushId data){
		SQLiteDatabase db = mHelper.getWritableDatabase();
		try {
			// Returns the number of rows changed, which is 0 when no row has this ID; nothing is
			// inserted in that case.
			return db.update(TABLE_NAME, toValues(data), COLUMN_ID + "=?", new String[] {data.id});
		} finally {
			db.close();
		}
	}

	/**
	 * 指定IDの情報を削除する。
	 *
	 * @param id メッセージID / コンテンツID
	 */
	void delete(String id){
		SQLiteDatabase db = mHelper.getWritableDatabase();
		try {
			// Deleting an ID that has no row is not an error and changes nothing.
			db.delete(TABLE_NAME, COLUMN_ID + "=?", new String[] {id});
		} finally {
			db.close();
		}
	}

	/**
	 * ModelAcceptPushId用DatabaseHelper
	 */
	class DbHelper extends SQLiteOpenHelper {

		DbHelper(Context context){
			// Version 1 and a null cursor factory; onCreate runs only when the database file does
			// not yet exist.
			super(context, DB_NAME, null, VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Count, notification ID and date are plain integer columns with no defaults, so a row
			// holds whatever toValues supplied.
			db.execSQL("create table " + TABLE_NAME + " ("
					+ COLUMN_ID			+ " text primary key not null,"
					+ COLUMN_COUNT		+ " integer,"
					+ COLUMN_NOTIFYID	+ " integer,"
					+ COLUMN_NOTIFYDATE	+ " integer)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
