/*
 * Defines a SQLite table of songs kept by file path, each row holding a title, an artist, pinyin
 * forms of both, the path and an integer duration. Title, title pinyin, artist pinyin and path are
 * NOT NULL, while artist itself may be null.
 */
package com.selvivo.database.table;

import android.net.Uri;

/**
 * 外部sdcard文件保存
 * 
 */
public class LocalSongTable extends Table {
	public final static String LOCAL_SONG = "local_song";
	public final static Uri URI = Uri.parse("content://" + AUTHORITY + "/"
			+ LOCAL_SONG);
	public final static String TITLE = "title";
	public final static String TITLE_PINYIN = "title_pinyin";
	public final static String ARTIST = "artist";
	public final static String ARTIST_PINYIN = "artist_pinyin";
	public final static String PATH = "path";
	public final static String DURATION = "duration";
	/**
	 * Lists all seven columns in table order, so a cursor built from this array has _id at index 0
	 * and duration at index 6.
	 */
	public final static String[] PROJECTION = { ID, TITLE, TITLE_PINYIN,
			ARTIST, ARTIST_PINYIN, PATH, DURATION };

	@Override
	public String getTableName() {
		return LOCAL_SONG;
	}

	@SuppressWarnings("StringBufferReplaceableByString")
	@Override
	public String getCreateTableSql() {
		StringBuilder sql = new StringBuilder();
		sql.append("CREATE TABLE IF NOT EXISTS ");

		sql.append(LOCAL_SONG);
		sql.append(" (");
		sql.append(ID);
		sql.append(" INTEGER PRIMARY KEY AUTOINCREMENT,");

		sql.append(TITLE);
		sql.append(" TEXT NOT NULL,");

		sql.append(TITLE_PINYIN);
		sql.append(" TEXT NOT NULL,");

		sql.append(ARTIST);
		sql.append(" TEXT,");

		sql.append(ARTIST_PINYIN);
		sql.append(" TEXT NOT NULL,");

		sql.append(PATH);
		sql.append(" TEXT NOT NULL,");

		sql.append(DURATION);
		sql.append(" INTEGER");

		sql.append(")");
		return sql.toString();
	}
}
