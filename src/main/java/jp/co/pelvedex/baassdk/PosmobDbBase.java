/*
 * Keeps one process-wide SQLiteOpenHelper for the SDK's local database "NBSDK_DATPOSMOB" at schema
 * version 3. The first PosmobDbBase to be built creates the shared DbHelper under a lock; later
 * instances reuse it, and helper() hands it out. DbHelper creates five tables in one transaction
 * on a fresh install and migrates versions 1 and 2 to 3. On corruption it resets the stored check
 * dates to 0 and the last-update strings to the epoch.
 */
package jp.co.pelvedex.baassdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.DatabaseErrorHandler;
import android.database.DefaultDatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * SQLite操作用のDB Helperクラスです.
 * データベースのバージョン依存処理は本クラスを経由して行います
 *
 */
class PosmobDbBase {
    /**
     * DB Helperのインスタンスを保持します.
     */
    private static DbHelper sHelper;

    /**
     * このクラスのインスタンス化に利用するロックオブジェクトです.<br>
     * シングルトンパターンを定義します.
     */
    private static final Object LOCK = new Object();

    /**
     * DB Helperのデータベース名を定義します.
     */
    private static final String DB_NAME = "NBSDK_DATPOSMOB";

    /**
     * ログ出力用のタグ文字列.
     */
    private static final String TAG = "PosmobDbBase";

    /**
     * DB Helperのバージョン番号を定義します.
     */
    private static final int VERSION = 3;

    /**
     * An inner, non-static class, so each DbHelper needs an enclosing PosmobDbBase instance; the
     * constructor below supplies one.
     */
    class DbHelper extends SQLiteOpenHelper {
        /**
         * Kept because onUpgrade runs later, outside the constructor, and needs a context to reach
         * the preferences.
         */
        private Context mContext;
        /**
         * デフォルトコンストラクタです.
         *
         * @param context
         *            Helperに渡すコンテキストインスタンス
         */
        DbHelper(final Context context) {
            // A null cursor factory means SQLite's default cursors; the handler passed here runs
            // when SQLite reports the database file as corrupt.
            super(context, DB_NAME, null, VERSION, new DatabaseErrorHandler() {
                /**
                 * DB破損時に各データの確認日時と更新日時をリセットする
                 */
                @Override
                public void onCorruption(SQLiteDatabase dbObj) {
                    // The default handling runs first; it deletes the corrupt database file, so
                    // the next open rebuilds the schema through onCreate.
                    new DefaultDatabaseErrorHandler().onCorruption(dbObj);
                    // Uses the constructor's context parameter, captured by this anonymous class,
                    // since mContext is not yet assigned when super() runs.
                    PrefsController prefsController = NswBaaSManager.getInstanse(context).getPrefsController();
                    SharedPreferences.Editor editor = prefsController.startEdit();
                    // The three check dates are zeroed as longs, while the three last-update
                    // values are strings in the "yyyy/MM/dd HH:mm:ss" layout set to the Unix
                    // epoch.
                    prefsController.putLong(editor, "pref_landmark_check_date", 0);
                    prefsController.putLong(editor, "pref_beacon_check_date", 0);
                    prefsController.putLong(editor, "pref_wifi_check_date", 0);
                    prefsController.putString(editor, "pref_landmark_lastupdate", "1970/01/01 00:00:00");
                    prefsController.putString(editor, "pref_beacon_lastupdate", "1970/01/01 00:00:00");
                    prefsController.putString(editor, "pref_wifi_lastupdate", "1970/01/01 00:00:00");
                    // All six values go through one editor, opened by startEdit and closed here.
                    prefsController.endEdit(editor);
                }
            });
            mContext = context;
        }

        /**
         * Runs only when no database file exists; it builds the version 3 schema directly, so none
         * of the onUpgrade steps apply to a fresh install.
         */
        @Override
        public void onCreate(final SQLiteDatabase db) {
            final SQLiteDatabase dbObj = db;
            StringBuilder builder;
            // One transaction covers all five CREATE statements; if any throws,
            // setTransactionSuccessful is skipped and endTransaction rolls back, leaving no
            // partial schema.
            dbObj.beginTransaction();
            try {
                builder = new StringBuilder();

                builder.append("create table ");
                builder.append("landmark");
                builder.append(" (");

                // Landmark ids are text keys, while beacon and wifi use integer keys; the trailing
                // code column is the one the version 1 migration adds with ALTER TABLE.
                builder.append("id text primary key not null,");
                builder.append("name text,");
                builder.append("lat real,");
                builder.append("lon real,");
                builder.append("rad integer,");
                builder.append("type text,");

                builder.append("tag text,");
                builder.append("linkurl text,");
                builder.append("descr text,");
                builder.append("textdata text,");
                builder.append("dataurl text,");
                builder.append("lastuddt integer,");
                builder.append("timestamp integer,");
                builder.append("code text");

                builder.append(")");
                dbObj.execSQL(builder.toString());

                builder = new StringBuilder();
                builder.append("create table ");
                builder.append("beacon");
                builder.append(" (");
                // In SQLite an "integer primary key" column aliases the rowid, so beacon and wifi
                // ids are the row ids.
                builder.append("id integer primary key not null,");
                builder.append("name text,");
                builder.append("tag text,");
                builder.append("lpos1 real,");
                builder.append("lpos2 real,");
                builder.append("lpos3 real,");
                builder.append("ltag text,");
                builder.append("uuid text,");
                builder.append("majv integer,");
                builder.append("minv integer,");
                builder.append("lmid text,");
                builder.append("timestamp integer");
                builder.append(")");
                dbObj.execSQL(builder.toString());

                builder = new StringBuilder();
                builder.append("create table ");
                builder.append("wifi");
                builder.append(" (");
                // This definition must match the wifi table created in onUpgrade, or fresh
                // installs and upgraded installs end up with different schemas.
                builder.append("id integer primary key not null,");
                builder.append("name text,");
                builder.append("tag text,");
                builder.append("lpos1 real,");
                builder.append("lpos2 real,");
                builder.append("lpos3 real,");
                builder.append("ltag text,");
                builder.append("ssid text,");
                builder.append("bssid text,");
                builder.append("lmid text,");
                builder.append("timestamp integer");
                builder.append(")");
                dbObj.execSQL(builder.toString());

                builder = new StringBuilder();
                builder.append("create table ");
                builder.append("content");
                builder.append(" (");
                // content holds one row per published message, keyed by pubmessageid; the
                // landmarks linked to each message live in content_lm.
                builder.append("pubmessageid text primary key not null,");
                builder.append("pubtiming integer,");
                builder.append("reuselimit integer,");
                builder.append("tag text,");
                builder.append("isallowrepeat integer,");
                builder.append("lastuddt integer,");
                builder.append("content_type integer,");
                builder.append("content_subject text,");
                builder.append("content_body text,");
                builder.append("content_fileurltype integer,");
                builder.append("content_fileurl text,");
                builder.append("data_text text,");
                builder.append("popup_subject text,");
                builder.append("popup_body text,");
                builder.append("popup_url text,");
                builder.append("tstart integer,");
                builder.append("tend integer,");
                builder.append("vstart integer,");
                builder.append("vend integer,");
                builder.append("vday integer,");
                builder.append("useCount integer,");
                builder.append("disable integer,");
                builder.append("tmpDisableDate integer,");
                builder.append("opportunityLandmarkId text,");
                builder.append("opportunityBeaconId integer,");
                builder.append("processId integer");
                builder.append(")");
                dbObj.execSQL(builder.toString());

                builder = new StringBuilder();
                builder.append("create table ");
                builder.append("content_lm");
                builder.append(" (");
                builder.append("pubmessageid text not null,");
                builder.append("landmarkid text not null,");
                // The composite key lets a message link to many landmarks, but each message and
                // landmark pair is stored at most once; a duplicate insert violates the key.
                builder.append("primary key(pubmessageid, landmarkid)");
                builder.append(")");
                dbObj.execSQL(builder.toString());

                dbObj.setTransactionSuccessful();
            } finally {
                // Commits when marked successful above, otherwise rolls back; the finally block
                // makes sure the transaction is always closed.
                dbObj.endTransaction();
            }
        }

        @Override
        public void onUpgrade(final SQLiteDatabase db, final int oldVersion,
                final int newVersion) {
            final SQLiteDatabase dbObj = db;
            // Matches only an upgrade from exactly 1 to exactly 3; such an upgrade also enters the
            // next block, so it adds the code column, resets the landmark last-update time, and
            // then creates wifi.
            if (oldVersion == 1 && newVersion == 3) {
                // Existing landmark rows get null in the new column; resetting the last-update
                // string to the epoch pairs with that.
                dbObj.execSQL("ALTER TABLE landmark add code text");
                PrefsController prefsController = NswBaaSManager.getInstanse(mContext).getPrefsController();
                SharedPreferences.Editor editor = prefsController.startEdit();
                prefsController.putString(editor, "pref_landmark_lastupdate", "1970/01/01 00:00:00");
                prefsController.endEdit(editor);
            }
            // From version 2 only the wifi table is created; with any target version other than 3,
            // neither block runs.
            if (oldVersion <= 2 && newVersion == 3) {
                StringBuilder builder = new StringBuilder();
                builder.append("create table ");
                builder.append("wifi");
                builder.append(" (");
                builder.append("id integer primary key not null,");
                builder.append("name text,");
                builder.append("tag text,");
                builder.append("lpos1 real,");
                builder.append("lpos2 real,");
                builder.append("lpos3 real,");
                builder.append("ltag text,");
                builder.append("ssid text,");
                builder.append("bssid text,");
                builder.append("lmid text,");
                builder.append("timestamp integer");
                builder.append(")");
                dbObj.execSQL(builder.toString());
            }
        }
    }

    /**
     * デフォルトコンストラクタです.
     *
     * @param context
     *            Helperに渡すコンテキストインスタンス
     */
    PosmobDbBase(final Context context) {
        // The lock makes sure that concurrent first constructions create only one helper; the
        // first caller's context is kept, and later contexts are ignored.
        synchronized (LOCK) {
            if (sHelper == null) {
                sHelper = new DbHelper(context);
            }
        }
    }

    /**
     * Helperインスタンスを返します.
     *
     * @return DbHelperインスタンス
     */
    protected DbHelper helper() {
        // Always the same shared helper; it is non-null once any PosmobDbBase has been
        // constructed.
        return sHelper;
    }

}
