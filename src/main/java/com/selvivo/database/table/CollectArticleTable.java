/*
 * Defines a two-column SQLite table of collected articles, each row an autoincrement _id and a
 * required text article id, together with its content URI and its CREATE statement.
 */
package com.selvivo.database.table;

import android.net.Uri;

 /**
 *用户文章收藏对应
 */
public class CollectArticleTable extends Table {
    public final static String COLLECT_ARTICLE = "collect_article";
    public final static Uri URI = Uri
            .parse("content://"+ AUTHORITY +"/"+COLLECT_ARTICLE);
    public final static String ARTICLE_ID = "article_id";
    public final static String[] PROJECTION = { ID,ARTICLE_ID};

    @Override
    public String getTableName() {
        return COLLECT_ARTICLE;
    }

    @SuppressWarnings("StringBufferReplaceableByString")
    @Override
    public String getCreateTableSql() {
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE IF NOT EXISTS ");

        sql.append(COLLECT_ARTICLE);
        sql.append(" (");
        sql.append(ID);
        sql.append(" INTEGER PRIMARY KEY AUTOINCREMENT,");

        sql.append(ARTICLE_ID);
        // No UNIQUE constraint is declared, so inserting the same article id twice stores two
        // rows.
        sql.append(" TEXT NOT NULL");
        sql.append(")");
        return sql.toString();
    }
}
