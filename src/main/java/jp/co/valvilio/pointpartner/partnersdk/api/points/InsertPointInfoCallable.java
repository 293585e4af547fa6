/*
 * Inserts one PointInfo through the DAO's insertion adapter inside a transaction and returns the
 * row id the insert produced.
 */
package jp.co.valvilio.pointpartner.partnersdk.api.points;

import java.util.concurrent.Callable;

import jp.co.valvilio.point.data.repository.database.AppDatabase_Impl;

public final class InsertPointInfoCallable implements Callable<Long> {

    /*
     * Dependencies
     */

    public final PointInfoDao dao;

    public final PointInfo info;

    /*
     * Initialization
     */

    public InsertPointInfoCallable(PointInfoDao dao, PointInfo info) {
        this.dao = dao;
        this.info = info;
    }

    /*
     * Query operation
     */

    @Override
    public final Long call() {
        final AppDatabase_Impl db = this.dao.db;

        db.beginTransaction();

        try {
            // insertAndReturnId gives the new row's id as a long, or -1 if SQLite inserted
            // nothing.
            final long result = this.dao.insertAdapter.insertAndReturnId(this.info);

            // Without this call, endTransaction would roll the insert back even though the id was
            // already obtained.
            db.setTransactionSuccessful();

            return result;
        } finally {
            db.endTransaction();
        }
    }
}
