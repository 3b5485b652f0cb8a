/*
 * Defines a SQLite table that stores an integer read count and an integer read status for each
 * text article id. getTableName and getCreateTableSql fill in the two abstract methods of Table,
 * so this class can be handled the same way as the other table classes.
 */
package com.selvivo.database.table;

import android.net.Uri;

 /**
 *1.阅读统计
 */
public class ArticleReadCountTable extends Table {
    public final static String TABLE_ARTICLE_READ_COUNT = "article_read_count";
    public final static Uri URI = Uri
            .parse("content://"+ AUTHORITY +"/"+TABLE_ARTICLE_READ_COUNT);
    public final static String ARTICLE_ID = "article_id";
    public final static String READ_COUNT = "read_count";
    public final static String READ_STATUS = "read_status";
    /**
     * Column order here sets the cursor column indexes, so _id is at index 0 and read_status at
     * index 3.
     */
    public final static String[] PROJECTION = { ID,ARTICLE_ID,READ_COUNT,READ_STATUS};

    @Override
    public String getTableName() {
        return TABLE_ARTICLE_READ_COUNT;
    }

    @SuppressWarnings("StringBufferReplaceableByString")
    @Override
    public String getCreateTableSql() {
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE IF NOT EXISTS ");

        sql.append(TABLE_ARTICLE_READ_COUNT);
        sql.append(" (");
        sql.append(ID);
        sql.append(" INTEGER PRIMARY KEY AUTOINCREMENT,");

        sql.append(ARTICLE_ID);
        sql.append(" TEXT NOT NULL,");

        sql.append(READ_COUNT);
        sql.append(" INTEGER,");

        sql.append(READ_STATUS);
        sql.append(" Integer");

        sql.append(")");
        return sql.toString();
    }
}
