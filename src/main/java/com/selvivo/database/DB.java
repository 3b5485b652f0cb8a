/*
 * Wraps the app's ContentResolver in a process-wide singleton that turns model objects into
 * ContentValues and turns cursor rows back into model objects. It covers several provider tables:
 * local songs, downloads, song details, events, gene radio styles, liked songs, article reads and
 * collected articles. init must run before get, which holds null until then. Most methods close
 * their own cursor. getSongListByCursor and getSongByCursor instead read a cursor the caller owns,
 * such as one produced by the loader from getDownLoadLoader. Events are counted by looking up a
 * stored row first, then updating it or inserting a new one.
 */
package com.selvivo.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.selvivo.database.table.ArticleReadCountTable;
import com.selvivo.database.table.CollectArticleTable;
import com.selvivo.database.table.DownloadTable;
import com.selvivo.database.table.EventTable;
import com.selvivo.database.table.GeneRadioStyleTable;
import com.selvivo.database.table.LocalSongTable;
import com.selvivo.database.table.MyLikeTable;
import com.selvivo.database.table.SongDetailTable;
import com.selvivo.http.HttpDownloader;
import com.selvivo.models.ArticleDetailInfo;
import com.selvivo.models.Event;
import com.selvivo.models.GeneInfo;
import com.selvivo.models.LocalSong;
import com.selvivo.models.Song;
import com.selvivo.models.SongDetail;
import com.selvivo.util.SettingUtil;

import java.util.ArrayList;

public class DB {

    /**
     * Taken once from the context in the constructor; every table read and write goes through this
     * resolver.
     */
    private final ContentResolver resolver;

	/**
	 * Only addEvent uses this, to reach the application context for the phone lookup.
	 */
	private final Context mContext;
	private static final int DEFAULT_HISTORY_LIMIT = 20;
	private static DB instance;

	private static final int DEFAULT_SEARCH_HISTORY_LIMIT = 20;

	/**
	 * Each call builds a new instance and replaces the one stored before, so get returns whatever
	 * the last init created.
	 */
	public static void init(Context context) {
		instance = new DB(context);
	}

	public static DB get() {
		return instance;
	}

	private DB(Context context) {
		mContext = context;
		resolver = context.getContentResolver();
	}


	/**
	 * Appends one row per song in a single bulkInsert and keeps existing rows; deleteAllLocalSong
	 * is the separate way to clear the table. Returns the provider's insert count, or 0 when the
	 * list is null or empty, without touching the resolver.
	 */
	public int saveLocalSong(ArrayList<LocalSong> list) {
		int result = 0;
		if (list != null && list.size() > 0) {
			int size = list.size();
			ContentValues[] arr = new ContentValues[size];
			for (int i = 0; i < size; i++) {
				LocalSong s = list.get(i);
				ContentValues values = new ContentValues();
				values.put("title", s.getTitle());
				values.put("artist", s.getArtist());
				values.put("path", s.getPath());
				values.put("duration", s.getDuration());
				arr[i] = values;
			}
			result = resolver.bulkInsert(LocalSongTable.URI, arr);
		}

		return result;
	}

	/**
	 * Rows come back newest first because of the "_id desc" sort; a null cursor or an empty table
	 * gives an empty list, never null.
	 */
	public ArrayList<LocalSong> getLocalSongs() {
		ArrayList<LocalSong> songList = new ArrayList<LocalSong>();
		Cursor cursor = resolver.query(LocalSongTable.URI,
				LocalSongTable.PROJECTION, null, null, "_id desc");
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					String title = cursor.getString(cursor
							.getColumnIndex("title"));
					String artist = cursor.getString(cursor
							.getColumnIndex("artist"));
					String path = cursor.getString(cursor
							.getColumnIndex("path"));
					long duration = cursor.getInt(cursor
							.getColumnIndex("duration")); // 播放时长
					LocalSong item = new LocalSong(title, artist, path,
							duration);
					songList.add(item);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}

		return songList;
	}

	/**
	 * Null selection and arguments delete every local song row.
	 */
	public void deleteAllLocalSong() {
		resolver.delete(LocalSongTable.URI, null, null);
	}


	// 添加下载记录
	public Uri addDownLoad(Song song,long fileSize,int state) {
		// A null song returns null without inserting; otherwise the provider's Uri for the new row
		// is returned, with fileSize and state stored as given.
		Uri result = null;
		if (song != null) {
 			ContentValues values = new ContentValues();
			values.put("music_id", song.getMusic_id()); // 歌曲id
			values.put("music_name", song.getMusic_name()); // 歌名
			values.put("singer_id", song.getSinger_id()); // 歌手id
			values.put("singer", song.getSinger()); // 歌手
 			values.put("cover", song.getCover()); // 封面
			values.put("type", song.getMusic_type()); // type
			values.put("filesize", fileSize); // FILESIZE
			values.put("state", state);
			result = resolver.insert(DownloadTable.URI, values);
		}
		return result;
	}
	/**
	 * Counts download rows whose state is anything other than HttpDownloader.STATUS_SUCCESS, for
	 * example 3 pending rows give 3. No matching rows, or a null cursor, give -1 rather than 0, so
	 * callers must test for -1.
	 */
	public int queryIsNotFinishDownload(){
		Cursor cursor = resolver.query(DownloadTable.URI, new String[] { "music_id" },"state!=?", new String[]{String.valueOf(HttpDownloader.STATUS_SUCCESS)}, null);
		int count = -1;
		if (cursor != null&&cursor.getCount()>0) {

			count = cursor.getCount();

		}
		if (cursor != null) {
			cursor.close();
		}
		return count;

	}

	/**
	 * Same counting as above but only rows in STATUS_SUCCESS; again -1 stands for none.
	 */
	public int queryIsFinishDownload(){
		Cursor cursor = resolver.query(DownloadTable.URI, new String[] { "music_id" },"state=?", new String[]{String.valueOf(HttpDownloader.STATUS_SUCCESS)}, null);
		int count = -1;
		if (cursor != null&&cursor.getCount()>0) {

			count = cursor.getCount();

		}
		if (cursor != null) {
			cursor.close();
		}
		return count;

	}

	/**
	 * Counts every download row regardless of state, returning -1 for an empty table.
	 */
	public int queryAllDownload(){
		Cursor cursor = resolver.query(DownloadTable.URI, new String[] { "music_id" },null, null, null);
		int count = -1;
		if (cursor != null&&cursor.getCount()>0) {

			count = cursor.getCount();

		}
		if (cursor != null) {
			cursor.close();
		}
		return count;

	}

	/**
	 * Returns the music_id of the first row in the given state, or null when none match; with no
	 * sort order, which row is first when several match is up to the provider.
	 */
	public String queryIsDownloadingMusicId(int state) {
		Cursor cursor = resolver.query(DownloadTable.URI, new String[]{"music_id"}, "state=?", new String[]{String.valueOf(state)}, null);
		String musicId = null;

		if (cursor != null) {
			if (cursor.moveToFirst()) {
				musicId = cursor.getString(0);
			}
			cursor.close();
		}
		return musicId;
	}

	/**
	 * Updates every row with this music_id and returns how many changed; a null or empty id
	 * returns 0 without a query.
	 */
	public int updateDownloadFileSize(String music_id,long fileSize) {
		int result = 0;
		if (!TextUtils.isEmpty(music_id)) {
			ContentValues values = new ContentValues();
			values.put("filesize", fileSize);
			result = resolver.update(DownloadTable.URI, values,
					"music_id=?", new String[] { music_id });
		}
		return result;
	}

	/**
	 * Returns the stored state of the first matching row, or -1 for an empty id or an id not in
	 * the table.
	 */
	public int getDownloadState(String musicId) {
		int result = -1;
		if (TextUtils.isEmpty(musicId)) {
			return result;
		}
		Cursor cursor = resolver.query(DownloadTable.URI,
				new String[] { "state" },
				"music_id=?", new String[] { musicId }, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				result = cursor.getInt(0);
			}
			cursor.close();
		}
		return result;
	}


	/**
	 * True as soon as one row with this music_id exists; all columns are requested but none are
	 * read.
	 */
	public boolean isInDownloadTable(String musicId) {
		boolean result = false;
		if (TextUtils.isEmpty(musicId)) {
			return result;
		}
		Cursor cursor = resolver.query(DownloadTable.URI, null,
				"music_id=?", new String[] { musicId }, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				result = true;
			}
			cursor.close();
		}
		return result;
	}
	// 根据歌曲id更新下载状态
	public long updateDownloadState(Song song, int state) {
		// A null song gives 0; otherwise the int update count from the resolver is returned
		// widened to long.
		if (song == null) {
			return 0;
		}
		ContentValues values = new ContentValues();
		values.put("state", state);
		return resolver.update(DownloadTable.URI, values,
				"music_id=?",
				new String[] { song.getMusic_id() });
	}

	//删除下载表中对应的歌曲
	public void deleteDownLoad(String music_id){
		// 当music_id不为空再删除
		if (!TextUtils.isEmpty(music_id)) {
			// A null or empty id skips the delete entirely, so it can never turn into a delete
			// with an empty argument.
			resolver.delete(DownloadTable.URI,
					"music_id=?",
					new String[] { music_id });
		}
	}
	/**
	 * Removes every download row whose state is not STATUS_SUCCESS, leaving finished downloads in
	 * place.
	 */
	public void deleteNotFinishDownload(){

		resolver.delete(DownloadTable.URI,
					"state!=?",
					new String[] { String.valueOf(HttpDownloader.STATUS_SUCCESS)});

	}

	/**
	 * Clears the whole download table, finished rows included.
	 */
	public void deleteAllDownLoad(){
		resolver.delete(DownloadTable.URI, null, null);
	}


	public SongDetail getSongDetail(String musicId) {
		// Stays null for an empty id or when no detail row exists, so callers must check the
		// result.
		SongDetail songDetail = null;
		if (!TextUtils.isEmpty(musicId)) {
			Cursor cursor = resolver.query(SongDetailTable.URI,
					SongDetailTable.PROJECTION,
					"music_id=?", new String[] { musicId },
					null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					String file_path = cursor.getString(cursor
							.getColumnIndex("file_path"));
					String lrc_path = cursor.getString(cursor
							.getColumnIndex("lrc_path"));
					String trans_path = cursor.getString(cursor
							.getColumnIndex("trans_path"));
					String cover_path = cursor.getString(cursor
							.getColumnIndex("cover_path"));
					int lang_id = cursor.getInt(cursor
							.getColumnIndex("lang_id"));
					String crFrom = cursor.getString(cursor
							.getColumnIndex("cr_from"));
					String crJump = cursor.getString(cursor
							.getColumnIndex("cr_jump"));
					// Only the first matching row is used, and the seventh constructor argument is
					// always 0 here rather than a stored column.
					songDetail = new SongDetail(musicId, file_path, lrc_path,
							cover_path, trans_path, lang_id, 0, crFrom, crJump);
				}
				cursor.close();
			}

		}
		return songDetail;
	}

	/**
	 * 查询是否存在歌曲对应的音乐歌词封面等信息
	 */
	public boolean querySongDetail(String musicId){
		// Unlike getSongDetail there is no empty check; musicId goes straight into the selection
		// arguments.
		Cursor cursor = resolver.query(SongDetailTable.URI, new String[] { "music_id" },"music_id=?", new String[] { musicId }, null);
		boolean result = false;
		if (cursor != null&&cursor.moveToFirst()) {
				result = true;
		}
		if (cursor != null) {
			cursor.close();
		}
		return result;
	}

	/**
	 * 删除歌曲对应的音乐歌词封面等信息
	 * @param musicId 歌曲id
	 */
	public void deleteSongDetail(String musicId){
		// Deletes every detail row for this id, with musicId passed as given.
		resolver.delete(SongDetailTable.URI,
					"music_id=?",
					new String[] { musicId });
	}


	/**
	 * 将歌曲对应的音乐歌词封面等信息加入数据库
	 * @param songDetail 歌曲详情
	 * @return 插入记录的Uri，songDetail为空时返回null
	 */
	public Uri addSongDetail(SongDetail songDetail) {
		Uri result = null;
		if (songDetail == null) {
			return result;
		}
 			ContentValues values = new ContentValues();
			values.put("music_id", songDetail.getMusic_id()); // id
			values.put("file_path", songDetail.getFilePath()); // 音乐文件
			values.put("lrc_path", songDetail.getLrcPath()); // 歌词
			values.put("cover_path", songDetail.getCoverPath()); // 封面
			values.put("lang_id", songDetail.getLangId()); // 歌词版本
			values.put("trans_path", songDetail.getTransPath()); // 歌词翻译
			values.put("cr_from", songDetail.getCrFrom());
			values.put("cr_jump", songDetail.getCrJump());
			result = resolver.insert(SongDetailTable.URI, values);

		return result;
	}
	/**
	 * Reads every event row in provider order into Event objects; an empty table or a null cursor
	 * gives an empty list.
	 */
	public ArrayList<Event> getAllEvent(){
		ArrayList<Event> arrayList = new ArrayList<Event>();
		Cursor cursor = resolver.query(EventTable.URI, EventTable.PROJECTION, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					int event_id = cursor.getInt(cursor.getColumnIndex("event_id"));
					String phone = cursor.getString(cursor.getColumnIndex("phone"));
					String p1 = cursor.getString(cursor.getColumnIndex("p1"));
					String p2 = cursor.getString(cursor.getColumnIndex("p2"));
					int times = cursor.getInt(cursor.getColumnIndex("times"));
					Event event = new Event(phone, event_id, p1, p2, times);
					arrayList.add(event);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return arrayList;
	}

	// 添加事件，如果存在相同的事件，只增加次数，否则新增一条事件
	public void addEvent(int id, String p1, String p2) {
 		// Events are keyed by phone too; with no phone saved the key "0" is used, so all such
 		// events share one bucket.
 		String phone = SettingUtil.getPhone(mContext.getApplicationContext());
		if (TextUtils.isEmpty(phone))
			phone = "0";
 		// Only a positive stored count counts as existing: a count of 2 becomes 3 by update, while
 		// -1 (not found) leads to a fresh row with times 1.
 		int havetimes = getEventTimes(id, p1, p2, phone);
		if (havetimes > 0) {
 			addEventTimes(id, p1, p2, phone, havetimes + 1);
		} else {
 			addNewEvent(id, p1, p2, phone);
		}
	}

	// 查询事件已有的次数，不存在时返回-1
	private int getEventTimes(int id, String p1, String p2,
			String phone) {
		// The selection grows with the non-empty parameters. For id 5, p1 "a" and empty p2 it
		// becomes "phone=? AND event_id=? AND p1=?" with args [phone, "5", "a"], so an empty p1 or
		// p2 matches rows with any value in that column.
		int result = -1;
		String selection = "phone=? AND event_id=?";
		ArrayList<String> list = new ArrayList<String>();
		list.add(phone);
		list.add("" + id);

		// P1和P2为空时不在查询条件中添加
		if (!TextUtils.isEmpty(p1)) {
			selection += " AND p1=?";
			list.add(p1);
		}
		if (!TextUtils.isEmpty(p2)) {
			selection += " AND p2=?";
			list.add(p2);
		}

		// The args are copied in the same order their placeholders were appended, which keeps each
		// ? bound to its own value.
		int size = list.size();
		String[] selectionArgs = new String[size];
		for (int i = 0; i < size; i++) {
			selectionArgs[i] = list.get(i);
		}
		Cursor cursor = resolver.query(EventTable.URI,
				new String[] { "times" }, selection, selectionArgs, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				// When several rows match, only the first row's times is returned.
				result = cursor.getInt(0);
			}
			cursor.close();
		}
		return result;
	}

	private void addEventTimes(int id, String p1, String p2, String phone,
			int times) {
		// Builds exactly the same selection as getEventTimes so the update lands on the rows that
		// were just counted; every matching row receives the same new times value.
		String selection = "phone=? AND event_id=?";
		ArrayList<String> list = new ArrayList<String>();
		list.add(phone);
		list.add("" + id);

		// P1和P2为空时不在查询条件中添加
		if (!TextUtils.isEmpty(p1)) {
			selection += " AND p1=?";
			list.add(p1);
		}
		if (!TextUtils.isEmpty(p2)) {
			selection += " AND p2=?";
			list.add(p2);
		}

		int size = list.size();
		String[] selectionArgs = new String[size];
		for (int i = 0; i < size; i++) {
			selectionArgs[i] = list.get(i);
		}

		ContentValues values = new ContentValues();
		values.put("times", times);
		resolver.update(EventTable.URI, values, selection, selectionArgs);

	}

	/**
	 * 添加一条新的事件
	 * 
	 * @param id
	 *            事件ID
	 * @param p1
	 *            第一个参数
	 * @param p2
	 *            第二个参数
	 */
	private void addNewEvent(int id, String p1, String p2, String phone) {
		// A new event always starts at times 1; empty p1 or p2 are left out of the values, so
		// those columns keep whatever default the table gives them.
		ContentValues values = new ContentValues();
		values.put("event_id", id); // id
		values.put("phone", phone);
		values.put("times", 1);
		// P1和P2为空时不添加
		if (!TextUtils.isEmpty(p1)) {
			values.put("p1", p1);
		}
		if (!TextUtils.isEmpty(p2)) {
			values.put("p2", p2);
		}
		resolver.insert(EventTable.URI, values);
	}

	/**
	 * Null selection deletes every event row.
	 */
	public void removeAllEvent(){
		resolver.delete(EventTable.URI, null, null);
	}

	/**
	 * Builds a loader over download rows with state 1, newest first; the where clause has no
	 * placeholders, so selectionArgs stays null because the list is empty.
	 */
	public CursorLoader getDownLoadLoader(
			Context context) {
		StringBuilder where = new StringBuilder();
		where.append("state=1");

		ArrayList<String> arr = new ArrayList<String>();
		String[] selectionArgs = null;
		int size = arr.size();
		if (size > 0) {
			selectionArgs = new String[size];
			for (int i = 0; i < size; i++) {
				selectionArgs[i] = arr.get(i);
			}
		}

		return new CursorLoader(context,
				DownloadTable.URI, DownloadTable.PROJECTION,
				where.toString(), selectionArgs, "_id desc");
	}

	/**
	 * Starts from the first row whatever the cursor's current position, and never closes the
	 * cursor, which stays with the caller. An exception stops the loop and the rows read so far
	 * are returned.
	 */
	public ArrayList<Song> getSongListByCursor(Cursor cursor) {
		ArrayList<Song> list = new ArrayList<Song>();

		try {
			if (cursor != null && cursor.moveToFirst()) {
				do {
					list.add(getSongByCursor(cursor));


				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("DB", e.getMessage());
		}

		return list;
	}


	/**
	 * Reads only the row the cursor is positioned on; the caller must move it first. The last two
	 * constructor arguments are always -1 and 4 rather than stored values.
	 */
	public Song getSongByCursor(Cursor cursor) {


			String music_id = cursor.getString(cursor
					.getColumnIndex("music_id")); // musicid
			String music_name = cursor.getString(cursor
					.getColumnIndex("music_name"));// 歌名
			String singer_id = cursor.getString(cursor
					.getColumnIndex("singer_id")); // 歌手id
			String singer = cursor.getString(cursor
					.getColumnIndex("singer"));// 歌手
			String cover = cursor.getString(cursor
					.getColumnIndex("cover"));// 海报
			int musicType = cursor.getInt(cursor
					.getColumnIndex("type"));


		return new Song(music_id, music_name,
				singer_id, singer, cover, -1, musicType, 4);
	}




	/**
	 * Replaces the whole table: with a non-empty list every existing row is deleted before the
	 * bulk insert. A null or empty list leaves the table untouched and returns 0.
	 */
	public int addGeneRadioStyle(ArrayList<GeneInfo> geneList) {
		int result = 0;

		if (geneList != null && geneList.size() > 0) {
			deleteAllGeneInfo();
			int size = geneList.size();
			ContentValues[] arr = new ContentValues[size];
			for (int i = 0; i < size; i++) {
				GeneInfo geneInfo = geneList.get(i);

				ContentValues values = new ContentValues();
				values.put("gene_id",
						geneInfo.getGeneId()); // 流派id
				values.put("gene_name",
						geneInfo.getGeneName()); // 流派名称
				values.put("type", geneInfo.getType()); // 类型

				arr[i] = values;
			}

			result = resolver.bulkInsert(GeneRadioStyleTable.URI, arr);

		}

		return result;
	}


	/**
	 * Returns null, not an empty list, when the table is empty, the cursor is null or reading
	 * fails; the finally block closes the cursor on every path.
	 */
	public ArrayList<GeneInfo> getGeneInfoListByCursor() {
		Cursor cursor = resolver.query(GeneRadioStyleTable.URI,
				null, null, null, null);
		try {
			if (cursor != null && cursor.moveToFirst()) {
				ArrayList<GeneInfo> list = new ArrayList<GeneInfo>();
				do {
					list.add(getGeneInfoByCursor(cursor));
				} while (cursor.moveToNext());
				return list;
			}
		} catch (Exception e) {
			return null;
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return null;
	}

	/**
	 * Reads the current row only; the cursor must already be positioned.
	 */
	public GeneInfo getGeneInfoByCursor(Cursor cursor) {
		String geneId = cursor.getString(cursor
				.getColumnIndex("gene_id")); // gene_id
		String geneName = cursor.getString(cursor
				.getColumnIndex("gene_name"));// 流派名称
		int type = cursor.getInt(cursor
				.getColumnIndex("type"));// 类型
		return new GeneInfo(geneId, geneName, type);
	}

	/**
	 * Changes type for every row with this gene_id and returns the count; an empty id returns 0
	 * without an update.
	 */
	public int updateGeneRadioStyleType(String geneId, int type) {
		int result = 0;
		if (!TextUtils.isEmpty(geneId)) {
			ContentValues values = new ContentValues();
			values.put("type", type);
			result = resolver.update(GeneRadioStyleTable.URI,
					values, "gene_id=?", new String[] { geneId });
		}
		return result;
	}


	/**
	 * Moves every row whose type is currently 3 to the given type, whatever its gene_id, and
	 * returns how many rows changed.
	 */
	public int updateGeneRadioStyleType(int type) {
		ContentValues values = new ContentValues();
		values.put("type", type);
		return resolver.update(GeneRadioStyleTable.URI,
				values, "type=?", new String[] { String.valueOf(3)});

	}
	/**
	 * Counts all gene rows, giving -1 instead of 0 when there are none.
	 */
	public int queryAllGeneInfo(){
		Cursor cursor = resolver.query(GeneRadioStyleTable.URI, new String[] { "gene_id" },null, null, null);
		int count = -1;
		if (cursor != null&&cursor.getCount()>0) {

			count = cursor.getCount();

		}
		if (cursor != null) {
			cursor.close();
		}
		return count;

	}

	/**
	 * Takes no id: it counts rows whose type is 1, with -1 for none.
	 */
	public int queryAllGeneInfoById(){

		Cursor cursor = resolver.query(GeneRadioStyleTable.URI, new String[] { "gene_id" },"type=?", new String[]{String.valueOf(1)}, null);
		int count = -1;
		if (cursor != null&&cursor.getCount()>0) {

			count = cursor.getCount();

		}
		if (cursor != null) {
			cursor.close();
		}
		return count;

	}

	/**
	 * With confirmedOnly true only type 1 rows are taken; otherwise every row except type 2. Each id is
	 * followed by a comma, so ids 12 and 34 give "12,34,". No rows give an empty string.
	 */
	public String queryAllLikeIds(boolean confirmedOnly) {
		StringBuffer geneIds =new StringBuffer();
		Cursor cursor = null;
		if(confirmedOnly){
			cursor = resolver.query(GeneRadioStyleTable.URI, new String[] { "gene_id" },"type=?", new String[]{String.valueOf(1)}, null);
		}else {
			cursor = resolver.query(GeneRadioStyleTable.URI, new String[] { "gene_id" },"type!=?", new String[]{String.valueOf(2)}, null);
		}
		if (cursor != null ) {
			if (cursor.moveToFirst()) {
				do {
					geneIds.append(cursor.getString(0));
					geneIds.append(",");
				}while(cursor.moveToNext());
			}
			cursor.close();
		}

		return geneIds.toString();
	}

	/**
	 * Null selection empties the gene style table; addGeneRadioStyle calls this before inserting.
	 */
	public void deleteAllGeneInfo(){
		resolver.delete(GeneRadioStyleTable.URI, null, null);
	}






	// 添加我喜欢的...
	public Uri addMyLike(Song song,int state) {
		// song must not be null, since its id is read before any check. An existing row only gets
		// its like_unlike_null state updated and the method returns null; only a new insert
		// returns a Uri.
		Uri result = null;
		if(isSongLiked(song.getMusic_id())){
			updateSongState(song.getMusic_id(),state);
		}else {
			ContentValues values = new ContentValues();
			values.put("music_id", song.getMusic_id()); // 歌曲id
			values.put("music_name", song.getMusic_name()); // 歌名
			values.put("singer", song.getSinger()); // 歌手
			values.put("cover", song.getCover()); // 封面
			values.put("music_url", song.getUriString()); // 歌曲地址
			values.put("type", song.getMusic_type());//type
			values.put("like_unlike_null",state);//是否喜欢...
			result = resolver.insert(MyLikeTable.URI, values);
		}
		return result;
	}



	/**
	 * True whenever a row for the id exists, whatever like_unlike_null value it holds, so a stored
	 * unlike state still counts.
	 */
	public boolean isSongLiked(String musicId) {
		boolean result = false;
		if (TextUtils.isEmpty(musicId)) {
			return result;
		}
		Cursor cursor = resolver.query(MyLikeTable.URI, new String[] { "like_unlike_null" }, "music_id=?", new String[] { musicId }, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				result = true;
			}
			cursor.close();
		}
		return result;
	}

	/**
	 * Sets like_unlike_null on every row with this id and returns how many changed; an empty id
	 * gives 0.
	 */
	public int updateSongState(String musicId,int state) {
		int result = 0;
		if (!TextUtils.isEmpty(musicId)) {
			ContentValues values = new ContentValues();
			values.put("like_unlike_null", state);
			result = resolver.update(MyLikeTable.URI, values, "music_id=?", new String[] { musicId });
		}
		return result;
	}

	/**
	 * Returns the stored like_unlike_null of the first matching row, or -1 for an empty id or no
	 * row.
	 */
	public int querySongState(String music_id) {
		int result = -1;
		if (TextUtils.isEmpty(music_id)) {
			return result;
		}
		Cursor cursor = resolver.query(MyLikeTable.URI,
				new String[] { "like_unlike_null" },
				"music_id=?", new String[] { music_id }, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				result = cursor.getInt(0);
			}
			cursor.close();
		}
		return result;
	}

	/**
	 * Always inserts a row with read_count 1 and read_status 1 without looking for an existing
	 * one; queryByArticleId is how the table reports whether one exists.
	 */
	public Uri addArticleReadCount(ArticleDetailInfo articleDetailInfo){

		ContentValues values = new ContentValues();
		values.put("article_id", articleDetailInfo.getArticleId());
		values.put("read_count", 1);
		values.put("read_status", 1);

		return resolver.insert(ArticleReadCountTable.URI, values);
	}


	/**
	 * True when at least one row has this article id; an empty id returns false without querying.
	 */
	public boolean queryByArticleId(String articleId){
		boolean result = false;
		if (TextUtils.isEmpty(articleId)) {
			return result;
		}
		Cursor cursor = resolver.query(ArticleReadCountTable.URI, new String[] { "article_id",},"article_id=?", new String[]{articleId}, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				result = true;
			}
			cursor.close();
		}
		return result;

	}


	/**
	 * Inserts the id as given with no duplicate check and returns the provider's Uri.
	 */
	public Uri addCollectArticle(String articleId){
 		ContentValues values = new ContentValues();
		values.put("article_id", articleId);
 		return resolver.insert(CollectArticleTable.URI, values);
	}

	/**
	 * SQLite treats == like =, so this removes every collected row with this id.
	 */
	public void deleteCollectArticle(String articleId){
		resolver.delete(CollectArticleTable.URI,
				"article_id==?",
				new String[] { articleId });
	}

	/**
	 * True when the article has at least one collect row; an empty id returns false.
	 */
	public boolean queryCollectArticleById(String articleId){
		boolean result = false;
		if (TextUtils.isEmpty(articleId)) {
			return result;
		}
		Cursor cursor = resolver.query(CollectArticleTable.URI, new String[] { "article_id",},"article_id=?", new String[]{articleId}, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				result = true;
			}
			cursor.close();
		}
		return result;

	}
}
