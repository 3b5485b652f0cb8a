/*
 * Defines the SQLite table of recorded events. Each row holds the _id key, a required integer
 * event id, a phone text, two optional text parameters and a required integer count of times. The
 * content URI and CREATE statement follow the same pattern as the other Table subclasses.
 */
package com.selvivo.database.table;

import android.net.Uri;

 /**
 *事件埋点
 *
 */
public class EventTable extends Table {
    public final static String TABLE_EVENT = "event";
    public final static Uri URI = Uri
            .parse("content://"+ AUTHORITY +"/"+TABLE_EVENT);
    public final static String EVENT_ID = "event_id";
    public final static String EVENT_PHONE = "phone";
    public final static String EVENT_P1 = "p1";
    public final static String EVENT_P2 = "p2";
    public final static String EVENT_TIMES = "times";
    public final static String[] PROJECTION = { ID,EVENT_ID,EVENT_PHONE,EVENT_P1,EVENT_P2,EVENT_TIMES};

    @Override
    public String getTableName() {
        return TABLE_EVENT;
    }

    @SuppressWarnings("StringBufferReplaceableByString")
    @Override
    public String getCreateTableSql() {
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE IF NOT EXISTS ");

        sql.append(TABLE_EVENT);
        sql.append(" (");
        sql.append(ID);
        sql.append(" INTEGER PRIMARY KEY AUTOINCREMENT,");

        sql.append(EVENT_ID);
        sql.append(" INTEGER NOT NULL,");

        sql.append(EVENT_PHONE);
        sql.append(" TEXT,");

        sql.append(EVENT_P1);
        sql.append(" TEXT,");

        sql.append(EVENT_P2);
        sql.append(" TEXT,");

        sql.append(EVENT_TIMES);
        // times is NOT NULL and has no DEFAULT, so an insert that omits it is rejected by SQLite.
        sql.append(" INTEGER NOT NULL");

        sql.append(")");
        return sql.toString();
    }
}
