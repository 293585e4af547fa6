/*
 * Keeps queued API retries in a SQLite table so they outlive the process. Each method opens the
 * database through the helper and closes it before returning, so no connection is held between
 * calls. RetryController uses exist and insert while inactive, selectAll when starting, and
 * deleteAll followed by inserts when stopping.
 */
package jp.co.pelvedex.baassdk;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.LinkedList;
import java.util.Queue;

/**
 * リトライ情報をDBを通して管理する。
 * (NBSDK_DAT2)
 */
final class RetryInfoDao {
	
	/** DB名 */
	private static final String DB_NAME = "NBSDK_DAT2";
	/** バージョン */
	private static final int VERSION = 1;
	
	/** 情報(DB:列) */
	private static final String TABLE_NAME = "retry_info";
	/**
	 * Declared below as integer primary key autoincrement, so it aliases SQLite's rowid and grows
	 * with each insert; selectAll orders by it to return rows in insertion order.
	 */
	private static final String COLUMN_ROWID			= "ROWID";
	private static final String COLUMN_COMMANDID		= "COMMANDID";
	private static final String COLUMN_REQUESTJSON		= "REQUESTJSON";
	private static final String COLUMN_COUNT			= "COUNT";
	private static final String COLUMN_SUSPEND			= "SUSPEND";

	/** DBHelper */
	private DbHelper mHelper = null;
	
	/**
	 * RetryInfoDaoを生成します。
	 * 
	 * @param context コンテキスト
	 */
	RetryInfoDao(Context context){
		mHelper = new DbHelper(context);
	}

	/**
	 * Reads by position, which works because the queries pass null columns, so the cursor holds
	 * every column in creation order: ROWID, COMMANDID, REQUESTJSON, COUNT, SUSPEND.
	 */
	private ModelRetryInfo getModelRetryInfo(Cursor c){
		ModelRetryInfo data = new ModelRetryInfo();
		data.rowid			= c.getLong(0);
		data.command_id		= c.getString(1);
		data.request_json	= c.getString(2);
		data.count			= c.getInt(3);
		data.suspend		= c.getInt(4);
		return data;
	}

	/**
	 * retry_infoデータを全削除する。
	 */
	void deleteAll(){
		SQLiteDatabase db = mHelper.getWritableDatabase();
		try {
			db.delete(TABLE_NAME, null, null);
		} finally {
			db.close();
		}
	}

	/**
	 * 指定のCommandIDを削除します。
	 * @param commandid commandID
	 */
	public void deleteCommandID(String commandid){
		SQLiteDatabase db = mHelper.getWritableDatabase();
		try {
			String where = COLUMN_COMMANDID + "=?";
			String[] whereArgs = new String[] {commandid};
			// Removes every row with that command id, whatever its JSON.
			db.delete(TABLE_NAME, where, whereArgs);
		} finally {
			db.close();
		}
	}

	/**
	 * 情報が存在するかどうか。
	 * 
	 * @param data 情報
	 */
	boolean exist(ModelRetryInfo data){
		SQLiteDatabase db = mHelper.getReadableDatabase();
		Cursor c = null;
		try {
			// Both values are bound as arguments, so JSON containing quotes matches literally;
			// only exact string equality counts.
			String selection = COLUMN_COMMANDID + "=?" + " and " + COLUMN_REQUESTJSON + "=?";
			String[] selectionArgs = new String[] {
					data.command_id,
					data.request_json,
			};
			c = db.query(TABLE_NAME, null, selection, selectionArgs, null, null, null);
			// The result is computed before the finally block closes the database and cursor.
			return c.getCount() > 0 ? true : false;
		} finally {
			db.close();
			if(c != null){
				c.close();
			}
		}
	}

	/**
	 * 情報を登録する。
	 * 
	 * @param data 情報
	 */
	long insert(ModelRetryInfo data){
		SQLiteDatabase db = mHelper.getWritableDatabase();
		try {
			ContentValues values = new ContentValues();
			values.put(COLUMN_COMMANDID, data.command_id);
			values.put(COLUMN_REQUESTJSON, data.request_json);
			values.put(COLUMN_COUNT, data.count);
			values.put(COLUMN_SUSPEND, data.suspend);
			// Returns the new row id, or -1 if SQLite reports an error; data.rowid is not written,
			// so the table assigns a fresh id.
			return db.insert(TABLE_NAME, null, values);
		} finally {
			db.close();
		}
	}
	
	/**
	 * 情報をすべて取得する。
	 */
	Queue<ModelRetryInfo> selectAll(){
		SQLiteDatabase db = mHelper.getReadableDatabase();
		Cursor c = null;
		try {
			String selection = COLUMN_SUSPEND + "=?";
			// Rows with any other SUSPEND value stay in the table but are not returned.
			String[] selectionArgs = new String[] {"0",};
			c = db.query(TABLE_NAME, null, selection, selectionArgs, null, null, COLUMN_ROWID);
			
			Queue<ModelRetryInfo> list = new LinkedList<ModelRetryInfo>();
			// On an empty result, moveToFirst fails and isAfterLast is already true, so an empty
			// queue is returned.
			for(c.moveToFirst(); !c.isAfterLast(); c.moveToNext()){
				ModelRetryInfo data = getModelRetryInfo(c);
				list.add(data);
			}
			return list;
		} finally {
			db.close();
			if(c != null){
				c.close();
			}
		}
	}

	/**
	 * ModelRetryInfo用DatabaseHelper
	 */
	class DbHelper extends SQLiteOpenHelper {

		DbHelper(Context context){
			super(context, DB_NAME, null, VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// The create statement is committed only if execSQL returns normally.
			db.beginTransaction();
			try {
				StringBuilder sb = new StringBuilder();
				sb.append("create table " + TABLE_NAME + " (");
				sb.append(COLUMN_ROWID			+ " integer primary key autoincrement not null,");
				sb.append(COLUMN_COMMANDID		+ " text not null,");
				sb.append(COLUMN_REQUESTJSON	+ " text,");
				sb.append(COLUMN_COUNT			+ " integer,");
				sb.append(COLUMN_SUSPEND		+ " integer");
				sb.append(")");
				
				db.execSQL(sb.toString());
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
