/*
 * Defines a SQLite table of radio styles, each row a required text gene_id, an optional name and
 * an integer type, together with its content URI and its CREATE statement.
 */
package com.selvivo.database.table;

import android.net.Uri;

 /**
 *在线电台风格
 *
 */
public class GeneRadioStyleTable extends Table {
    public final static String TABLE_GENE_RADIO_STYLE = "gene_radio_style";
    public final static Uri URI = Uri
            .parse("content://"+ AUTHORITY +"/"+TABLE_GENE_RADIO_STYLE);
    public final static String GENE_ID = "gene_id";
    public final static String GENE_NAME = "gene_name";
    /**
     * The column name "type" is the same string that DownloadTable and MyLikeTable use for their
     * own MUSIC_TYPE columns.
     */
    public final static String GENE_TYPE = "type";
    public final static String[] PROJECTION = { ID,GENE_ID,GENE_NAME,GENE_TYPE};

    @Override
    public String getTableName() {
        return TABLE_GENE_RADIO_STYLE;
    }

    @SuppressWarnings("StringBufferReplaceableByString")
    @Override
    public String getCreateTableSql() {
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE IF NOT EXISTS ");

        sql.append(TABLE_GENE_RADIO_STYLE);
        sql.append(" (");
        sql.append(ID);
        sql.append(" INTEGER PRIMARY KEY AUTOINCREMENT,");

        sql.append(GENE_ID);
        // gene_id is TEXT, so ids compare as strings: in an ORDER BY, "10" sorts before "9".
        sql.append(" TEXT NOT NULL,");

        sql.append(GENE_NAME);
        sql.append(" TEXT,");

        sql.append(GENE_TYPE);
        sql.append(" INTEGER");

        sql.append(")");
        return sql.toString();
    }
}
