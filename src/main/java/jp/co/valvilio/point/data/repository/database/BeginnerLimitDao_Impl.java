/*
 * Stores the beginner-limit JSON in Room through suspend methods that hand their work and
 * Continuation to CoroutinesRoom.execute. The constructor builds one reusable INSERT OR REPLACE
 * adapter on the shared database. insertBeginnerLimitJson runs that adapter in a transaction.
 * getBeginnerLimitJson maps the row with id 1, or gives null when there is none.
 */
package jp.co.valvilio.point.data.repository.database;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import jp.co.valvilio.point.model.beginnerlimit.BeginnerLimitJson;

import kotlin.coroutines.Continuation;

/**
 * Room data access for the beginner-limit table.
 */
public final class BeginnerLimitDao_Impl implements BeginnerLimitDao {

    private final RoomDatabase __db;

    /**
     * Binds json to placeholder 1 and id to placeholder 2, matching the column list of its query.
     */
    private final EntityInsertionAdapter<BeginnerLimitJson> __insertionAdapterOfBeginnerLimitJson;

    public BeginnerLimitDao_Impl(RoomDatabase database) {
        this.__db = database;
        this.__insertionAdapterOfBeginnerLimitJson = new EntityInsertionAdapter<BeginnerLimitJson>(database) {
            @Override
            protected String createQuery() {
                // OR REPLACE overwrites a row whose id is already stored, so saving id 1 again
                // keeps a single row.
                return "INSERT OR REPLACE INTO `beginnerLimitInfo` (`json`,`id`) VALUES (?,?)";
            }

            @Override
            protected void bind(SupportSQLiteStatement statement, BeginnerLimitJson beginnerLimitJson) {
                // A null json is bound as SQL NULL, since bindString does not take null.
                if (beginnerLimitJson.getJson() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, beginnerLimitJson.getJson());
                }
                statement.bindLong(2, beginnerLimitJson.getId());
            }
        };
    }

    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public Object getBeginnerLimitJson(Continuation<? super BeginnerLimitJson> continuation) {
        // Id 1 is written into the SQL, so the query takes no arguments; the pooled query is
        // released in finally.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM beginnerLimitInfo WHERE id = 1", 0);
        // The read runs outside a transaction, and the cancellation signal lets a cancelled
        // coroutine abort the query.
        return CoroutinesRoom.execute(this.__db, false, DBUtil.createCancellationSignal(), new Callable<BeginnerLimitJson>() {
            @Override
            public BeginnerLimitJson call() {
                Cursor cursor = DBUtil.query(BeginnerLimitDao_Impl.this.__db, query, false, null);
                try {
                    int columnJson = CursorUtil.getColumnIndexOrThrow(cursor, "json");
                    int columnId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                    // Only the first row is read; an empty table gives null.
                    if (cursor.moveToFirst()) {
                        return new BeginnerLimitJson(cursor.isNull(columnJson) ? null : cursor.getString(columnJson), cursor.getInt(columnId));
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
    public Object insertBeginnerLimitJson(final BeginnerLimitJson beginnerLimitJson, Continuation<? super Long> continuation) {
        return CoroutinesRoom.execute(this.__db, true, new Callable<Long>() {
            @Override
            public Long call() {
                BeginnerLimitDao_Impl.this.__db.beginTransaction();
                try {
                    long id = BeginnerLimitDao_Impl.this.__insertionAdapterOfBeginnerLimitJson.insertAndReturnId(beginnerLimitJson);
                    // Without this mark, endTransaction rolls the insert back.
                    BeginnerLimitDao_Impl.this.__db.setTransactionSuccessful();
                    return id;
                } finally {
                    // Runs on every path, so an insert that throws is rolled back.
                    BeginnerLimitDao_Impl.this.__db.endTransaction();
                }
            }
        }, continuation);
    }
}
