/*
 * Stores and queries a local SQLite cache of content items, their landmark links (content_lm),
 * landmarks, beacons and Wi-Fi entries. Each method that opens a database first takes the
 * class-wide LOCK, gets the database from helper(), runs its statements and closes the database in
 * a finally block. Content reads build their filter with getContensCreateWhere, turn each row into
 * a Content with getModelContent, and then fill that item's landmark list from content_lm. Most
 * write methods catch and discard exceptions. updateContent and bulkInsertLandmarks wrap their
 * statements in one transaction, so a failure leaves none of that call's rows written.
 */
package jp.co.pelvedex.baassdk;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

final class PosmobDbDao extends PosmobDbBase {
    /**
     * The log tag is built from ContentController's simple name, not from this class's name.
     */
    private static final String TAG = ContentController.class.getSimpleName();
    /**
     * This lock is static, so every instance of this class serializes its database work on one
     * monitor. updateContent holds it while calling existContent, which relies on Java monitors
     * being re-entrant.
     */
    private static final Object LOCK = new Object();

    PosmobDbDao(Context context) {
        super(context);
    }
    /**
     * Returns every content row that passes the filter's WHERE clause, each with its linked
     * landmarks attached. The result is an empty list when nothing matches, and rawQuery errors
     * propagate because there is no catch.
     */
    private List<Content> getContentsNormal(GetContentsFilter getContentsFilter) {
        synchronized (LOCK) {
            SQLiteDatabase database = helper().getReadableDatabase();
            List<Content> contentList = new ArrayList<>();
            Cursor cursor = null;
            try {
                StringBuilder query = new StringBuilder();
                query.append("select * from content ");

                List<String> args = new ArrayList<>();
                // Appends the WHERE clause and adds arguments in the same order as its ?
                // placeholders, so the array passed to rawQuery lines up with them.
                getContensCreateWhere(getContentsFilter, query, args);
                cursor = database.rawQuery(query.toString(),
                        args.toArray(new String[0]));

                // On an empty result, moveToFirst leaves the cursor after the last row, so the
                // loop never runs and the list stays empty.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    Content content = getModelContent(cursor);

                    // getModelContent creates relLandmark only for items that have a main part.
                    // Items without one skip the link query and keep a null list.
                    if (content.relLandmark != null) {
                        // The left join keeps a link whose landmark is missing from the landmark
                        // table. Its name comes back null and is replaced by an empty string, so
                        // the caller still sees the linked id.
                        Cursor relCursor = database.rawQuery("select clm.landmarkid,lm.name from content_lm clm left join landmark lm on clm.landmarkid=lm.id where clm.pubmessageid=?",
                                new String[]{content.id});
                        try {
                            relCursor.moveToFirst();
                            while (!relCursor.isAfterLast()) {
                                Content.RelLandmark relLandmark = new Content.RelLandmark();
                                relLandmark.id = relCursor.getString(0);
                                relLandmark.name = "";
                                if (!relCursor.isNull(1)) {
                                    relLandmark.name = relCursor.getString(1);
                                }
                                content.relLandmark.add(relLandmark);
                                relCursor.moveToNext();
                            }
                        } finally {
                            if (relCursor != null) {
                                relCursor.close();
                            }
                        }
                    }
                    contentList.add(content);

                    cursor.moveToNext();
                }
            } finally {
                // The database is closed on both the normal and the exception path.
                database.close();
                if (cursor != null) {
                    cursor.close();
                }
            }
            return contentList;
        }
    }

    /**
     * Works like getContentsNormal but keeps only items linked through content_lm to the filter's
     * landmark id or to the literal id 'NBL.ALL'. For example, landmark id L1 returns items linked
     * to L1 as well as items linked to 'NBL.ALL'.
     */
    private List<Content> getContentsLandmark(GetContentsFilter getContentsFilter) {
        synchronized (LOCK) {
            SQLiteDatabase database = helper().getReadableDatabase();
            List<Content> contentList = new ArrayList<>();
            Cursor cursor = null;
            try {
                StringBuilder query = new StringBuilder();
                query.append("select * from content ");

                List<String> args = new ArrayList<>();
                getContensCreateWhere(getContentsFilter, query, args);
                // This clause is appended after getContensCreateWhere, so its placeholder comes
                // last. Its argument must therefore be added after all the filter arguments, as
                // the next line does.
                query.append(" and pubmessageid in(select pubmessageid from content_lm where landmarkid=? or landmarkid='NBL.ALL')");
                args.add(getContentsFilter.getRelLandmarkId());

                cursor = database.rawQuery(query.toString(),
                        args.toArray(new String[0]));

                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    Content content = getModelContent(cursor);

                    if (content.relLandmark != null) {
                        // The subselect narrows landmark to name and id. The row shape is the same
                        // as in getContentsNormal: the link id in column 0 and a possibly null
                        // name in column 1.
                        Cursor relCursor = database.rawQuery("select clm.landmarkid,lm.name from content_lm clm left join (select name,id from landmark) as lm on clm.landmarkid=lm.id where clm.pubmessageid=?",
                                new String[]{content.id});
                        try {

                            relCursor.moveToFirst();
                            while (!relCursor.isAfterLast()) {
                                Content.RelLandmark relLandmark = new Content.RelLandmark();
                                relLandmark.id = relCursor.getString(0);
                                relLandmark.name = "";
                                if (!relCursor.isNull(1)) {
                                    relLandmark.name = relCursor.getString(1);
                                }
                                content.relLandmark.add(relLandmark);
                                relCursor.moveToNext();
                            }
                        } finally {
                            if (relCursor != null) {
                                relCursor.close();
                            }
                        }
                    }
                    contentList.add(content);

                    cursor.moveToNext();
                }
            } finally {
                database.close();
                if (cursor != null) {
                    cursor.close();
                }
            }
            return contentList;
        }
    }

    /**
     * Builds the WHERE clause shared by the content queries. It always starts with ' where', so
     * callers can append further ' and' terms, and it adds one argument to args for each
     * placeholder it writes.
     */
    private void getContensCreateWhere(GetContentsFilter getContentsFilter, StringBuilder query, List<String> args) {
        // The current time is taken once per call, in epoch milliseconds like the stored time
        // columns, so every time placeholder in one query compares against the same instant.
        String curTime = String.valueOf(new Date().getTime());
        // With disableOn set, rows whose disable is 0, 1 or null pass; otherwise only 0 or null
        // pass. Any other stored value is excluded in both cases.
        if (getContentsFilter.isDisableOn()) {
            query.append(" where coalesce(disable,0) in(0,1) ");
        } else {
            query.append(" where coalesce(disable,0)=0 ");
        }
        // An empty content id means no id filter. The getter's value is compared with equals, so
        // it is expected to return a non-null string.
        if (!getContentsFilter.getContentId().equals("")) {
            query.append(" and pubmessageid=? ");
            args.add(getContentsFilter.getContentId());
        }
        // Unless overLimitOn is set, an item passes only while its use count is below reuselimit,
        // with a null count read as 0 and a reuselimit of -1 meaning no limit. For example,
        // reuselimit 3 with useCount 3 is dropped, while useCount null with reuselimit 1 passes.
        if (!getContentsFilter.isOverLimitOn()) {
            query.append(" and (reuselimit>coalesce(useCount,0) or reuselimit=-1) ");
        }
        // This is a substring match: the tag is wrapped in % wildcards, so 'ab' matches a stored
        // 'xaby'. A % or _ inside the given tag also acts as a wildcard.
        if (!getContentsFilter.getTag().equals("")) {
            query.append(" and tag like '%' || ? || '%' ");
            args.add(getContentsFilter.getTag());
        }
        // Unless tmpDisableOn is set, an item is hidden while its tmpDisableDate is still ahead of
        // curTime. A null or past tmpDisableDate passes.
        if (!getContentsFilter.isTmpDisableOn()) {
            query.append(" and (tmpDisableDate is null or tmpDisableDate<? )");
            args.add(curTime);
        }

        // A custom type other than -1 is matched exactly and written straight into the SQL text
        // with no placeholder. Otherwise the contentType bitmask chooses the allowed types.
        if (getContentsFilter.getCustomContentType() != -1) {
            query.append(" and content_type=" + String.valueOf(getContentsFilter.getCustomContentType()));
        } else {
            // The bits map to stored types as follows: 1 to 1, 2 to 2 and 4 to 3. For example,
            // mask 5 appends '1,' and '3,', and deleteCharAt strips the trailing comma to give
            // 'content_type in(1,3) '. The trim expects at least one bit to be set.
            query.append(" and content_type in(");
            if ((getContentsFilter.getContentType() & 1) != 0) {
                query.append("1,");
            }
            if ((getContentsFilter.getContentType() & 2) != 0) {
                query.append("2,");
            }
            if ((getContentsFilter.getContentType() & 4) != 0) {
                query.append("3,");
            }
            query.deleteCharAt(query.length() - 1);
            query.append(") ");
        }
        {
            // Pubtiming uses the same bitmask scheme, with bit 1 selecting 0, bit 2 selecting 2
            // and bit 4 selecting 3. For example, mask 3 yields 'pubtiming in(0,2) '.
            query.append(" and pubtiming in(");
            if ((getContentsFilter.getPubtiming() & 1) != 0) {
                query.append("0,");
            }
            if ((getContentsFilter.getPubtiming() & 2) != 0) {
                query.append("2,");
            }
            if ((getContentsFilter.getPubtiming() & 4) != 0) {
                query.append("3,");
            }
            query.deleteCharAt(query.length() - 1);
            query.append(") ");
        }
        // The chosen validity terms are OR-ed inside one parenthesised group. Bit 2 means not yet
        // started, bit 1 means now within vstart..vend inclusive, and bit 4 means already ended.
        // Their arguments are added in the same order as the placeholders appear.
        query.append(" and (");
        if ((getContentsFilter.getValidterm() & 2) != 0) {
            query.append(" vstart>? or");
            args.add(curTime);
        }
        if ((getContentsFilter.getValidterm() & 1) != 0) {
            query.append(" (vstart<=? and vend>=?) or");
            args.add(curTime);
            args.add(curTime);
        }
        if ((getContentsFilter.getValidterm() & 4) != 0) {
            query.append(" vend<? or");
            args.add(curTime);
        }
        // Removes the 'or' left after the last chosen term. For example, mask 3 produces ' and (
        // vstart>? or (vstart<=? and vend>=?) )', with curTime bound three times.
        query.delete(query.length() - 2, query.length());
        query.append(")");
    }

    /**
     * Maps one content row to a Content by column position, so it depends on the column order that
     * select * returns from the content table. A null column leaves the matching field at its
     * default. An exception while reading is caught, and the partly filled object is returned.
     */
    private Content getModelContent(Cursor cursor) {
        Content content = new Content();
        // The id is read before the try, so a failure here propagates instead of being swallowed.
        content.id = cursor.getString(0);

        try {
            if (!cursor.isNull(1)) {
                content.pubTiming = cursor.getInt(1);
            }
            if (!cursor.isNull(2)) {
                content.useLimit = cursor.getInt(2);
            }
            if (!cursor.isNull(3)) {
                content.tag = cursor.getString(3);
            }
            if (!cursor.isNull(4)) {
                content.reuseContent = cursor.getInt(4);
            }
            if (!cursor.isNull(5)) {
                // Dates are stored as epoch milliseconds and rebuilt with new Date(long).
                content.lastUpdDate = new Date(cursor.getLong(5));
            }
            // The main part is built only when its type column is set. Rows cleared by
            // deleteContentKeepId have a null type, so they get no main part.
            if (!cursor.isNull(6)) {
                content.main = new Content.Main();
                content.main.type = cursor.getInt(6);
                if (!cursor.isNull(7)) {
                    content.main.subject = cursor.getString(7);
                }
                if (!cursor.isNull(8)) {
                    content.main.body = cursor.getString(8);
                }
                if (!cursor.isNull(9)) {
                    content.main.fileUrlType = cursor.getString(9);
                }
                if (!cursor.isNull(10)) {
                    content.main.fileUrl = cursor.getString(10);
                }
            }
            if (!cursor.isNull(11)) {
                content.data = new Content.Data();
                content.data.textData = cursor.getString(11);
            }
            // A popup object exists when any one of its three columns is set; its other fields
            // stay null.
            if (!cursor.isNull(12) || !cursor.isNull(13) || !cursor.isNull(14)) {
                content.popup = new Content.Popup();
                if (!cursor.isNull(12)) {
                    content.popup.subject = cursor.getString(12);
                }
                if (!cursor.isNull(13)) {
                    content.popup.body = cursor.getString(13);
                }
                if (!cursor.isNull(14)) {
                    content.popup.url = cursor.getString(14);
                }
            }
            // The term object is created only when column 16 is non-null. When column 16 is null,
            // columns 15 and 17 to 19 are not read, even if they hold values.
            if (!cursor.isNull(16)) {
                content.term = new Content.Term();
                if (!cursor.isNull(15)) {
                    content.term.termStart = new Date(cursor.getLong(15));
                }
                if (!cursor.isNull(16)) {
                    content.term.termEnd = new Date(cursor.getLong(16));
                }
                if (!cursor.isNull(17)) {
                    content.term.validStart = new Date(cursor.getLong(17));
                }
                if (!cursor.isNull(18)) {
                    content.term.validEnd = new Date(cursor.getLong(18));
                }
                if (!cursor.isNull(19)) {
                    content.term.validDays = cursor.getInt(19);
                }
            }
            if (!cursor.isNull(20)) {
                content.useCount = cursor.getInt(20);
            }
            if (!cursor.isNull(21)) {
                // Any stored value other than 1 reads as false.
                content.disable = cursor.getInt(21) == 1;
            }
            if (!cursor.isNull(22)) {
                content.tmpDisableDate = new Date(cursor.getLong(22));
            }
            if (!cursor.isNull(23)) {
                content.opportunityLandmarkId = cursor.getString(23);
            }
            if (!cursor.isNull(24)) {
                content.opportunityBeaconId = cursor.getInt(24);
            }
            // An empty relLandmark list is created only for items with a main part. Callers test
            // this list for null to decide whether to load content_lm links.
            if (content.main != null) {
                content.relLandmark = new ArrayList<>();
            }
        } catch (Exception e) {
        }
        return content;
    }

    /**
     * Writes one beacon with replace, so any row that conflicts on a unique key is removed and the
     * new row is inserted with the current time as its timestamp. Errors are swallowed.
     */
    void insertBeacon(Beacon beacon) {
        synchronized (LOCK) {
            SQLiteDatabase database = helper().getWritableDatabase();
            // updateBeacons later prunes rows by this timestamp, so a beacon written here is
            // deleted by the next updateBeacons pass unless that pass's list contains it.
            long time = new Date().getTime();
            try {
                database.execSQL("replace into beacon (id,name,tag,lpos1,lpos2,lpos3,ltag,uuid,majv,minv,lmid,timestamp) " +
                                "values (?,?,?,?,?,?,?,?,?,?,?,?)",
                        new Object[]{
                                beacon.id,
                                beacon.name,
                                beacon.tag,
                                beacon.lpos1,
                                beacon.lpos2,
                                beacon.lpos3,
                                beacon.ltag,
                                beacon.uuid,
                                beacon.majv,
                                beacon.minv,
                                beacon.lmid,
                                time
                        });
            } catch (Exception e) {
            } finally {
                database.close();
            }
        }
    }

    /**
     * This is the Wi-Fi counterpart of insertBeacon: a replace with the current time as timestamp,
     * which updateWifi later uses for pruning.
     */
    void insertWifi(WiFi wiFi) {
        synchronized (LOCK) {
            SQLiteDatabase database = helper().getWritableDatabase();
            long time = new Date().getTime();
            try {
                database.execSQL("replace into wifi (id,name,tag,lpos1,lpos2,lpos3,ltag,ssid,bssid,lmid,timestamp) " +
                                "values (?,?,?,?,?,?,?,?,?,?,?)",
                        new Object[]{
                                wiFi.id,
                                wiFi.name,
                                wiFi.tag,
                                wiFi.lpos1,
                                wiFi.lpos2,
                                wiFi.lpos3,
                                wiFi.ltag,
                                wiFi.ssid,
                                wiFi.bssid,
                                wiFi.lmid,
                                time
                        });
            } catch (Exception e) {
            } finally {
                database.close();
            }
        }
    }

    /**
     * Deletes by id only; the argument's other fields are ignored, and an unknown id deletes
     * nothing.
     */
    void deleteWifi(WiFi wiFi) {
        synchronized (LOCK) {
            SQLiteDatabase database = helper().getWritableDatabase();
            try {
                database.execSQL("delete from wifi where id = ?",
                        new Object[]{
                                wiFi.id
                        });
            } catch (Exception e) {
            } finally {
                database.close();
            }
        }
    }

    /**
     * Inserts or replaces all landmarks with one compiled statement that is rebound for each row,
     * and every row shares the timestamp taken before the loop.
     */
    void bulkInsertLandmarks(List<Landmark> landmarkList) {
        synchronized (LOCK) {
            SQLiteDatabase database = helper().getWritableDatabase();
            long time = new Date().getTime();
            try {
                // If any row throws, setTransactionSuccessful is skipped and endTransaction rolls
                // back the whole batch. The exception itself is swallowed.
                database.beginTransaction();
                SQLiteStatement sqLiteStatement = database.compileStatement("replace into landmark (id,name,lat,lon,rad,type,tag,linkurl,descr,textdata,dataurl,code,lastuddt,timestamp) " +
                        "values (?,?,?,?,?,?,?,?,?,?,?,?,?,?)");

                for (Landmark landmark : landmarkList) {
                    // id and name go through bindString with no null check, unlike the optional
                    // columns below, which bind SQL NULL when their field is null.
                    sqLiteStatement.bindString(1, landmark.id);
                    sqLiteStatement.bindString(2, landmark.name);
                    sqLiteStatement.bindDouble(3, landmark.lat);
                    sqLiteStatement.bindDouble(4, landmark.lon);
                    sqLiteStatement.bindLong(5, landmark.rad);
                    if (landmark.type == null) {
                        sqLiteStatement.bindNull(6);
                    } else {
                        sqLiteStatement.bindString(6, landmark.type);
                    }
                    if (landmark.tag == null) {
                        sqLiteStatement.bindNull(7);
                    } else {
                        sqLiteStatement.bindString(7, landmark.tag);
                    }
                    if (landmark.linkurl == null) {
                        sqLiteStatement.bindNull(8);
                    } else {
                        sqLiteStatement.bindString(8, landmark.linkurl);
                    }
                    if (landmark.descr == null) {
                        sqLiteStatement.bindNull(9);
                    } else {
                        sqLiteStatement.bindString(9, landmark.descr);
                    }
                    if (landmark.textdata == null) {
                        sqLiteStatement.bindNull(10);
                    } else {
                        sqLiteStatement.bindString(10, landmark.textdata);
                    }
                    if (landmark.dataurl == null) {
                        sqLiteStatement.bindNull(11);
                    } else {
                        sqLiteStatement.bindString(11, landmark.dataurl);
                    }
                    if (landmark.landmarkcode == null) {
                        sqLiteStatement.bindNull(12);
                    } else {
                        sqLiteStatement.bindString(12, landmark.landmarkcode);
                    }
                    // lastuddt has no null check: a null value throws here and rolls back the
                    // whole batch.
                    sqLiteStatement.bindLong(13, landmark.lastuddt.getTime());
                    sqLiteStatement.bindLong(14, time);

                    sqLiteStatement.execute();
                }
                database.setTransactionSuccessful();
            } catch (Exception e) {
            } finally {
                database.endTransaction();
                database.close();
            }
        }
    }

    /**
     * Single-row version of bulkInsertLandmarks with the same column list. execSQL binds a null
     * field as SQL NULL. A null lastuddt throws while the argument array is built, and that
     * exception is swallowed, so nothing is written.
     */
    void insertLandmark(Landmark landmark) {
        synchronized (LOCK) {
            SQLiteDatabase database = helper().getWritableDatabase();
            long time = new Date().getTime();
            try {
                database.execSQL("replace into landmark (id,name,lat,lon,rad,type,tag,linkurl,descr,textdata,dataurl,code,lastuddt,timestamp) " +
                                "values (?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                        new Object[]{
                                landmark.id,
                                landmark.name,
                                landmark.lat,
                                landmark.lon,
                                landmark.rad,
                                landmark.type,
                                landmark.tag,
                                landmark.linkurl,
                                landmark.descr,
                                landmark.textdata,
                                landmark.dataurl,
                                landmark.landmarkcode,
                                landmark.lastuddt.getTime(),
                                time
                        });
            } catch (Exception e) {
            } finally {
                database.close();
            }
        }
    }

    /**
     * Removes only the landmark row, leaving content_lm links that point at it. Reads then still
     * return those links, with an empty name from the left join.
     */
    void deleteLandmark(Landmark landmark) {
        synchronized (LOCK) {
            SQLiteDatabase database = helper().getWritableDatabase();
            try {
                database.execSQL("delete from landmark where id = ?",
                        new Object[]{
                                landmark.id
                        });
            } catch (Exception e) {
            } finally {
                database.close();
            }
        }
    }

    /**
     * Deletes by beacon id; the argument's other fields are ignored.
     */
    void deleteBeacon(Beacon beacon) {
        synchronized (LOCK) {
            SQLiteDatabase database = helper().getWritableDatabase();
            try {
                database.execSQL("delete from beacon where id = ?",
                        new Object[]{
                                beacon.id
                        });
            } catch (Exception e) {
            } finally {
                database.close();
            }
        }
    }

    /**
     * Stores the epoch-millisecond time until which getContensCreateWhere hides the item, unless
     * tmpDisableOn is set. Returns true on every path, including when no row matches or the update
     * throws.
     */
    boolean setTmpDisableDate(String pubMessageId, long tmpDisableDate) {
        synchronized (LOCK) {
            SQLiteDatabase database = helper().getWritableDatabase();
            try {
                database.execSQL("update content set tmpDisableDate=? where pubmessageid=?",
                        new Object[]{
                                tmpDisableDate,
                                pubMessageId
                        });
            } catch (Exception e) {
            } finally {
                database.close();
            }
            return true;
        }
    }

    /**
     * Stores the flag as 1 or 0, the two values the disable filter in getContensCreateWhere tells
     * apart. The result is always true.
     */
    boolean setDisable(String pubMessageId, boolean disable) {
        synchronized (LOCK) {
            SQLiteDatabase database = helper().getWritableDatabase();
            try {
                database.execSQL("update content set disable=? where pubmessageid=?",
                        new Object[]{
                                disable ? 1 : 0,
                                pubMessageId
                        });
            } catch (Exception e) {
            } finally {
                database.close();
            }
            return true;
        }
    }

    /**
     * Overwrites the count that the reuse-limit filter compares with reuselimit. The result is
     * always true.
     */
    boolean setUseCount(String pubMessageId, int useCount) {
        synchronized (LOCK) {
            SQLiteDatabase database = helper().getWritableDatabase();
            try {
                database.execSQL("update content set useCount=? where pubmessageid=?",
                        new Object[]{
                                useCount,
                                pubMessageId
                        });
            } catch (Exception e) {
            } finally {
                database.close();
            }
            return true;
        }
    }

    /**
     * The increment is done in SQL, so a null count starts from 0. For example, null plus 1 gives
     * 1 and 2 plus 1 gives 3. A negative inc lowers the count.
     */
    boolean setUseCountInc(String pubMessageId, int inc) {
        synchronized (LOCK) {
            SQLiteDatabase database = helper().getWritableDatabase();
            try {
                database.execSQL("update content set useCount=coalesce(useCount,0)+? where pubmessageid=?",
                        new Object[]{
                                inc,
                                pubMessageId
                        });
            } catch (Exception e) {
            } finally {
                database.close();
            }
            return true;
        }
    }

    /**
     * Stores the landmark id that getModelContent reads back from column 23 as
     * opportunityLandmarkId.
     */
    boolean setRelLandmark(String pubMessageId, String opportunityLandmarkId) {
        synchronized (LOCK) {
            SQLiteDatabase database = helper().getWritableDatabase();
            try {
                database.execSQL("update content set opportunityLandmarkId=? where pubmessageid=?",
                        new Object[]{
                                opportunityLandmarkId,
                                pubMessageId
                        });
            } catch (Exception e) {
            } finally {
                database.close();
            }
            return true;
        }
    }

    /**
     * Stores the beacon id that getModelContent reads back from column 24 as opportunityBeaconId.
     */
    boolean setRelBeacon(String pubMessageId, int opportunityBeaconId) {
        synchronized (LOCK) {
            SQLiteDatabase database = helper().getWritableDatabase();
            try {
                database.execSQL("update content set opportunityBeaconId=? where pubmessageid=?",
                        new Object[]{
                                opportunityBeaconId,
                                pubMessageId
                        });
            } catch (Exception e) {
            } finally {
                database.close();
            }
            return true;
        }
    }

    /**
     * Inserts or updates one content item and rebuilds its content_lm links inside a single
     * transaction, stamping the row with processId. existContent runs first under the same
     * re-entrant LOCK and closes its own database before the writable one is opened. Returns true
     * on every path.
     */
    boolean updateContent(Content content,long processId) {
        synchronized (LOCK) {
            // A cleared row, where existContent returns 2, counts as existing. It is updated in
            // place and keeps its disable, useCount, tmpDisableDate and opportunity columns, which
            // this update does not touch.
            boolean exist = existContent(content.id) >= 1;
            SQLiteDatabase database = helper().getWritableDatabase();
            database.beginTransaction();
            try {
                String data_text = null;
                String popup_subject = null;
                String popup_body = null;
                String popup_url = null;
                if (content.data != null) {
                    data_text = content.data.textData;
                }
                if (content.popup != null) {
                    popup_subject = content.popup.subject;
                    popup_body = content.popup.body;
                    popup_url = content.popup.url;
                }
                // termStart is optional and stored as 0 when null. term, termEnd, validStart,
                // validEnd, lastUpdDate and main are dereferenced without checks. A null among
                // them throws, the exception is swallowed, and the transaction rolls back.
                long tstart = 0;
                if (content.term.termStart != null) {
                    tstart = content.term.termStart.getTime();
                }
                if (exist) {
                    database.execSQL("update content set pubtiming=?,reuselimit=?,tag=?,isallowrepeat=?,lastuddt=?,content_type=?,content_subject=?,content_body=?,content_fileurltype=?,content_fileurl=?,data_text=?,popup_subject=?,popup_body=?,popup_url=?,tstart=?,tend=?,vstart=?,vend=?,vday=?,processId=? " +
                                    "where pubmessageid=?",
                            new Object[]{
                                    content.pubTiming,
                                    content.useLimit,
                                    content.tag,
                                    content.reuseContent,
                                    content.lastUpdDate.getTime(),
                                    content.main.type,
                                    content.main.subject,
                                    content.main.body,
                                    content.main.fileUrlType,
                                    content.main.fileUrl,
                                    data_text,
                                    popup_subject,
                                    popup_body,
                                    popup_url,
                                    tstart,
                                    content.term.termEnd.getTime(),
                                    content.term.validStart.getTime(),
                                    content.term.validEnd.getTime(),
                                    content.term.validDays,
                                    processId,
                                    content.id
                            });
                } else {
                    database.execSQL("insert into content (pubmessageid,pubtiming,reuselimit,tag,isallowrepeat,lastuddt,content_type,content_subject,content_body,content_fileurltype,content_fileurl,data_text,popup_subject,popup_body,popup_url,tstart,tend,vstart,vend,vday,processId)" +
                                    " values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                            new Object[]{
                                    content.id,
                                    content.pubTiming,
                                    content.useLimit,
                                    content.tag,
                                    content.reuseContent,
                                    content.lastUpdDate.getTime(),
                                    content.main.type,
                                    content.main.subject,
                                    content.main.body,
                                    content.main.fileUrlType,
                                    content.main.fileUrl,
                                    data_text,
                                    popup_subject,
                                    popup_body,
                                    popup_url,
                                    tstart,
                                    content.term.termEnd.getTime(),
                                    content.term.validStart.getTime(),
                                    content.term.validEnd.getTime(),
                                    content.term.validDays,
                                    processId
                            });
                }
                // Links are rebuilt from scratch: the old rows for this id are deleted and one row
                // is inserted per relLandmark entry. A null or empty list leaves the item with no
                // links.
                database.execSQL("delete from content_lm where pubmessageid=?", new Object[]{content.id});
                if (content.relLandmark != null) {
                    for (int i = 0; i < content.relLandmark.size(); i++) {
                        database.execSQL("insert into content_lm (pubmessageid,landmarkid) values (?,?)",
                                new Object[]{content.id, content.relLandmark.get(i).id});
                    }
                }
                // Only when every statement above succeeds is the transaction marked for commit.
                // Otherwise endTransaction discards both the content row change and the link
                // changes.
                database.setTransactionSuccessful();
            } catch (Exception e) {
            } finally {
                database.endTransaction();
                database.close();
            }
            return true;
        }
    }

    /**
     * Returns true when the stored row's lastuddt is earlier than processId, so here processId is
     * compared as an epoch-millisecond time. For example, stored 1000 and processId 2000 give
     * true. A missing row or a null lastuddt gives false.
     */
    boolean checkLastUpdRenewal(String contentId,long processId) {
        synchronized (LOCK) {
            SQLiteDatabase database = helper().getReadableDatabase();
            Cursor cursor=null;
            try {
                cursor= database.rawQuery("select pubmessageid from content where pubmessageid=? and lastuddt<?",
                        new String[]{
                                contentId,
                                String.valueOf(processId)
                        });
                if(cursor.getCount()>0){
                    return true;
                }
            } finally {
                database.close();
                if(cursor!=null)cursor.close();
            }
            return false;
        }
    }

    /**
     * Clears the payload columns but keeps the row with its id, disable, useCount, tmpDisableDate
     * and processId, then deletes the row's content_lm links. Afterwards existContent returns 2
     * for this id. The two statements do not run in a transaction.
     */
    boolean deleteContentKeepId(String pubMessageId) {
        synchronized (LOCK) {
            SQLiteDatabase database = helper().getWritableDatabase();
            try {
                database.execSQL("update content " +
                                "set pubtiming=NULL,reuselimit=NULL,tag=NULL,isallowrepeat=NULL,lastuddt=NULL" +
                                    ",content_type=NULL,content_subject=NULL,content_body=NULL,content_fileurltype=NULL,content_fileurl=NULL" +
                                    ",data_text=NULL" +
                                    ",popup_subject=NULL,popup_body=NULL,popup_url=NULL" +
                                    ",tstart=NULL,tend=NULL,vstart=NULL,vend=NULL,vday=NULL" +
                                    ",opportunityLandmarkId=NULL,opportunityBeaconId=NULL " +
                                "where pubmessageid=?",
                        new Object[]{pubMessageId});
                database.execSQL("delete from content_lm where pubmessageid=?",
                        new Object[]{pubMessageId});
            } catch (Exception e) {
            } finally {
                database.close();
            }
            return true;
        }
    }

    /**
     * Removes the row and its links outright. Unlike deleteContentKeepId, nothing remains, so
     * existContent then returns 0.
     */
    boolean deleteContent(String pubMessageId) {
        synchronized (LOCK) {
            SQLiteDatabase database = helper().getWritableDatabase();
            try {
                // コンテンツの削除
                database.execSQL("delete from content where pubmessageid=?",
                        new Object[]{pubMessageId});
                database.execSQL("delete from content_lm where pubmessageid=?",
                        new Object[]{pubMessageId});
            } catch (Exception e) {
            } finally {
                database.close();
            }
            return true;
        }
    }

    /**
     * Clears processId on every content row. existContentWithStartTime requires processId to be
     * greater than a start time, so it matches nothing until updateContent stamps rows again.
     */
    boolean deleteContentProcessId() {
        synchronized (LOCK) {
            SQLiteDatabase database = helper().getWritableDatabase();
            try {
                database.execSQL("update content set processId=NULL");
            } catch (Exception e) {
            } finally {
                database.close();
            }
            return true;
        }
    }

    /**
     * Empties all five tables. There is no catch here: a failure propagates after the finally
     * block closes the database, and any tables already emptied stay empty.
     */
    void deleteAll() {
        synchronized (LOCK) {
            SQLiteDatabase database = helper().getWritableDatabase();
            try {
                // コンテンツの削除
                database.delete("content", null, null);
                database.delete("content_lm", null, null);
                // ランドマーク情報の削除
                database.delete("beacon", null, null);
                database.delete("wifi", null, null);
                database.delete("landmark", null, null);
            } finally {
                database.close();
            }
        }
    }

    /**
     * Empties only the landmark table; content_lm links, beacons and Wi-Fi rows are kept.
     */
    void deleteAllLandmark() {
        synchronized (LOCK) {
            SQLiteDatabase database = helper().getWritableDatabase();
            try {
                // ランドマークの削除
                database.delete("landmark", null, null);
            } finally {
                database.close();
            }
        }
    }

    /**
     * Returns landmarks inside a square box with half-width radius around (lat, lon), adding
     * radius directly to both coordinates in their own units. For example, lat 35.0, lon 139.0 and
     * radius 0.01 select lat 34.99 to 35.01 and lon 138.99 to 139.01. The box corners lie farther
     * than radius from the centre.
     */
    List<Landmark> getLandmarkFromNearLocation(double lat, double lon, float radius) {
        synchronized (LOCK) {
            List<Landmark> landmarkList;
            SQLiteDatabase database = helper().getReadableDatabase();
            landmarkList = new ArrayList<>();

            double latmin = lat - radius;
            double latmax = lat + radius;
            double lonmin = lon - radius;
            double lonmax = lon + radius;

            Cursor cursor = null;
            try {
                // The between bounds include both ends.
                cursor = database.rawQuery("select * from landmark where (lat between ? and ?) and (lon between ? and ?)",
                        new String[]{String.valueOf(latmin),String.valueOf(latmax),String.valueOf(lonmin),String.valueOf(lonmax)});

                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    landmarkList.add(getModelLandmark(cursor, true));
                    cursor.moveToNext();
                }
            } finally {
                database.close();
                if(cursor!=null)cursor.close();
            }
            return landmarkList;
        }
    }

    /**
     * Substring match on name. An empty argument becomes '%%', which matches every row with a
     * non-null name.
     */
    List<Landmark> getLandmarkFromName(String name) {
        synchronized (LOCK) {
            List<Landmark> landmarkList;
            SQLiteDatabase database = helper().getReadableDatabase();
            landmarkList = new ArrayList<>();

            Cursor cursor = null;
            try {
                cursor = database.rawQuery("select * from landmark where name like '%' || ? || '%' ",
                        new String[]{name});
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    landmarkList.add(getModelLandmark(cursor, true));
                    cursor.moveToNext();
                }
            } finally {
                database.close();
                if(cursor!=null)cursor.close();
            }
            return landmarkList;
        }
    }

    /**
     * Substring match on descr, with the same wildcard handling as getLandmarkFromName.
     */
    List<Landmark> getLandmarkFromDescription(String description) {
        synchronized (LOCK) {
            List<Landmark> landmarkList;
            SQLiteDatabase database = helper().getReadableDatabase();
            landmarkList = new ArrayList<>();

            Cursor cursor = null;
            try {
                cursor = database.rawQuery("select * from landmark where descr like '%' || ? || '%' ",
                        new String[]{description});
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    landmarkList.add(getModelLandmark(cursor, true));
                    cursor.moveToNext();
                }
            } finally {
                database.close();
                if(cursor!=null)cursor.close();
            }
            return landmarkList;
        }
    }

    /**
     * Substring match on tag; the tag is wrapped in % wildcards in the same way.
     */
    List<Landmark> getLandmarkFromTag(String tag) {
        synchronized (LOCK) {
            List<Landmark> landmarkList;
            SQLiteDatabase database = helper().getReadableDatabase();
            landmarkList = new ArrayList<>();

            Cursor cursor = null;
            try {
                cursor = database.rawQuery("select * from landmark where tag like '%' || ? || '%'",
                        new String[]{tag});
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    landmarkList.add(getModelLandmark(cursor, true));
                    cursor.moveToNext();
                }
            } finally {
                database.close();
                if(cursor!=null)cursor.close();
            }
            return landmarkList;
        }
    }

    /**
     * Exact match on type, unlike the like-based lookups above.
     */
    List<Landmark> getLandmarkFromType(String type) {
        synchronized (LOCK) {
            List<Landmark> landmarkList;
            SQLiteDatabase database = helper().getReadableDatabase();
            landmarkList = new ArrayList<>();

            Cursor cursor = null;
            try {
                cursor = database.rawQuery("select * from landmark where type=?",
                        new String[]{type});
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    landmarkList.add(getModelLandmark(cursor, true));
                    cursor.moveToNext();
                }
            } finally {
                database.close();
                if(cursor!=null)cursor.close();
            }
            return landmarkList;
        }
    }

    /**
     * Returns the first row whose code equals the argument, or null when there is none. If several
     * rows share a code, the query does not fix which one comes first.
     */
    Landmark getLandmarkFromLandmarkCode(String code) {
        synchronized (LOCK) {
            Landmark landmark = null;
            SQLiteDatabase database = helper().getReadableDatabase();

            Cursor cursor = null;
            try {
                cursor = database.rawQuery("select * from landmark where code=?",
                        new String[]{code});
                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    landmark = getModelLandmark(cursor, true);
                }
            } finally {
                database.close();
                if(cursor!=null)cursor.close();
            }
            return landmark;
        }
    }

    /**
     * Looks up a landmark by id and returns null when there is none.
     */
    Landmark getLandmark(String landmarkid) {
        synchronized (LOCK) {
            Landmark landmark = null;
            SQLiteDatabase database = helper().getReadableDatabase();

            Cursor cursor = null;
            try {
                cursor = database.rawQuery("select * from landmark where id=?",
                        new String[]{landmarkid});
                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    landmark = getModelLandmark(cursor, true);
                }
            } finally {
                database.close();
                if(cursor!=null)cursor.close();
            }
            return landmark;
        }
    }

    /**
     * Returns at most 5000 landmarks. With containDetail false, only id, name, lat, lon and rad
     * are filled.
     */
    List<Landmark> getLandmarks(boolean containDetail) {
        synchronized (LOCK) {
            List<Landmark> landmarkList = new ArrayList<>();
            SQLiteDatabase database = helper().getReadableDatabase();
            {
                Cursor cursor = null;
                try {
                    cursor = database.rawQuery("select * from landmark limit 5000", null);
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        landmarkList.add(getModelLandmark(cursor, containDetail));
                        cursor.moveToNext();
                    }
                } finally {
                    database.close();
                    if(cursor!=null)cursor.close();
                }
            }
            return landmarkList;
        }
    }

    /**
     * Writes each listed beacon with one shared nowtime, then deletes every row with an older
     * timestamp, so the table ends up holding only the listed beacons plus any rows stamped at or
     * after nowtime. A null list skips the writes and goes straight to the delete.
     */
    private boolean updateBeacons(List<Beacon> beaconList) {
        synchronized (LOCK) {
            SQLiteDatabase database = helper().getWritableDatabase();
            // A single timestamp for the whole pass lets the delete below tell refreshed rows from
            // old ones.
            long nowtime = new Date().getTime();
            try {
                if (beaconList != null) {
                    for (Beacon beacon : beaconList) {
                        database.execSQL("replace into beacon (id,name,tag,lpos1,lpos2,lpos3,ltag,uuid,majv,minv,lmid,timestamp) " +
                                        "values (?,?,?,?,?,?,?,?,?,?,?,?)",
                                new Object[]{
                                        beacon.id,
                                        beacon.name,
                                        beacon.tag,
                                        beacon.lpos1,
                                        beacon.lpos2,
                                        beacon.lpos3,
                                        beacon.ltag,
                                        beacon.uuid,
                                        beacon.majv,
                                        beacon.minv,
                                        beacon.lmid,
                                        nowtime
                                });
                    }
                }
                // Rows not refreshed in this pass are stale
                database.execSQL("delete from beacon where timestamp < ?",
                        new Object[]{
                                nowtime
                        });
            } catch (Exception e) {
            } finally {
                database.close();
            }
        }
        // Returns true even when a statement failed, because exceptions are caught above.
        return true;
    }

    /**
     * Runs the same refresh-and-prune pass as updateBeacons on the wifi table. Rows not in
     * wiFiList keep their older timestamps and are removed by the delete.
     */
    private boolean updateWifi(List<WiFi> wiFiList) {
        synchronized (LOCK) {
            SQLiteDatabase database = helper().getWritableDatabase();
            long nowtime = new Date().getTime();
            try {
                if (wiFiList != null) {
                    for (WiFi wiFi : wiFiList) {
                        database.execSQL("replace into wifi (id,name,tag,lpos1,lpos2,lpos3,ltag,ssid,bssid,lmid,timestamp) " +
                                        "values (?,?,?,?,?,?,?,?,?,?,?)",
                                new Object[]{
                                        wiFi.id,
                                        wiFi.name,
                                        wiFi.tag,
                                        wiFi.lpos1,
                                        wiFi.lpos2,
                                        wiFi.lpos3,
                                        wiFi.ltag,
                                        wiFi.ssid,
                                        wiFi.bssid,
                                        wiFi.lmid,
                                        nowtime
                                });
                    }
                }
                database.execSQL("delete from wifi where timestamp < ?",
                        new Object[]{
                                nowtime
                        });
            } catch (Exception e) {
            } finally {
                database.close();
            }
        }
        return true;
    }

    /**
     * Reads every wifi row through getModelWifi; an empty table gives an empty list.
     */
    List<WiFi> getWifi() {
        synchronized (LOCK) {
            List<WiFi> wiFiList = new ArrayList<>();
            SQLiteDatabase database = helper().getReadableDatabase();
            {
                Cursor cursor = null;
                try {
                    cursor = database.rawQuery("select * from wifi", null);
                    cursor.moveToFirst();
                    cursor.getCount();
                    while (!cursor.isAfterLast()) {
                        WiFi w = getModelWifi(cursor);
                        wiFiList.add(w);
                        cursor.moveToNext();
                    }
                } finally {
                    database.close();
                    if(cursor!=null)cursor.close();
                }
            }
            return wiFiList;
        }
    }

    /**
     * Exact SSID match. Several rows can share an SSID, so the result is a list.
     */
    List<WiFi> getWifiFromSSID(String SSID) {
        synchronized (LOCK) {
            List<WiFi> wiFiList = new ArrayList<>();
            SQLiteDatabase database = helper().getReadableDatabase();
            {
                Cursor cursor = null;
                try {
                    cursor = database.rawQuery("select * from wifi where ssid=?",
                            new String[]{SSID});
                    cursor.moveToFirst();
                    cursor.getCount();
                    while (!cursor.isAfterLast()) {
                        WiFi w = getModelWifi(cursor);
                        wiFiList.add(w);
                        cursor.moveToNext();
                    }
                } finally {
                    database.close();
                    if(cursor!=null)cursor.close();
                }
            }
            return wiFiList;
        }
    }

    /**
     * The id is bound as its decimal string. Returns the first matching row, or null when none
     * matches.
     */
    WiFi getWifiFromID(int id) {
        synchronized (LOCK) {
            WiFi wiFi = null;
            SQLiteDatabase database = helper().getReadableDatabase();
            {
                Cursor cursor = null;
                try {
                    cursor = database.rawQuery("select * from wifi where id=?", new String[]{String.valueOf(id)});
                    cursor.moveToFirst();
                    if (!cursor.isAfterLast()) {
                        WiFi w = getModelWifi(cursor);
                        wiFi = w;
                    }
                } finally {
                    database.close();
                    if(cursor!=null)cursor.close();
                }
            }
            return wiFi;
        }
    }

    /**
     * Returns every beacon row with no filter.
     */
    List<Beacon> getBeacons() {
        synchronized (LOCK) {
            List<Beacon> beaconList = new ArrayList<>();
            SQLiteDatabase database = helper().getReadableDatabase();
            {
                Cursor cursor = null;
                try {
                    cursor = database.rawQuery("select * from beacon", null);
                    cursor.moveToFirst();
                    cursor.getCount();
                    while (!cursor.isAfterLast()) {
                        Beacon b = getModelBeacon(cursor);
                        beaconList.add(b);
                        cursor.moveToNext();
                    }
                } finally {
                    database.close();
                    if(cursor!=null)cursor.close();
                }
            }
            return beaconList;
        }
    }

    /**
     * Builds an AND-ed query from the filter's set fields. Unset fields add nothing: a null id
     * list, an empty uuid or tag, or -1 for major or minor. A filter with every field unset
     * returns all beacons.
     */
    List<Beacon> getBeacons(DetectBeaconFilter getBeaconsFilter) {
        synchronized (LOCK) {
            List<Beacon> beaconList = new ArrayList<>();
            SQLiteDatabase database = helper().getReadableDatabase();

            StringBuilder query = new StringBuilder();
            // 'where 1' is always true, so each optional term can simply start with ' and'.
            query.append("select * from beacon where 1 ");
            List<String> args = new ArrayList<>();
            if (getBeaconsFilter.getBeaconIds() != null) {
                query.append(" and (");
                // Each id adds 'id=? or ', and the delete then drops the final 'or ' (three
                // characters). For example, ids 5 and 7 give ' and (id=? or id=? ) ' with
                // arguments '5' and '7'.
                for (int beaconid : getBeaconsFilter.getBeaconIds()) {
                    query.append("id=? or ");
                    args.add(String.valueOf(beaconid));
                }
                query.delete(query.length() - 3, query.length());
                query.append(") ");
            }
            if (!getBeaconsFilter.getUuid().equals("")) {
                query.append(" and uuid=? ");
                args.add(getBeaconsFilter.getUuid());
            }
            // A value of -1 means the major value, and below it the minor value, is not filtered.
            if (getBeaconsFilter.getMajor() != -1) {
                query.append(" and majv=? ");
                args.add(String.valueOf(getBeaconsFilter.getMajor()));
            }
            if (getBeaconsFilter.getMinor() != -1) {
                query.append(" and minv=? ");
                args.add(String.valueOf(getBeaconsFilter.getMinor()));
            }
            if (!getBeaconsFilter.getTag().equals("")) {
                query.append(" and tag like '%' || ? || '%' ");
                args.add(getBeaconsFilter.getTag());
            }
            Cursor cursor = null;
            try {
                cursor = database.rawQuery(query.toString(), args.toArray(new String[0]));
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    Beacon b = getModelBeacon(cursor);
                    beaconList.add(b);
                    cursor.moveToNext();
                }
            } finally {
                database.close();
                if(cursor!=null)cursor.close();
            }
            return beaconList;
        }
    }


    /**
     * Returns 0 if the content does not exist, 2 if it exists with its data cleared
     * (pubtiming is null), 1 otherwise.
     */
    int existContent(String pubmessageid) {
        synchronized (LOCK) {
            SQLiteDatabase database = helper().getReadableDatabase();
            Cursor cursor=null;
            try {
                cursor= database.rawQuery("select pubmessageid from content where pubmessageid=?",
                        new String[]{pubmessageid});
                // The first query checks that the row exists at all. The second runs only if it
                // does and checks whether deleteContentKeepId has cleared it.
                if(cursor.getCount()>0){
                    // The first cursor is closed before the variable is reassigned, so only the
                    // second cursor is left for the finally block.
                    cursor.close();
                    cursor= database.rawQuery("select pubmessageid from content where pubmessageid=? and pubtiming is null",
                            new String[]{pubmessageid});
                    if(cursor.getCount()>0){
                        return 2;
                    }else{
                        return 1;
                    }
                }else{
                    return 0;
                }
            } finally {
                database.close();
                if(cursor!=null)cursor.close();
            }
        }
    }

    /**
     * Returns true when any beacon row has this id; the int is bound as its decimal string.
     */
    boolean existBeacon(int id) {
        synchronized (LOCK) {
            SQLiteDatabase database = helper().getReadableDatabase();
            Cursor cursor=null;
            try {
                cursor= database.rawQuery("select id from beacon where id=?",
                        new String[]{String.valueOf(id)});
                return cursor.getCount()>0;
            } finally {
                database.close();
                if(cursor!=null)cursor.close();
            }
        }
    }

    /**
     * Returns true when a landmark row with this id exists.
     */
    boolean existLandmark(String landmarkid) {
        synchronized (LOCK) {
            SQLiteDatabase database = helper().getReadableDatabase();
            Cursor cursor=null;
            try {
                cursor= database.rawQuery("select id from landmark where id=?",
                        new String[]{landmarkid});
                return cursor.getCount()>0;
            } finally {
                database.close();
                if(cursor!=null)cursor.close();
            }
        }
    }

    /**
     * Returns true when a wifi row with this id exists.
     */
    boolean existWifi(int id) {
        synchronized (LOCK) {
            SQLiteDatabase database = helper().getReadableDatabase();
            Cursor cursor=null;
            try {
                cursor= database.rawQuery("select id from wifi where id=?",
                        new String[]{String.valueOf(id)});
                return cursor.getCount()>0;
            } finally {
                database.close();
                if(cursor!=null)cursor.close();
            }
        }
    }

    /**
     * Returns true when some item passes the same filter getContents uses and has a processId
     * greater than startTime. Rows whose processId was cleared by deleteContentProcessId never
     * match. A non-empty landmark id adds the same content_lm restriction as getContentsLandmark.
     */
    boolean existContentWithStartTime(GetContentsFilter getContentsFilter, long startTime) {
        synchronized (LOCK) {
            SQLiteDatabase database = helper().getReadableDatabase();
            Cursor cursor=null;
            try {
                StringBuilder query = new StringBuilder();
                query.append("select pubmessageid from content ");
                List<String> args = new ArrayList<>();
                getContensCreateWhere(getContentsFilter, query, args);
                query.append(" and processId>? ");
                args.add(String.valueOf(startTime));

                // The landmark clause comes after the processId clause, so its argument follows
                // startTime in args.
                if (!getContentsFilter.getRelLandmarkId().equals("")) {
                    query.append(" and pubmessageid in(select pubmessageid from content_lm where landmarkid=? or landmarkid='NBL.ALL')");
                    args.add(getContentsFilter.getRelLandmarkId());
                }
                cursor= database.rawQuery(query.toString(), args.toArray(new String[0]));
                if(cursor.getCount()>0){
                    return true;
                }else{
                    return false;
                }
            } finally {
                database.close();
                if(cursor!=null)cursor.close();
            }
        }
    }

    /**
     * Loads one item by id with its links, or returns null when no row has that id. A row cleared
     * by deleteContentKeepId still loads, but with no main part and therefore no landmark list.
     */
    Content getContentWithId(String pubmessageid) {
        synchronized (LOCK) {
            Content content = null;
            SQLiteDatabase database = helper().getReadableDatabase();
            Cursor cursor=null;
            try {
                cursor= database.rawQuery("select * from content where pubmessageid=?",
                        new String[]{pubmessageid});
                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    content = getModelContent(cursor);
                    if (content.relLandmark != null) {
                        Cursor relCursor = database.rawQuery("select clm.landmarkid,lm.name from content_lm clm left join landmark lm on clm.landmarkid=lm.id where clm.pubmessageid=?",
                                new String[]{pubmessageid});
                        try {
                            relCursor.moveToFirst();
                            while (!relCursor.isAfterLast()) {
                                Content.RelLandmark relLandmark = new Content.RelLandmark();
                                relLandmark.id = relCursor.getString(0);
                                relLandmark.name = "";
                                if (!relCursor.isNull(1)) {
                                    relLandmark.name = relCursor.getString(1);
                                }
                                content.relLandmark.add(relLandmark);
                                relCursor.moveToNext();
                            }
                        } finally {
                            if (relCursor != null) {
                                relCursor.close();
                            }
                        }
                    }
                }
            } finally {
                database.close();
                if(cursor!=null)cursor.close();
            }
            return content;
        }
    }

    /**
     * Chooses the query from the filter's landmark id: null or empty runs the unrestricted query,
     * anything else runs the content_lm-restricted one. No lock is taken here because each branch
     * takes LOCK itself.
     */
    List<Content> getContents(GetContentsFilter getContentsFilter) {
        if (!TextUtils.isEmpty(getContentsFilter.getRelLandmarkId())) {
            return getContentsLandmark(getContentsFilter);
        }
        return getContentsNormal(getContentsFilter);
    }

    /**
     * Reads columns 0 to 10 by position from a select * row, so it depends on the beacon table's
     * column order.
     */
    private Beacon getModelBeacon(Cursor cursor) {
        Beacon beacon = new Beacon();
        beacon.id = cursor.getInt(0);
        beacon.name = cursor.getString(1);
        beacon.tag = cursor.getString(2);
        beacon.lpos1 = cursor.getString(3);
        beacon.lpos2 = cursor.getString(4);
        beacon.lpos3 = cursor.getString(5);
        beacon.ltag = cursor.getString(6);
        beacon.uuid = cursor.getString(7);
        beacon.majv = cursor.getInt(8);
        beacon.minv = cursor.getInt(9);
        beacon.lmid = cursor.getString(10);
        return beacon;
    }

    /**
     * Reads columns 0 to 9 by position from a select * row, so it depends on the wifi table's
     * column order.
     */
    private WiFi getModelWifi(Cursor cursor) {
        WiFi w = new WiFi();
        w.id = cursor.getInt(0);
        w.name = cursor.getString(1);
        w.tag = cursor.getString(2);
        w.lpos1 = cursor.getString(3);
        w.lpos2 = cursor.getString(4);
        w.lpos3 = cursor.getString(5);
        w.ltag = cursor.getString(6);
        w.ssid = cursor.getString(7);
        w.bssid = cursor.getString(8);
        w.lmid = cursor.getString(9);
        return w;
    }

    /**
     * Reads a landmark row by position. With containDetail false, every field after rad is left
     * unset. The detail branch reads lastuddt from column 11 and code from column 13, skipping 12,
     * so it depends on how the landmark table orders its columns.
     */
    private Landmark getModelLandmark(Cursor cursor, boolean containDetail) {
        Landmark landmark = new Landmark();
        landmark.id = cursor.getString(0);
        landmark.name = cursor.getString(1);
        landmark.lat = cursor.getDouble(2);
        landmark.lon = cursor.getDouble(3);
        landmark.rad = cursor.getInt(4);
        if (containDetail) {
            landmark.type = cursor.getString(5);
            landmark.tag = cursor.getString(6);
            landmark.linkurl = cursor.getString(7);
            landmark.descr = cursor.getString(8);
            landmark.textdata = cursor.getString(9);
            landmark.dataurl = cursor.getString(10);
            landmark.lastuddt = new Date(cursor.getLong(11));
            landmark.landmarkcode = cursor.getString(13);
        }
        return landmark;
    }
}
