/*
 * Holds the point table's database, insertion adapter and delete statement as public fields so
 * that separate callable classes can run them. The constructor builds the adapter and statement
 * once per DAO.
 */
package jp.co.valvilio.pointpartner.partnersdk.api.points;

import androidx.room.EntityInsertionAdapter;
import androidx.room.SharedSQLiteStatement;

import jp.co.valvilio.point.data.repository.database.AppDatabase_Impl;

/**
 * The statements of the point table, run by the Query/Insert/DeletePointInfoCallable classes.
 */
public abstract class PointInfoDao implements PointDao {

    public final AppDatabase_Impl db;

    public final EntityInsertionAdapter<PointInfo> insertAdapter;

    public final SharedSQLiteStatement deleteStatement;

    protected PointInfoDao(AppDatabase_Impl database) {
        this.db = database;
        this.insertAdapter = new PointInfoInsertionAdapter(database);
        // Room reuses this compiled statement across calls. Its query has no WHERE clause, so it
        // empties the whole pointInfo table.
        this.deleteStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM pointInfo";
            }
        };
    }
}
