/*
 * Stores the device compatibility answer in Room behind suspend methods that pass their work and
 * Continuation to CoroutinesRoom.execute. The constructor prepares two reusable statements on the
 * shared database: an INSERT OR REPLACE of all four columns and a DELETE of the whole table.
 * getCompatibilityInfo maps the row with id 1, or gives null. insertCompatibilityInfo writes a row
 * and returns its row id, and clearCompatibilityInfo empties the table. Both writes run in a
 * transaction that commits only after their statement succeeds.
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

import jp.co.valvilio.point.model.compatibility.CompatibilityInfo;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Room data access for the compatibility table.
 */
public final class CompatibilityDao_Impl implements CompatibilityDao {

    private final RoomDatabase __db;

    /**
     * Binds id, apiStatus, compatibility and message to placeholders 1 to 4, in the order of its
     * column list.
     */
    private final EntityInsertionAdapter<CompatibilityInfo> __insertionAdapterOfCompatibilityInfo;

    /**
     * Compiled DELETE shared across calls; each acquire must be paired with a release.
     */
    private final SharedSQLiteStatement __preparedStmtOfClearCompatibilityInfo;

    public CompatibilityDao_Impl(RoomDatabase database) {
        this.__db = database;
        this.__insertionAdapterOfCompatibilityInfo = new EntityInsertionAdapter<CompatibilityInfo>(database) {
            @Override
            protected String createQuery() {
                // OR REPLACE overwrites the row of an id already stored, so saving id 1 again
                // leaves one row.
                return "INSERT OR REPLACE INTO `compatibilityInfo` (`id`,`apiStatus`,`compatibility`,`message`) VALUES (?,?,?,?)";
            }

            @Override
            protected void bind(SupportSQLiteStatement statement, CompatibilityInfo compatibilityInfo) {
                statement.bindLong(1, compatibilityInfo.getId());
                statement.bindString(2, compatibilityInfo.getApiStatus());
                statement.bindLong(3, compatibilityInfo.getCompatibility());
                statement.bindString(4, compatibilityInfo.getMessage());
            }
        };
        this.__preparedStmtOfClearCompatibilityInfo = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // There is no WHERE clause, so every row is deleted, not only id 1.
                return "DELETE FROM compatibilityInfo";
            }
        };
    }

    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public Object getCompatibilityInfo(Continuation<? super CompatibilityInfo> continuation) {
        // Id 1 is part of the SQL, so no arguments are bound; the pooled query is released in
        // finally.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM compatibilityInfo WHERE id = 1", 0);
        // The read runs outside a transaction and can be aborted through the cancellation signal
        // when the coroutine is cancelled.
        return CoroutinesRoom.execute(this.__db, false, DBUtil.createCancellationSignal(), new Callable<CompatibilityInfo>() {
            @Override
            public CompatibilityInfo call() {
                Cursor cursor = DBUtil.query(CompatibilityDao_Impl.this.__db, query, false, null);
                try {
                    // Columns are found by name, so their order in SELECT * does not matter; a
                    // missing one throws.
                    int columnId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                    int columnApiStatus = CursorUtil.getColumnIndexOrThrow(cursor, "apiStatus");
                    int columnCompatibility = CursorUtil.getColumnIndexOrThrow(cursor, "compatibility");
                    int columnMessage = CursorUtil.getColumnIndexOrThrow(cursor, "message");
                    // Only the first row is read; an empty or cleared table gives null.
                    if (cursor.moveToFirst()) {
                        return new CompatibilityInfo(cursor.getInt(columnId), cursor.getString(columnApiStatus), cursor.getInt(columnCompatibility), cursor.getString(columnMessage));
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
    public Object insertCompatibilityInfo(final CompatibilityInfo compatibilityInfo, Continuation<? super Long> continuation) {
        return CoroutinesRoom.execute(this.__db, true, new Callable<Long>() {
            @Override
            public Long call() {
                CompatibilityDao_Impl.this.__db.beginTransaction();
                try {
                    long id = CompatibilityDao_Impl.this.__insertionAdapterOfCompatibilityInfo.insertAndReturnId(compatibilityInfo);
                    // Without this mark, endTransaction rolls the insert back.
                    CompatibilityDao_Impl.this.__db.setTransactionSuccessful();
                    return id;
                } finally {
                    CompatibilityDao_Impl.this.__db.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public Object clearCompatibilityInfo(Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                // The statement is acquired before the transaction and released in finally after
                // it ends, so it returns to the pool even when the delete throws.
                SupportSQLiteStatement statement = CompatibilityDao_Impl.this.__preparedStmtOfClearCompatibilityInfo.acquire();
                CompatibilityDao_Impl.this.__db.beginTransaction();
                try {
                    // The count of deleted rows it returns is not used.
                    statement.executeUpdateDelete();
                    CompatibilityDao_Impl.this.__db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    CompatibilityDao_Impl.this.__db.endTransaction();
                    CompatibilityDao_Impl.this.__preparedStmtOfClearCompatibilityInfo.release(statement);
                }
            }
        }, continuation);
    }
}
