/*
 * Room data access for the single-table barcodeInfo cache, with three suspend operations: clear,
 * read and insert. A prepared INSERT OR REPLACE adapter binds the eight columns, and a shared
 * DELETE statement is reused for clearing. Each operation is passed to CoroutinesRoom.execute as a
 * Callable: the two writes run in an explicit transaction, and the read maps the first row back to
 * a BarcodeNumberInfo or null.
 */
package jp.co.valvilio.point.data.repository.database;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import jp.co.valvilio.point.model.barcode.BarcodeNumberInfo;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Room data access for the barcode table. The barcode number arrives here already encrypted.
 */
public final class BarcodeDao_Impl implements BarcodeDao {

    /**
     * All statements, queries and transactions below run on this database.
     */
    private final RoomDatabase __db;

    /**
     * INSERT OR REPLACE means a row whose id is already present is replaced, not duplicated.
     */
    private final EntityInsertionAdapter<BarcodeNumberInfo> __insertionAdapterOfBarcodeNumberInfo;

    /**
     * The DELETE is compiled once and borrowed with acquire and release for each clear.
     */
    private final SharedSQLiteStatement __preparedStmtOfClearBarcodeInfo;

    public BarcodeDao_Impl(RoomDatabase database) {
        this.__db = database;
        this.__insertionAdapterOfBarcodeNumberInfo = new EntityInsertionAdapter<BarcodeNumberInfo>(database) {
            @Override
            protected String createQuery() {
                return "INSERT OR REPLACE INTO `barcodeInfo` (`id`,`resultStatus`,`barcodeNumber`,`issueAt`,`renewAfter`,`pointsUsable`,`beginnerLimitLevel`,`fromCacheData`) VALUES (?,?,?,?,?,?,?,?)";
            }

            @Override
            protected void bind(SupportSQLiteStatement statement, BarcodeNumberInfo info) {
                // Bind positions follow the column list of the query: 1 id through 8
                // fromCacheData.
                statement.bindLong(1, info.getId());
                bindNullable(statement, 2, info.getResultStatus());
                bindNullable(statement, 3, info.getBarcodeNumber());
                bindNullable(statement, 4, info.getIssueAt());
                bindNullable(statement, 5, info.getRenewAfter());
                // pointsUsable is a nullable Integer; unboxing a null for bindLong would throw, so
                // null is bound explicitly.
                if (info.getPointsUsable() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindLong(6, info.getPointsUsable());
                }
                bindNullable(statement, 7, info.getBeginnerLimitLevel());
                // The boolean is stored as 1 or 0 and read back as true for any non-zero value.
                statement.bindLong(8, info.getFromCacheData() ? 1 : 0);
            }
        };
        this.__preparedStmtOfClearBarcodeInfo = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM barcodeInfo";
            }
        };
    }

    /**
     * Binds SQL NULL for a null string, since bindString does not take null.
     */
    private static void bindNullable(SupportSQLiteStatement statement, int index, String value) {
        if (value == null) {
            statement.bindNull(index);
        } else {
            statement.bindString(index, value);
        }
    }

    /**
     * All columns are primitives or strings, so no type converters are needed.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public Object clearBarcodeInfo(Continuation<? super Unit> continuation) {
        // The true flag marks a write transaction; the caller suspends until the Callable has
        // finished.
        return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                SupportSQLiteStatement statement = BarcodeDao_Impl.this.__preparedStmtOfClearBarcodeInfo.acquire();
                // The statement is acquired before the transaction starts, and the finally block
                // ends the transaction and releases it even when the delete throws.
                BarcodeDao_Impl.this.__db.beginTransaction();
                try {
                    statement.executeUpdateDelete();
                    // Without this call endTransaction rolls back, so a failed delete leaves the
                    // table as it was.
                    BarcodeDao_Impl.this.__db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    BarcodeDao_Impl.this.__db.endTransaction();
                    BarcodeDao_Impl.this.__preparedStmtOfClearBarcodeInfo.release(statement);
                }
            }
        }, continuation);
    }

    @Override
    public Object getBarcodeInfo(Continuation<? super BarcodeNumberInfo> continuation) {
        // No bind arguments, so 0 is passed; the query object is released in the finally block.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM barcodeInfo", 0);
        // The cancellation signal lets a cancelled coroutine abort the running query.
        return CoroutinesRoom.execute(this.__db, false, DBUtil.createCancellationSignal(), new Callable<BarcodeNumberInfo>() {
            @Override
            public BarcodeNumberInfo call() {
                Cursor cursor = DBUtil.query(BarcodeDao_Impl.this.__db, query, false, null);
                try {
                    // Indices are looked up by name, so a missing column throws instead of reading
                    // the wrong field.
                    int columnId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                    int columnResultStatus = CursorUtil.getColumnIndexOrThrow(cursor, "resultStatus");
                    int columnBarcodeNumber = CursorUtil.getColumnIndexOrThrow(cursor, "barcodeNumber");
                    int columnIssueAt = CursorUtil.getColumnIndexOrThrow(cursor, "issueAt");
                    int columnRenewAfter = CursorUtil.getColumnIndexOrThrow(cursor, "renewAfter");
                    int columnPointsUsable = CursorUtil.getColumnIndexOrThrow(cursor, "pointsUsable");
                    int columnBeginnerLimitLevel = CursorUtil.getColumnIndexOrThrow(cursor, "beginnerLimitLevel");
                    int columnFromCacheData = CursorUtil.getColumnIndexOrThrow(cursor, "fromCacheData");
                    // Only the first row is mapped; an empty table returns null.
                    if (cursor.moveToFirst()) {
                        return new BarcodeNumberInfo(cursor.getInt(columnId),
                                cursor.isNull(columnResultStatus) ? null : cursor.getString(columnResultStatus),
                                cursor.isNull(columnBarcodeNumber) ? null : cursor.getString(columnBarcodeNumber),
                                cursor.isNull(columnIssueAt) ? null : cursor.getString(columnIssueAt),
                                cursor.isNull(columnRenewAfter) ? null : cursor.getString(columnRenewAfter),
                                cursor.isNull(columnPointsUsable) ? null : Integer.valueOf(cursor.getInt(columnPointsUsable)),
                                cursor.isNull(columnBeginnerLimitLevel) ? null : cursor.getString(columnBeginnerLimitLevel),
                                cursor.getInt(columnFromCacheData) != 0);
                    }
                    return null;
                } finally {
                    cursor.close();
                    query.release();
                }
            }
        }, continuation);
    }

    @Override
    public Object insertBarcodeInfo(final BarcodeNumberInfo barcodeNumberInfo, Continuation<? super Long> continuation) {
        return CoroutinesRoom.execute(this.__db, true, new Callable<Long>() {
            @Override
            public Long call() {
                BarcodeDao_Impl.this.__db.beginTransaction();
                try {
                    // Returns the row ID of the inserted or replacing row.
                    long id = BarcodeDao_Impl.this.__insertionAdapterOfBarcodeNumberInfo.insertAndReturnId(barcodeNumberInfo);
                    BarcodeDao_Impl.this.__db.setTransactionSuccessful();
                    return id;
                } finally {
                    // If the insert threw, setTransactionSuccessful was skipped and the
                    // transaction rolls back here.
                    BarcodeDao_Impl.this.__db.endTransaction();
                }
            }
        }, continuation);
    }
}
