/*
 * Defines a SQLite table of per-song details. Each row has a required music id, cover path and
 * file path, an integer language id, and optional lyric path, trans path, cr_from and cr_jump
 * texts. getCreateTableSql appends the columns in the same order as PROJECTION.
 */
package com.selvivo.database.table;

import android.net.Uri;

 /**
 *
 *获取歌曲详情的时候把一些信息 
 * 
 *保存在这里  
 *用以走下载流程
 */
public class SongDetailTable extends Table {

    public final static String TABLE_SONG_DETAIL = "song_detail";
    public final static Uri URI = Uri
            .parse("content://"+ AUTHORITY +"/"+TABLE_SONG_DETAIL);
    public final static String SONG_DETAIL_MUSIC_ID = "music_id";
    public final static String SONG_DETAIL_COVER_PATH = "cover_path";
    public final static String SONG_DETAIL_FILE_PATH = "file_path";
    public final static String SONG_DETAIL_LANG_ID = "lang_id";
    public final static String SONG_DETAIL_LRC_PATH = "lrc_path";
    public final static String SONG_DETAIL_TRANS_PATH = "trans_path";
    public final static String SONG_DETAIL_CR_FROM = "cr_from";
    public final static String SONG_DETAIL_CR_JUMP = "cr_jump";
    
    /**
     * Holds all nine columns in creation order, so lang_id is at cursor index 4.
     */
    public final static String[] PROJECTION = { ID, SONG_DETAIL_MUSIC_ID,
    	SONG_DETAIL_COVER_PATH, SONG_DETAIL_FILE_PATH, SONG_DETAIL_LANG_ID,
        SONG_DETAIL_LRC_PATH,SONG_DETAIL_TRANS_PATH,SONG_DETAIL_CR_FROM,SONG_DETAIL_CR_JUMP};

    @Override
    public String getTableName() {
        return TABLE_SONG_DETAIL;
    }

    @SuppressWarnings("StringBufferReplaceableByString")
    @Override
    public String getCreateTableSql() {
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE IF NOT EXISTS ");

        sql.append(TABLE_SONG_DETAIL);
        sql.append(" (");

        sql.append(ID);
        // AUTOINCREMENT stops SQLite from handing out the ids of deleted rows again, so an _id
        // used once is never reused in this table.
        sql.append(" INTEGER PRIMARY KEY AUTOINCREMENT,");

        sql.append(SONG_DETAIL_MUSIC_ID);
        sql.append(" TEXT NOT NULL,");

        sql.append(SONG_DETAIL_COVER_PATH);
        // cover_path and file_path are NOT NULL, so a null value for either makes the insert fail,
        // while an empty string is accepted.
        sql.append(" TEXT NOT NULL,");

        sql.append(SONG_DETAIL_FILE_PATH);
        sql.append(" TEXT NOT NULL,");
        
        sql.append(SONG_DETAIL_LANG_ID);
        sql.append(" INTEGER,");

        sql.append(SONG_DETAIL_LRC_PATH);
        sql.append(" TEXT,");
        
        sql.append(SONG_DETAIL_TRANS_PATH);
        sql.append(" TEXT,");
        
        sql.append(SONG_DETAIL_CR_FROM);
        sql.append(" TEXT,");
        
        sql.append(SONG_DETAIL_CR_JUMP);
        sql.append(" TEXT");

        sql.append(")");
        return sql.toString();
    }

}
