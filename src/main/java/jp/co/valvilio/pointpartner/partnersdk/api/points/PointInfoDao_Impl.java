/*
 * Concrete point DAO that passes the database to PointInfoDao and also keeps it as a RoomDatabase.
 */
package jp.co.valvilio.pointpartner.partnersdk.api.points;

import androidx.room.RoomDatabase;

import jp.co.valvilio.point.data.repository.database.AppDatabase_Impl;

public final class PointInfoDao_Impl extends PointInfoDao {

    public final RoomDatabase __db;

    public PointInfoDao_Impl(AppDatabase_Impl database) {
        super(database);
        this.__db = database;
    }
}
