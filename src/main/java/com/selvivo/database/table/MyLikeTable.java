/*
 * Defines a SQLite table of song entries. Each row stores a required text music id, optional name,
 * singer, cover and URL texts, an integer type and an integer like_unlike_null marker, along with
 * the content URI and the CREATE statement.
 */
package com.selvivo.database.table;

import android.net.Uri;

 /**
 *个性电台中喜欢与不喜欢
 *
 */
public class MyLikeTable extends Table {

    public final static String TABLE_MY_LIKE = "my_like";
    public final static Uri URI = Uri
            .parse("content://"+ AUTHORITY +"/"+TABLE_MY_LIKE);
    public final static String MUSIC_ID = "music_id";
    public final static String MUSIC_NAME = "music_name";
    public final static String MUSIC_SINGER = "singer";
    public final static String MUSIC_COVER = "cover";
    public final static String MUSIC_URL = "music_url";
    public final static String MUSIC_TYPE = "type";
    
    /**
     * This column is declared without NOT NULL, so it can hold null as well as an integer.
     */
    public final static String LIKE_UNLIKE_NULL = "like_unlike_null";
    
    /**
     * Cursor indexes follow this order: _id is at index 0 and like_unlike_null at index 7.
     */
    public final static String[] PROJECTION = { ID, MUSIC_ID,
        MUSIC_NAME, MUSIC_SINGER, MUSIC_COVER,MUSIC_URL,MUSIC_TYPE,LIKE_UNLIKE_NULL};

    @Override
    public String getTableName() {
        return TABLE_MY_LIKE;
    }

    @SuppressWarnings("StringBufferReplaceableByString")
    @Override
    public String getCreateTableSql() {
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE IF NOT EXISTS ");

        sql.append(TABLE_MY_LIKE);
        sql.append(" (");

        sql.append(ID);
        sql.append(" INTEGER PRIMARY KEY AUTOINCREMENT,");

        sql.append(MUSIC_ID);
        sql.append(" TEXT NOT NULL,");

        sql.append(MUSIC_NAME);
        sql.append(" TEXT,");

        sql.append(MUSIC_SINGER);
        sql.append(" TEXT,");
        
        sql.append(MUSIC_COVER);
        sql.append(" TEXT,");

        sql.append(MUSIC_URL);
        sql.append(" TEXT,");

        sql.append(MUSIC_TYPE);
        sql.append(" INTEGER,");
        
        sql.append(LIKE_UNLIKE_NULL);
        // SQLite type names ignore case, so "Integer" gives this column the same INTEGER affinity
        // as the type column above.
        sql.append(" Integer");


        sql.append(")");
        return sql.toString();
    }
}
