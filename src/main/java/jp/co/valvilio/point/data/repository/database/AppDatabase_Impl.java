/*
 * Defines the Room database for tokens, beginner-limit JSON, barcode info, compatibility info and
 * point info. createOpenHelper hands SQLite a delegate that Room drives: it creates or drops all
 * five tables and records the schema identity hash. On each open the delegate stores the handle,
 * starts invalidation tracking, checks every table against the expected columns and forwards
 * lifecycle events to registered callbacks. DAO accessors build each implementation lazily, once
 * per database instance, and share it across threads. clearAllTables empties all five tables in
 * one transaction, then checkpoints and compacts the file.
 */
package jp.co.valvilio.point.data.repository.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.co.valvilio.pointpartner.partnersdk.api.points.PointDao;
import jp.co.valvilio.pointpartner.partnersdk.api.points.PointInfoDao;
import jp.co.valvilio.pointpartner.partnersdk.api.points.PointInfoDao_Impl;

/**
 * Extends AppDatabase, so the DAO accessors override its abstract methods; mCallbacks and
 * mDatabase used below are inherited from RoomDatabase.
 */
public final class AppDatabase_Impl extends AppDatabase {
    /**
     * Each DAO field starts null and is set at most once by its accessor; volatile lets the
     * accessor's lock-free first read see a fully constructed object.
     */
    private volatile BarcodeDao _barcodeDao;
    private volatile BeginnerLimitDao _beginnerLimitDao;
    private volatile CompatibilityDao _compatibilityDao;
    private volatile PointInfoDao _pointDao;
    private volatile TokenServiceDao _tokenServiceDao;

    @Override // androidx.room.RoomDatabase
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The delegate's argument is the schema version, 1; RoomOpenHelper compares it with the
        // version stored in the file to choose between creating tables and migrating.
        RoomOpenHelper openHelperCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override // androidx.room.RoomOpenHelper.Delegate
            public void createAllTables(SupportSQLiteDatabase db) {
                // id has no AUTOINCREMENT, so as an INTEGER PRIMARY KEY it aliases SQLite's rowid;
                // every other token column accepts null.
                db.execSQL("CREATE TABLE IF NOT EXISTS `tokens` (`id` INTEGER NOT NULL, `accessToken` TEXT, `refreshToken` TEXT, `tokenType` TEXT, `expiresIn` INTEGER, `scope` TEXT, `idToken` TEXT, `timestamp` INTEGER, PRIMARY KEY(`id`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `beginnerLimitInfo` (`json` TEXT, `id` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                // fromCacheData is the only NOT NULL column besides id, so every insert must
                // supply it; the validation below expects exactly this.
                db.execSQL("CREATE TABLE IF NOT EXISTS `barcodeInfo` (`id` INTEGER NOT NULL, `resultStatus` TEXT, `barcodeNumber` TEXT, `issueAt` TEXT, `renewAfter` TEXT, `pointsUsable` INTEGER, `beginnerLimitLevel` TEXT, `fromCacheData` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                // All four compatibility columns are NOT NULL, as are all three pointInfo columns;
                // the other tables allow null in every column but id.
                db.execSQL("CREATE TABLE IF NOT EXISTS `compatibilityInfo` (`id` INTEGER NOT NULL, `apiStatus` TEXT NOT NULL, `compatibility` INTEGER NOT NULL, `message` TEXT NOT NULL, PRIMARY KEY(`id`))");
                // AUTOINCREMENT makes SQLite hand out ever-increasing ids that are never reused
                // after deletes, unlike the plain primary keys of the other tables.
                db.execSQL("CREATE TABLE IF NOT EXISTS `pointInfo` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `value` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL)");
                // Room's bookkeeping table stores the schema identity hash; INSERT OR REPLACE on a
                // fixed id keeps it at one row even if creation runs again.
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'c9a408d85fcd592208dd224c777b6a2e')");
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public void dropAllTables(SupportSQLiteDatabase db) {
                // Called when Room rebuilds the schema destructively; no foreign keys are
                // declared, so the drop order does not matter.
                db.execSQL("DROP TABLE IF EXISTS `tokens`");
                db.execSQL("DROP TABLE IF EXISTS `beginnerLimitInfo`");
                db.execSQL("DROP TABLE IF EXISTS `barcodeInfo`");
                db.execSQL("DROP TABLE IF EXISTS `compatibilityInfo`");
                db.execSQL("DROP TABLE IF EXISTS `pointInfo`");
                // mCallbacks is null when no RoomDatabase.Callback was registered; otherwise each
                // callback hears of the destructive migration after the drops.
                List list = AppDatabase_Impl.this.mCallbacks;
                if (list != null) {
                    Iterator it = list.iterator();
                    while (it.hasNext()) {
                        ((RoomDatabase.Callback) it.next()).onDestructiveMigration(db);
                    }
                }
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public void onCreate(SupportSQLiteDatabase db) {
                // Runs after createAllTables on a new file, so callbacks can seed data into tables
                // that already exist.
                List list = AppDatabase_Impl.this.mCallbacks;
                if (list != null) {
                    Iterator it = list.iterator();
                    while (it.hasNext()) {
                        ((RoomDatabase.Callback) it.next()).onCreate(db);
                    }
                }
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public void onOpen(SupportSQLiteDatabase db) {
                // The handle is stored and invalidation tracking is set up before callbacks run,
                // so a callback that queries or observes tables finds the tracker ready.
                AppDatabase_Impl.this.mDatabase = db;
                AppDatabase_Impl.this.internalInitInvalidationTracker(db);
                List list = AppDatabase_Impl.this.mCallbacks;
                if (list != null) {
                    Iterator it = list.iterator();
                    while (it.hasNext()) {
                        ((RoomDatabase.Callback) it.next()).onOpen(db);
                    }
                }
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public void onPreMigrate(SupportSQLiteDatabase db) {
                // Runs before migrations and removes Room's FTS content-sync triggers so migration
                // steps can alter tables.
                DBUtil.dropFtsSyncTriggers(db);
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public void onPostMigrate(SupportSQLiteDatabase db) {
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                HashMap tokensColumns = new HashMap(8);
                // Column arguments are name, SQL type, not-null flag, primary-key position and
                // default value (null here). For example, id is INTEGER, not null, at key position
                // 1, matching the id column and PRIMARY KEY(id) in the create statement; non-key
                // columns use position 0.
                tokensColumns.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                tokensColumns.put("accessToken", new TableInfo.Column("accessToken", "TEXT", false, 0, null, 1));
                tokensColumns.put("refreshToken", new TableInfo.Column("refreshToken", "TEXT", false, 0, null, 1));
                tokensColumns.put("tokenType", new TableInfo.Column("tokenType", "TEXT", false, 0, null, 1));
                tokensColumns.put("expiresIn", new TableInfo.Column("expiresIn", "INTEGER", false, 0, null, 1));
                tokensColumns.put("scope", new TableInfo.Column("scope", "TEXT", false, 0, null, 1));
                tokensColumns.put("idToken", new TableInfo.Column("idToken", "TEXT", false, 0, null, 1));
                tokensColumns.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", false, 0, null, 1));
                // Empty foreign-key and index sets, so the table is expected to have neither.
                TableInfo tokensTable = new TableInfo("tokens", tokensColumns, new HashSet(0), new HashSet(0));
                TableInfo tokensExisting = TableInfo.read(db, "tokens");
                if (!tokensTable.equals(tokensExisting)) {
                    return new RoomOpenHelper.ValidationResult(false, "tokens(jp.co.valvilio.point.model.auth.TokenData).\n Expected:\n" + tokensTable + "\n Found:\n" + tokensExisting);
                }
                HashMap beginnerLimitColumns = new HashMap(2);
                beginnerLimitColumns.put("json", new TableInfo.Column("json", "TEXT", false, 0, null, 1));
                beginnerLimitColumns.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                TableInfo beginnerLimitTable = new TableInfo("beginnerLimitInfo", beginnerLimitColumns, new HashSet(0), new HashSet(0));
                TableInfo beginnerLimitExisting = TableInfo.read(db, "beginnerLimitInfo");
                if (!beginnerLimitTable.equals(beginnerLimitExisting)) {
                    return new RoomOpenHelper.ValidationResult(false, "beginnerLimitInfo(jp.co.valvilio.point.model.beginnerlimit.BeginnerLimitJson).\n Expected:\n" + beginnerLimitTable + "\n Found:\n" + beginnerLimitExisting);
                }
                HashMap barcodeColumns = new HashMap(8);
                barcodeColumns.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                barcodeColumns.put("resultStatus", new TableInfo.Column("resultStatus", "TEXT", false, 0, null, 1));
                barcodeColumns.put("barcodeNumber", new TableInfo.Column("barcodeNumber", "TEXT", false, 0, null, 1));
                barcodeColumns.put("issueAt", new TableInfo.Column("issueAt", "TEXT", false, 0, null, 1));
                barcodeColumns.put("renewAfter", new TableInfo.Column("renewAfter", "TEXT", false, 0, null, 1));
                barcodeColumns.put("pointsUsable", new TableInfo.Column("pointsUsable", "INTEGER", false, 0, null, 1));
                barcodeColumns.put("beginnerLimitLevel", new TableInfo.Column("beginnerLimitLevel", "TEXT", false, 0, null, 1));
                // The true flag mirrors fromCacheData's NOT NULL; if the create statement and this
                // flag disagreed, every open would fail validation.
                barcodeColumns.put("fromCacheData", new TableInfo.Column("fromCacheData", "INTEGER", true, 0, null, 1));
                TableInfo barcodeTable = new TableInfo("barcodeInfo", barcodeColumns, new HashSet(0), new HashSet(0));
                TableInfo barcodeExisting = TableInfo.read(db, "barcodeInfo");
                if (!barcodeTable.equals(barcodeExisting)) {
                    return new RoomOpenHelper.ValidationResult(false, "barcodeInfo(jp.co.valvilio.point.model.barcode.BarcodeNumberInfo).\n Expected:\n" + barcodeTable + "\n Found:\n" + barcodeExisting);
                }
                HashMap compatibilityColumns = new HashMap(4);
                compatibilityColumns.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                compatibilityColumns.put("apiStatus", new TableInfo.Column("apiStatus", "TEXT", true, 0, null, 1));
                compatibilityColumns.put("compatibility", new TableInfo.Column("compatibility", "INTEGER", true, 0, null, 1));
                compatibilityColumns.put("message", new TableInfo.Column("message", "TEXT", true, 0, null, 1));
                TableInfo compatibilityTable = new TableInfo("compatibilityInfo", compatibilityColumns, new HashSet(0), new HashSet(0));
                TableInfo compatibilityExisting = TableInfo.read(db, "compatibilityInfo");
                if (!compatibilityTable.equals(compatibilityExisting)) {
                    return new RoomOpenHelper.ValidationResult(false, "compatibilityInfo(jp.co.valvilio.point.model.compatibility.CompatibilityInfo).\n Expected:\n" + compatibilityTable + "\n Found:\n" + compatibilityExisting);
                }
                HashMap pointColumns = new HashMap(3);
                // Like the other ids, this one is not null at key position 1; AUTOINCREMENT is not
                // part of this column description.
                pointColumns.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                pointColumns.put("value", new TableInfo.Column("value", "INTEGER", true, 0, null, 1));
                pointColumns.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, 1));
                TableInfo pointTable = new TableInfo("pointInfo", pointColumns, new HashSet(0), new HashSet(0));
                TableInfo pointExisting = TableInfo.read(db, "pointInfo");
                // Success is returned only here, once all five tables have matched; a pointInfo
                // mismatch falls through to the failure below.
                if (pointTable.equals(pointExisting)) {
                    return new RoomOpenHelper.ValidationResult(true, null);
                }
                return new RoomOpenHelper.ValidationResult(false, "pointInfo(jp.co.valvilio.pointpartner.partnersdk.api.points.PointInfo).\n Expected:\n" + pointTable + "\n Found:\n" + pointExisting);
            }
        }, "c9a408d85fcd592208dd224c777b6a2e", "0697531cf14a4b8d2ef4260496d4eb67");
        // The SQLite helper gets the configured context, the file name and the Room callback, so
        // every create, upgrade and open event passes through the delegate above.
        SupportSQLiteOpenHelper.Configuration.Builder builder = SupportSQLiteOpenHelper.Configuration.builder(configuration.context);
        builder.name(configuration.name);
        builder.callback(openHelperCallback);
        return configuration.sqliteOpenHelperFactory.create(builder.build());
    }

    @Override // androidx.room.RoomDatabase
    protected InvalidationTracker createInvalidationTracker() {
        // Lists all five tables so that writes to any of them notify observers; the two empty maps
        // mean no shadow tables and no views. A table left off this list would not refresh queries
        // that observe it.
        return new InvalidationTracker(this, new HashMap(0), new HashMap(0), "tokens", "beginnerLimitInfo", "barcodeInfo", "compatibilityInfo", "pointInfo");
    }

    @Override // androidx.room.RoomDatabase
    public void clearAllTables() {
        // Room throws here on the main thread unless main-thread queries were allowed, since the
        // deletes and the VACUUM below block.
        assertNotMainThread();
        SupportSQLiteDatabase db = getOpenHelper().getWritableDatabase();
        try {
            // beginTransaction sits inside the try so the finally block always ends the
            // transaction; if setTransactionSuccessful is not reached, all five deletes roll back
            // together.
            beginTransaction();
            db.execSQL("DELETE FROM `tokens`");
            db.execSQL("DELETE FROM `beginnerLimitInfo`");
            db.execSQL("DELETE FROM `barcodeInfo`");
            db.execSQL("DELETE FROM `compatibilityInfo`");
            db.execSQL("DELETE FROM `pointInfo`");
            setTransactionSuccessful();
        } finally {
            endTransaction();
            // Forces a full WAL checkpoint so the deletions reach the main database file; the
            // cursor is closed at once because only the side effect matters.
            db.query("PRAGMA wal_checkpoint(FULL)").close();
            // VACUUM cannot run inside a transaction, so it is skipped while the caller is still
            // in an outer one; the file then keeps its freed pages.
            if (!db.inTransaction()) {
                db.execSQL("VACUUM");
            }
        }
    }

    @Override // androidx.room.RoomDatabase
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        // Maps each DAO interface to the converter classes its implementation reports, which Room
        // uses when matching supplied type converters; PointDao needs none.
        HashMap hashMap = new HashMap();
        hashMap.put(TokenServiceDao.class, TokenServiceDao_Impl.getRequiredConverters());
        hashMap.put(BeginnerLimitDao.class, BeginnerLimitDao_Impl.getRequiredConverters());
        hashMap.put(BarcodeDao.class, BarcodeDao_Impl.getRequiredConverters());
        hashMap.put(CompatibilityDao.class, CompatibilityDao_Impl.getRequiredConverters());
        hashMap.put(PointDao.class, Collections.emptyList());
        return hashMap;
    }

    @Override // androidx.room.RoomDatabase
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        // No auto-migration specs are required, and the next method returns no auto-migrations, so
        // Room adds none for this database.
        return new HashSet();
    }

    @Override // androidx.room.RoomDatabase
    public List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
        return new ArrayList();
    }

    @Override // jp.co.valvilio.point.data.repository.database.AppDatabase
    public TokenServiceDao tokenServiceDao() {
        // Double-checked lazy creation: the lock-free read is the fast path, and the null check is
        // repeated inside the lock so two threads racing on first use cannot build two instances.
        // Example: A and B both see null; A builds the DAO under the lock; B then enters, finds it
        // set and returns A's instance.
        if (this._tokenServiceDao != null) {
            return this._tokenServiceDao;
        }
        // Locking on the database object itself shares one monitor with the other DAO accessors,
        // so the first creations of different DAOs also run one at a time.
        synchronized (this) {
            if (this._tokenServiceDao == null) {
                this._tokenServiceDao = new TokenServiceDao_Impl(this);
            }
        }
        return this._tokenServiceDao;
    }

    @Override // jp.co.valvilio.point.data.repository.database.AppDatabase
    public BeginnerLimitDao beginnerLimitDao() {
        // Same double-checked pattern as tokenServiceDao.
        if (this._beginnerLimitDao != null) {
            return this._beginnerLimitDao;
        }
        synchronized (this) {
            if (this._beginnerLimitDao == null) {
                this._beginnerLimitDao = new BeginnerLimitDao_Impl(this);
            }
        }
        return this._beginnerLimitDao;
    }

    @Override // jp.co.valvilio.point.data.repository.database.AppDatabase
    public BarcodeDao barcodeInfoDao() {
        // Same double-checked pattern as tokenServiceDao.
        if (this._barcodeDao != null) {
            return this._barcodeDao;
        }
        synchronized (this) {
            if (this._barcodeDao == null) {
                this._barcodeDao = new BarcodeDao_Impl(this);
            }
        }
        return this._barcodeDao;
    }

    @Override // jp.co.valvilio.point.data.repository.database.AppDatabase
    public CompatibilityDao compatibilityDao() {
        // Same double-checked pattern as tokenServiceDao.
        if (this._compatibilityDao != null) {
            return this._compatibilityDao;
        }
        synchronized (this) {
            if (this._compatibilityDao == null) {
                this._compatibilityDao = new CompatibilityDao_Impl(this);
            }
        }
        return this._compatibilityDao;
    }

    @Override // jp.co.valvilio.point.data.repository.database.AppDatabase
    public PointInfoDao pointInfoDao() {
        // Same double-checked pattern as tokenServiceDao.
        if (this._pointDao != null) {
            return this._pointDao;
        }
        synchronized (this) {
            if (this._pointDao == null) {
                // PointDao is backed by PointInfoDao_Impl, which holds the point table statements.
                this._pointDao = new PointInfoDao_Impl(this);
            }
        }
        return this._pointDao;
    }
}
