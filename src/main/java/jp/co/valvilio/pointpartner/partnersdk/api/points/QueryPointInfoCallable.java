/*
 * Runs a prepared Room query inside a transaction and maps the first result row to a PointInfo, or
 * returns null when there are no rows. The cursor and the query object are released when it
 * finishes.
 */
package jp.co.valvilio.pointpartner.partnersdk.api.points;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import java.util.concurrent.Callable;

import jp.co.valvilio.point.data.repository.database.AppDatabase_Impl;

public final class QueryPointInfoCallable implements Callable<PointInfo> {

    /*
     * Dependencies (the other classes this requires)
     */

    public final PointInfoDao dao;

    /**
     * A pooled Room query that is released at the end of call, so each instance is meant to run
     * once.
     */
    public final RoomSQLiteQuery statement;

    /*
     * Initialization
     */

    public QueryPointInfoCallable(PointInfoDao dao, RoomSQLiteQuery query) {
        this.dao = dao;
        this.statement = query;
    }

    /*
     * Query operation
     */

    @Override
    public final PointInfo call() {
        final AppDatabase_Impl db = this.dao.db;

        // The read runs inside a transaction, so it sees one consistent snapshot of the table.
        db.beginTransaction();

        try {
            final Cursor cursor = DBUtil.query(db, this.statement, false, null);

            try {
                // Each lookup throws if the result has no column with that name, so the query must
                // select id, value and timestamp.
                final int cursorId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                final int cursorValue = CursorUtil.getColumnIndexOrThrow(cursor, "value");
                final int cursorTimestamp = CursorUtil.getColumnIndexOrThrow(cursor, "timestamp");

                final PointInfo info;

                // Only the first row is mapped and any further rows are ignored; an empty result
                // yields null.
                if (cursor.moveToFirst()) {
                    info = new PointInfo(
                            cursor.getInt(cursorId),
                            cursor.getInt(cursorValue),
                            cursor.getLong(cursorTimestamp)
                    );
                } else {
                    info = null;
                }

                // The transaction is marked successful even when no row was found, since a
                // read-only query has nothing to roll back.
                db.setTransactionSuccessful();

                return info;
            } finally {
                // The cursor is closed and the query returned to Room's pool even when the mapping
                // throws.
                cursor.close();
                this.statement.release();
            }

        } finally {
            // Ends the transaction after the cursor is closed, so the read stays inside it.
            db.endTransaction();
        }
    }
}
