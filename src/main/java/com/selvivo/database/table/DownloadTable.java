/*
 * Defines the SQLite table for downloaded songs. Each row keeps a required text music id, optional
 * name, singer id, singer, sort key and cover texts, and integer type, file size and state values.
 * getCreateTableSql builds the statement one column at a time, and IF NOT EXISTS lets the
 * statement run against a database that already holds the table without raising an error.
 */
package com.selvivo.database.table;

import android.net.Uri;

 /**
 *歌曲下载
 *
 */
public class DownloadTable extends Table {

    public final static String TABLE_DOWN_LOAD = "down_load";
    public final static Uri URI = Uri
            .parse("content://"+ AUTHORITY +"/"+TABLE_DOWN_LOAD);
    public final static String MUSIC_MUSIC_ID = "music_id";
    public final static String MUSIC_MUSIC_NAME = "music_name";
    public final static String MUSIC_SINGER_ID = "singer_id";
    public final static String MUSIC_SINGER = "singer";
    public final static String MUSIC_SINGER_SORT_KEY = "singer_sort_key";
    public final static String MUSIC_COVER = "cover";
    public final static String MUSIC_TYPE = "type";
    public final static String DOWN_LOAD_FILE_SIZE = "filesize";
    public final static String DOWN_LOAD_STATE = "state";

    /**
     * Queries that pass this array get their columns back in this order, so cursor index 1 is
     * music_id.
     */
    public final static String[] PROJECTION = { ID, MUSIC_MUSIC_ID,
            MUSIC_MUSIC_NAME, MUSIC_SINGER_ID, MUSIC_SINGER,
            MUSIC_SINGER_SORT_KEY,MUSIC_COVER,MUSIC_TYPE,DOWN_LOAD_STATE};

    @Override
    public String getTableName() {
        return TABLE_DOWN_LOAD;
    }

    @SuppressWarnings("StringBufferReplaceableByString")
    @Override
    public String getCreateTableSql() {
        StringBuilder sql = new StringBuilder();
        // Because of IF NOT EXISTS, running this again on an existing database does nothing, so a
        // column added here will not appear in that database's table.
        sql.append("CREATE TABLE IF NOT EXISTS ");

        sql.append(TABLE_DOWN_LOAD);
        sql.append(" (");

        sql.append(ID);
        sql.append(" INTEGER PRIMARY KEY AUTOINCREMENT,");

        sql.append(MUSIC_MUSIC_ID);
        sql.append(" TEXT NOT NULL,");

        sql.append(MUSIC_MUSIC_NAME);
        sql.append(" TEXT,");

        sql.append(MUSIC_SINGER_ID);
        sql.append(" TEXT,");

        sql.append(MUSIC_SINGER);
        sql.append(" TEXT,");

        sql.append(MUSIC_SINGER_SORT_KEY);
        sql.append(" TEXT,");
        
        sql.append(MUSIC_COVER);
        sql.append(" TEXT,");

        sql.append(MUSIC_TYPE);
        sql.append(" Integer,");
       
        sql.append(DOWN_LOAD_FILE_SIZE);
        sql.append(" INTEGER,");
        
        sql.append(DOWN_LOAD_STATE);
        sql.append(" INTEGER");

        sql.append(")");
        return sql.toString();
    }

}
