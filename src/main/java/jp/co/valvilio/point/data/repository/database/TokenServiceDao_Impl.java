/*
 * Stores and reads a TokenData row in the Room table tokens, following the pattern of a
 * Room-generated DAO. The constructor builds two reusable objects on the shared RoomDatabase: an
 * insertion adapter whose INSERT OR REPLACE overwrites a conflicting row, and a shared DELETE
 * statement that empties the table. getToken and deleteToken run on the calling thread, and each
 * first asserts it is not inside a suspending transaction. insertTokenData runs its insert through
 * CoroutinesRoom.execute as a suspend call. Every write and read happens inside a transaction that
 * commits only after setTransactionSuccessful.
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

import jp.co.valvilio.point.model.auth.TokenData;

import kotlin.coroutines.Continuation;

public final class TokenServiceDao_Impl implements TokenServiceDao {

    /**
     * Database that every statement, query and transaction in this class runs against.
     */
    private final RoomDatabase __db;

    /**
     * Built once in the constructor and reused for each insert, so the SQL is compiled only once.
     */
    private final EntityInsertionAdapter<TokenData> __insertionAdapterOfTokenData;

    /**
     * Shared compiled statement that each caller must acquire and then release after use.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteToken;

    public TokenServiceDao_Impl(RoomDatabase database) {
        this.__db = database;
        this.__insertionAdapterOfTokenData = new EntityInsertionAdapter<TokenData>(database) {
            @Override
            protected String createQuery() {
                // On a unique-key conflict SQLite deletes the old row and inserts the new one, so
                // saving twice with the same id leaves one row.
                return "INSERT OR REPLACE INTO `tokens` (`id`,`accessToken`,`refreshToken`,`tokenType`,`expiresIn`,`scope`,`idToken`,`timestamp`) VALUES (?,?,?,?,?,?,?,?)";
            }

            @Override
            protected void bind(SupportSQLiteStatement statement, TokenData tokenData) {
                // Placeholder indexes 1 to 8 must follow the column order in the INSERT above. id
                // is bound as a non-null long, and every other column binds NULL when its getter
                // returns null.
                statement.bindLong(1, tokenData.getId());
                if (tokenData.getAccessToken() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, tokenData.getAccessToken());
                }
                if (tokenData.getRefreshToken() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, tokenData.getRefreshToken());
                }
                if (tokenData.getTokenType() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, tokenData.getTokenType());
                }
                if (tokenData.getExpiresIn() == null) {
                    statement.bindNull(5);
                } else {
                    // expiresIn is narrowed with intValue and then bound as a long, and getToken
                    // reads it back with getInt.
                    statement.bindLong(5, tokenData.getExpiresIn().intValue());
                }
                if (tokenData.getScope() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, tokenData.getScope());
                }
                if (tokenData.getIdToken() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, tokenData.getIdToken());
                }
                if (tokenData.getTimestamp() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindLong(8, tokenData.getTimestamp());
                }
            }
        };
        this.__preparedStmtOfDeleteToken = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM tokens";
            }
        };
    }

    /**
     * Empty list, because every column maps straight to an SQL integer or text without a type
     * converter.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public void deleteToken() {
        this.__db.assertNotSuspendingTransaction();
        // The statement is acquired before the transaction starts, so the outer finally releases
        // it even if beginTransaction or the delete throws.
        SupportSQLiteStatement acquire = this.__preparedStmtOfDeleteToken.acquire();
        try {
            this.__db.beginTransaction();
            try {
                // No WHERE clause, so every stored row is removed.
                acquire.executeUpdateDelete();
                // Without this mark, endTransaction would roll the delete back.
                this.__db.setTransactionSuccessful();
            } finally {
                this.__db.endTransaction();
            }
        } finally {
            this.__preparedStmtOfDeleteToken.release(acquire);
        }
    }

    @Override
    public TokenData getToken() {
        TokenData tokenData;
        // The query has no placeholders, so zero bind arguments are reserved.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM tokens", 0);
        this.__db.assertNotSuspendingTransaction();
        // The read runs inside a transaction that the finally block ends. It commits only when the
        // read succeeds.
        this.__db.beginTransaction();
        try {
            Cursor cursor = DBUtil.query(this.__db, query, false, null);
            try {
                // Columns are looked up by name, and a missing column throws instead of reading
                // the wrong index.
                int columnId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                int columnAccessToken = CursorUtil.getColumnIndexOrThrow(cursor, "accessToken");
                int columnRefreshToken = CursorUtil.getColumnIndexOrThrow(cursor, "refreshToken");
                int columnTokenType = CursorUtil.getColumnIndexOrThrow(cursor, "tokenType");
                int columnExpiresIn = CursorUtil.getColumnIndexOrThrow(cursor, "expiresIn");
                int columnScope = CursorUtil.getColumnIndexOrThrow(cursor, "scope");
                int columnIdToken = CursorUtil.getColumnIndexOrThrow(cursor, "idToken");
                int columnTimestamp = CursorUtil.getColumnIndexOrThrow(cursor, "timestamp");
                // Only the first row is read, and any extra rows are ignored. An empty table
                // returns null.
                if (cursor.moveToFirst()) {
                    // Each nullable column is checked with isNull first because getInt and getLong
                    // return 0 for NULL. For example, a NULL expiresIn becomes null rather than 0.
                    tokenData = new TokenData(cursor.getInt(columnId), cursor.isNull(columnAccessToken) ? null : cursor.getString(columnAccessToken), cursor.isNull(columnRefreshToken) ? null : cursor.getString(columnRefreshToken), cursor.isNull(columnTokenType) ? null : cursor.getString(columnTokenType), cursor.isNull(columnExpiresIn) ? null : Integer.valueOf(cursor.getInt(columnExpiresIn)), cursor.isNull(columnScope) ? null : cursor.getString(columnScope), cursor.isNull(columnIdToken) ? null : cursor.getString(columnIdToken), cursor.isNull(columnTimestamp) ? null : Long.valueOf(cursor.getLong(columnTimestamp)));
                } else {
                    tokenData = null;
                }
                this.__db.setTransactionSuccessful();
                // The success path closes the cursor and releases the query before returning. The
                // catch does the same and rethrows, so neither leaks.
                cursor.close();
                query.release();
                return tokenData;
            } catch (Throwable throwable) {
                cursor.close();
                query.release();
                throw throwable;
            }
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public Object insertTokenData(final TokenData tokenData, Continuation<? super Long> continuation) {
        // The true argument runs the Callable inside a transaction context on Room's executor. The
        // method returns either the suspension marker or the Long result.
        return CoroutinesRoom.execute(this.__db, true, new Callable<Long>() {
            @Override
            public Long call() throws Exception {
                TokenServiceDao_Impl.this.__db.beginTransaction();
                try {
                    // Returns the SQLite rowid of the inserted row, which is also the new row's
                    // rowid when REPLACE overwrote an old one.
                    long insertAndReturnId = TokenServiceDao_Impl.this.__insertionAdapterOfTokenData.insertAndReturnId(tokenData);
                    TokenServiceDao_Impl.this.__db.setTransactionSuccessful();
                    return Long.valueOf(insertAndReturnId);
                } finally {
                    TokenServiceDao_Impl.this.__db.endTransaction();
                }
            }
        }, continuation);
    }
}
