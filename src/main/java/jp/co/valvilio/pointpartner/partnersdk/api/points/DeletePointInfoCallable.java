/*
 * Runs the DAO's prepared delete statement inside a database transaction, as a Callable that
 * returns Kotlin Unit so it can be run by coroutine-based Room helpers.
 */
package jp.co.valvilio.pointpartner.partnersdk.api.points;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.Callable;

import jp.co.valvilio.point.data.repository.database.AppDatabase_Impl;

import kotlin.Unit;

public final class DeletePointInfoCallable implements Callable<Unit> {

    /*
     * Dependencies (the other classes this requires)
     */

    public final PointInfoDao dao;

    /*
     * Initialization
     */

    public DeletePointInfoCallable(PointInfoDao dao) {
        this.dao = dao;
    }

    /*
     * Query operation
     */

    @Override
    public final Unit call() {
        // The statement comes from the DAO's shared holder; the outer finally hands it back even
        // when the transaction fails, so later calls can acquire it again.
        final SupportSQLiteStatement statement = this.dao.deleteStatement.acquire();

        try {
            final AppDatabase_Impl db = this.dao.db;

            db.beginTransaction();

            try {
                statement.executeUpdateDelete();
                // The transaction is marked successful only after the delete runs; if
                // executeUpdateDelete throws, endTransaction rolls the delete back.
                db.setTransactionSuccessful();

                // Unit.INSTANCE is returned even when no rows matched.
                return Unit.INSTANCE;
            } finally {
                db.endTransaction();
            }
        } finally {
            this.dao.deleteStatement.release(statement);
        }
    }
}
