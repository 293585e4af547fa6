/*
 * Binds PointInfo fields to Room's insert statement for the pointInfo table, replacing any row
 * that conflicts.
 */
package jp.co.valvilio.pointpartner.partnersdk.api.points;

import androidx.room.EntityInsertionAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

import jp.co.valvilio.point.data.repository.database.AppDatabase_Impl;

public final class PointInfoInsertionAdapter extends EntityInsertionAdapter<PointInfo> {

  public PointInfoInsertionAdapter(AppDatabase_Impl database) {
    super(database);
  }

  @Override
  public final void bind(SupportSQLiteStatement statement, PointInfo pointInfo) {
    // The bind indexes 1, 2 and 3 follow the placeholder order id, value, timestamp in
    // createQuery.
    statement.bindLong(1, pointInfo.id);
    statement.bindLong(2, pointInfo.getValue());
    statement.bindLong(3, pointInfo.getTimestamp());
  }

  @Override
  public final String createQuery() {
    // nullif(?, 0) turns an id of 0, as set by the defaults constructor, into NULL, so a zero id
    // is never stored as an actual id value; OR REPLACE overwrites a row that conflicts.
    return "INSERT OR REPLACE INTO `pointInfo` (`id`,`value`,`timestamp`) VALUES (nullif(?, 0),?,?)";
  }
}
