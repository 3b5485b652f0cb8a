/*
 * Caches songs from the current play list for offline play and lists the songs already cached. A
 * loader reads the download table, a background task turns the cursor into songs, and the result
 * is copied into the static mDownloadList that backs the adapter. cacheRadio hands up to
 * downLoadCount songs from mCloneSongList to HttpDownloader. Local broadcasts then move the
 * progress bar and set the final success or failure state. The static lists and queuedCount
 * outlive the activity, so reopening the screen during a download restores its state from them and
 * from HttpDownloader. A delayed handler message returns the screen to idle three seconds after a
 * finish, failure or cancel.
 */
package com.selvivo.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.LoaderManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.selvivo.SelviVoApp;
import com.selvivo.adapter.CacheAdapter;
import com.selvivo.database.DB;
import com.selvivo.http.HttpDownloader;
import com.selvivo.models.Song;
import com.selvivo.player.MusicController;
import com.selvivo.util.SettingUtil;
import com.selvivo.util.StorageUtil;
import com.selvivo.util.ToastUtils;
import com.selvivo.view.RoundAngleImageView;

import java.util.ArrayList;

public class CacheRadioActivity extends BaseActivity implements View.OnClickListener, LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * Message code for mHandler. delaySetNoCacheState sends it delayed, and the receiver sends it
	 * at once when the network drops and some downloads have finished.
	 */
	private static final int NO_CACHE_STATE = 1;
	/**
	 * Cap on cached songs. At 160 entries cacheRadio refuses to start, and the load task cancels
	 * the running downloads.
	 */
	private static final int CACHE_UPPER_LIMIT = 160;

	public TextView playTv;
	private TextView titleTv;
	private TextView descTv;
	private ImageView mStateIv;
	private ListView listView;
	private RoundAngleImageView mTopIv;
	private TextView cacheStartTv;
	private ImageView cacheEmpty;
	private CacheAdapter cacheAdapter;
	private MusicController mMusicController;
	private ProgressBar mCacheProgressBar;
	/**
	 * Count of songs queued by the current cacheRadio call. It is copied into queuedCount and
	 * reset to zero, so the next call counts from zero.
	 */
	private int canDownLoadCount;
	/**
	 * Upper bound on the songs queued by one press of the cache button.
	 */
	private int downLoadCount = 16;
	/** Songs queued by the running cache task (at most downLoadCount); kept while the screen is reopened. */
	private static int queuedCount;

	/**
	 * Shared with CacheAdapter and the music controller. It is created once and afterwards only
	 * cleared and refilled, so the adapter's reference stays valid when the screen is reopened.
	 */
	public static ArrayList<Song> mDownloadList;
	/**
	 * Snapshot of the last play list taken while the current song's from_type was not 4.
	 */
	private static ArrayList<Song> mSongList = new ArrayList<Song>();
	/**
	 * Pool of songs still waiting to be cached. cacheRadio removes songs that are already cached,
	 * then queues from the head of the pool.
	 */
	private static ArrayList<Song> mCloneSongList = new ArrayList<Song>();
	public SelviVoApp mApp;
	private String TAG = CacheRadioActivity.class.getSimpleName();

	/**
	 * Runs on the main thread. It re-enables the cache button that delaySetNoCacheState disabled,
	 * and shows the idle state only if no new download has started in the meantime.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case NO_CACHE_STATE:
					cacheStartTv.setClickable(true);
					if (!HttpDownloader.get().isdownloading()) {
						noCacheState();
					}
					break;

				default:
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_cache);
		// The list is static, so it is created only on the first launch and keeps its contents
		// after that.
		if (mDownloadList == null) {
			mDownloadList = new ArrayList<Song>();
		}
		mApp = (SelviVoApp) getApplication();
		mMusicController = mApp.getMusicController();

		// Results of this loader arrive in onLoadFinished, and again each time the loader delivers
		// new data.
		getLoaderManager().initLoader(0, null, this);

		// The snapshot is refreshed only when the current song's from_type is not 4, so a play
		// list of from_type 4 songs never replaces the source list.
		Song currentSong = mMusicController.getCurrentSong();
		if (currentSong != null && currentSong.getFrom_type() != 4) {
			mSongList.clear();
			mSongList.addAll(mMusicController.getPlayList());
		}

		// The pool is refilled when it is empty or holds songs no longer in the source list;
		// otherwise it is kept, so a later press continues where the last one stopped. Example: a
		// pool [C,D] left from the list [A,B,C,D] stays as it is while that list is unchanged, but
		// a new list [E,F] replaces it with [E,F].
		if (mCloneSongList.size() == 0 || !mSongList.containsAll(mCloneSongList)) {
			mCloneSongList.clear();
			mCloneSongList.addAll(mSongList);
		}

		registerDownloadReceiver();
		findView();
		initView();
		initListener();

	}

	/**
	 * 初始化控件
	 */
	private void findView() {
		mCacheProgressBar = (ProgressBar) findViewById(R.id.cache_progress_bar);
		titleTv = (TextView) findViewById(R.id.cache_title_tv);
		descTv = (TextView) findViewById(R.id.cache_describe);
		mStateIv = (ImageView) findViewById(R.id.cache_state_icon_iv);
		mTopIv = (RoundAngleImageView) findViewById(R.id.cache_top_iv);
		listView = (ListView) findViewById(R.id.listView);
		cacheEmpty = (ImageView) findViewById(R.id.cache_empty_iv);
		cacheStartTv = (TextView) findViewById(R.id.cache_start_tv);
		playTv = (TextView) findViewById(R.id.cache_play_tv);

	}

	/**
	 * 初始化界面状态
	 */
	private void initView() {

		// Chooses idle, cancelling or caching from HttpDownloader's state, because the screen may
		// be reopened while an earlier download is still running.
		if (!HttpDownloader.get().isdownloading()) {
			noCacheState();
		} else {
			if (HttpDownloader.get().isCancelTasking()) {
				cancelTaskingState();
			} else {
				cachingState();
			}
			// The bar counts 100 per queued song, at most 16 * 100 = 1600. When
			// reopening during a download, it resumes from the downloader's running total.
			mCacheProgressBar.setMax(queuedCount * 100);// 设置进度条的最大值
			mCacheProgressBar.setProgress(HttpDownloader.get().getTotalPercent());
		}
		// The adapter wraps the shared list itself, so changes made in onPostExecute appear after
		// notifyDataSetChanged.
		cacheAdapter = new CacheAdapter(mDownloadList, getApplication());
		cacheAdapter.registerDataSetObserver(observer);
		listView.setAdapter(cacheAdapter);

	}

	/**
	 * 初始化点击监听
	 */
	private void initListener() {

		findViewById(R.id.cache_exit_iv).setOnClickListener(this);
		findViewById(R.id.cache_layout).setOnClickListener(this);
		playTv.setOnClickListener(this);
		cacheStartTv.setOnClickListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Plays the cached list, starting from the tapped row.
				mMusicController.playSongList(mDownloadList, position);
				cacheAdapter.notifyDataSetChanged();
				playTv.setText("结束缓存播放");
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Labels follow the downloader state. The play button text depends on whether the play
		// list starts with a from_type 4 song, and the button is greyed out and disabled when
		// nothing is cached.
		if (!HttpDownloader.get().isdownloading()) {
			cacheStartTv.setText("缓存");
		} else {
			cacheStartTv.setText("停止缓存");
		}

		ArrayList<Song> playList = mMusicController.getPlayList();
		if (playList != null && playList.size() > 0) {
			if (playList.get(0).getFrom_type() != 4) {
				playTv.setTextColor(getResources().getColor(R.color.white));
				playTv.setText("播放");
			} else {
				playTv.setTextColor(getResources().getColor(R.color.white));
				playTv.setText("结束缓存播放");
			}
		}

		if (mDownloadList.size() <= 0) {
			cacheEmpty.setVisibility(View.VISIBLE);
			playTv.setTextColor(getResources().getColor(R.color.cache_play_text_blue));
			playTv.setClickable(false);
		} else {
			cacheEmpty.setVisibility(View.GONE);
			playTv.setTextColor(getResources().getColor(R.color.white));
			playTv.setClickable(true);
		}
	}

	/**
	 * 设置缓存完成状态
	 */
	private void setCacheFinishSate() {

		// Shown when the last progress total equals queuedCount * 100 at the finish broadcast.
		titleTv.setText("缓存成功");
		cacheStartTv.setText("缓存");
		mCacheProgressBar.setProgress(0);
		mCacheProgressBar.setVisibility(View.GONE);
		mStateIv.setVisibility(View.VISIBLE);
		mStateIv.setImageResource(R.drawable.cache_finish);
		mTopIv.setImageResource(R.drawable.cache_raido_top_cacheing_icon);

	}

	/**
	 * 设置无缓存状态
	 */
	private void noCacheState() {

		// Hides the bar without resetting it; cachingState shows it again and cacheRadio sets its
		// max and progress.
		titleTv.setText("缓存电台");
		cacheStartTv.setText("缓存");
		mCacheProgressBar.setVisibility(View.GONE);
		mStateIv.setVisibility(View.GONE);
		descTv.setVisibility(View.VISIBLE);

	}

	/**
	 * 取消任务状态
	 */
	private void cancelTaskingState() {

		titleTv.setText("正在取消缓存任务...");
		cacheStartTv.setText("停止缓存");
		mCacheProgressBar.setVisibility(View.VISIBLE);
		mStateIv.setVisibility(View.GONE);
		descTv.setVisibility(View.GONE);

	}

	/**
	 * 正在缓存状态
	 */
	private void cachingState() {

		titleTv.setText("正在缓存...");
		cacheStartTv.setText("停止缓存");
		mCacheProgressBar.setVisibility(View.VISIBLE);
		mStateIv.setVisibility(View.GONE);
		descTv.setVisibility(View.GONE);

	}

	/**
	 * 设置缓存失败状态
	 */
	private void setCacheFeilState() {

		// Shown when the finish total falls short, and also when a press queues nothing.
		titleTv.setText("缓存失败");
		cacheStartTv.setText("缓存");
		mCacheProgressBar.setProgress(0);
		mCacheProgressBar.setVisibility(View.GONE);
		mStateIv.setVisibility(View.VISIBLE);
		mStateIv.setImageResource(R.drawable.cache_feil);
		mTopIv.setImageResource(R.drawable.cache_raido_top_cacheing_icon);

	}

	/**
	 * 退出动画
	 */
	@Override
	public void finish() {
		super.finish();
		// Replaces the default exit transition with a fade-out; it must follow finish to apply to
		// this close.
		overridePendingTransition(0, android.R.anim.fade_out);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.cache_exit_iv:
				finish();
				break;
			case R.id.cache_start_tv:
				// The network is checked first. On mobile data, caching starts only if the user
				// allowed it earlier; otherwise the dialog asks and stores the choice.
				if (!getApp().checkNetWorkEnable()) {
					Toast.makeText(this, R.string.network_disable, Toast.LENGTH_SHORT).show();
					return;
				}
				if (getApp().isStateGprs()) {
					if (getApp().getUseGprsDownLoad()) {
						cacheRadio();
					} else {
						showNoWifiDialog();
					}
				} else {
					cacheRadio();
				}
				break;
			case R.id.cache_play_tv:
				// Toggles playback. If the play list starts with a from_type 4 song, it switches
				// back to getGenePlayList; otherwise it plays the cached list from its first song.
				// In both cases the screen then closes, and with an empty play list nothing
				// happens.
				ArrayList<Song> playList = mMusicController.getPlayList();
				if (playList != null && playList.size() > 0) {
					if (playList.get(0).getFrom_type() == 4) {
						mMusicController.playSongList(mMusicController.getGenePlayList());
						playTv.setTextColor(getResources().getColor(R.color.white));
						playTv.setText("播放");
					} else {
						mMusicController.playDownload(mDownloadList, 0);
						playTv.setText("结束缓存播放");
					}
					finish();
				}

				break;

			default:
				break;
		}
	}

	private void cacheRadio() {
		if (mDownloadList.size() >= CACHE_UPPER_LIMIT) {
			ToastUtils.showDialog(this, R.drawable.cache_upper_limit);
			return;
		}
		// The same button stops a running download: it cancels all tasks, drops unfinished rows
		// from the table and shows the cancelling state for three seconds.
		if (HttpDownloader.get().isdownloading()) {

			HttpDownloader.get().cancelAll();

			DB.get().deleteNotFinishDownload();

			cancelTaskingState();

			delaySetNoCacheState();

		} else {

			cachingState();

			// Removes songs that are already cached so they are not queued again. This relies on
			// Song equality as used by removeAll.
			mCloneSongList.removeAll(mDownloadList);
			// Queues at most downLoadCount songs from the head of the pool. Example: a pool of 20
			// queues 16 and leaves 4; a pool of 5 queues 5, then the loop breaks.
			for (int j = 0; j < downLoadCount; j++) {

				if (mCloneSongList.size() > 0) {
					if (mCloneSongList.size() != 0) {
						HttpDownloader.get().download(mCloneSongList.get(0));
						mCloneSongList.remove(0);
						canDownLoadCount++;
					}
				} else {
					break;
				}
			}

			// Nothing was queued, so the pool was empty: a dialog and the failure state are shown,
			// then the screen returns to idle.
			if (canDownLoadCount <= 0) {

				ToastUtils.showDialog(this, R.drawable.cached);
				setCacheFeilState();
				delaySetNoCacheState();
				return;

			} else {

				queuedCount = canDownLoadCount;
				canDownLoadCount = 0;
				// The bar allows 100 per song, so for 5 queued songs it runs from 0 to 500.
				mCacheProgressBar.setMax(queuedCount * 100);// 设置进度条的最大值，初始值设为0
				mCacheProgressBar.setProgress(0);

			}
		}
	}

	/**
	 * 延迟设置无缓存状态
	 */
	private void delaySetNoCacheState() {
		// The button stays disabled for the 3000 ms until the handler restores the idle state, so
		// no press can start or cancel during that time.
		cacheStartTv.setClickable(false);
		mHandler.sendEmptyMessageDelayed(NO_CACHE_STATE, 3000);

	}

	/**
	 * 设置删除界面状态
	 */
	private void setDeleteViewState() {
		// Called when the network drops and no download has finished. It cancels the tasks,
		// removes every download row and the music folder's files, and records that no song is
		// cached.
		HttpDownloader.get().cancelAll();
		// 删除所有下载任务
		DB.get().deleteAllDownLoad();
		// 删除文件夹下的音乐文件
		StorageUtil.deleteSDCardFile(StorageUtil.getMusicDir());

		mCacheProgressBar.setProgress(0);

		SettingUtil.setHasSong(mApp, false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
		unregisterDownloadReceiver();
		// The observer was registered in initView. Pending messages are removed so that no delayed
		// state change reaches a destroyed activity.
		cacheAdapter.unregisterDataSetObserver(observer);
		mHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {

		return DB.get().getDownLoadLoader(this);

	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

		// A non-empty cursor is converted off the main thread; an empty or null one clears the
		// shared list at once.
		if (data != null && data.getCount() > 0) {
			new LoadListTask(0).execute(data);
		} else {
			mDownloadList.clear();
			cacheAdapter.notifyDataSetChanged();
			cacheEmpty.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {

	}

	private class LoadListTask extends AsyncTask<Cursor, Void, ArrayList<Song>> {

		final int position;

		public LoadListTask(int position) {
			this.position = position;
		}

		@Override
		protected ArrayList<Song> doInBackground(Cursor... params) {
			// A missing or closed cursor yields an empty list, which onPostExecute treats as
			// nothing cached.
			if (params[0] == null || params[0].isClosed()) {
				return new ArrayList<Song>();
			}
			try {
				// The shared list behind the adapter is only changed on the main thread, in
				// onPostExecute.
				return DB.get().getSongListByCursor(params[0]);

			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG, e.getMessage());
			}
			// On a conversion error the shared list itself is returned; onPostExecute recognises
			// it by identity and leaves it untouched.
			return mDownloadList;
		}

		@Override
		protected void onPostExecute(ArrayList<Song> result) {
			super.onPostExecute(result);
			if (CacheRadioActivity.this == null || CacheRadioActivity.this.isFinishing()) {
				return;
			}
			// Without this identity check, clearing mDownloadList before addAll of the same list
			// would leave it empty.
			if (result != mDownloadList) {
				mDownloadList.clear();
				mDownloadList.addAll(result);
			}
			if (result.size() <= 0) {
				cacheEmpty.setVisibility(View.VISIBLE);
				playTv.setTextColor(getResources().getColor(R.color.cache_play_text_blue));
				playTv.setClickable(false);
			} else {
				cacheEmpty.setVisibility(View.GONE);
				playTv.setTextColor(getResources().getColor(R.color.white));
				playTv.setClickable(true);
			}
			if (result != null && result.size() > 0) {
				cacheAdapter.notifyDataSetChanged();
			}
			// Keeps a play list that starts with a from_type 4 song in step with the cached songs.
			addPlayList(result);
			// Reaching the cap stops the running downloads and discards their unfinished rows.
			if (result.size() >= CACHE_UPPER_LIMIT) {
				HttpDownloader.get().cancelAll();
				DB.get().deleteNotFinishDownload();
				noCacheState();
				ToastUtils.showDialog(CacheRadioActivity.this, R.drawable.cache_upper_limit);
				return;
			}

		}
	}

	private void registerDownloadReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.chrrs.cherrymusic.ACTION_DOWNLOAD");
		filter.addAction("com.chrrs.cherrymusic.ACTION_WIFI_DISABLE");
		filter.addAction("com.chrrs.cherrymusic.ACTION_DOWNLOAD_FINISH_ALL");
		filter.addAction("com.chrrs.cherrymusic.action.UPDATE_SONG");
		LocalBroadcastManager.getInstance(this).registerReceiver(downloadBroadcastReceiver, filter);
	}

	private void unregisterDownloadReceiver() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(downloadBroadcastReceiver);
	}

	private final BroadcastReceiver downloadBroadcastReceiver = new BroadcastReceiver() {

		// Kept between broadcasts so the finish branch can compare the last reported total.
		int totalPercent;

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action != null && action.equals("com.chrrs.cherrymusic.ACTION_DOWNLOAD")) {

				int state = intent.getIntExtra("status", -1);
				totalPercent = intent.getIntExtra("totalPercent", -1);

				// A status of -1 is only logged; any other status with a totalPercent extra moves
				// the bar.
				if (state == -1) {
					Log.e("---------", "出错了");
				} else if (totalPercent != -1) {
					mCacheProgressBar.setProgress(totalPercent);
				}
			} else if (action != null && action.equals("com.chrrs.cherrymusic.ACTION_WIFI_DISABLE")) {
				Log.e("---------", "网络不可用");

				// On network loss, if at least one download has finished, the idle state is posted
				// and the has-song flag is set; otherwise all cached data is deleted.
				int count = DB.get().queryIsFinishDownload();
				if (count > 0) {
					Message message = mHandler.obtainMessage();
					message.what = NO_CACHE_STATE;
					mHandler.sendMessage(message);
					SettingUtil.setHasSong(mApp, true);
				} else {
					setDeleteViewState();
				}
			} else if (action != null && action.equals("com.chrrs.cherrymusic.ACTION_DOWNLOAD_FINISH_ALL")) {

				// Success needs totalPercent to equal queuedCount * 100, which is 1600 for 16
				// songs. totalPercent is the last value from ACTION_DOWNLOAD, and it stays -1 if
				// no progress extra ever arrived.
				if (totalPercent == queuedCount * 100) {

					setCacheFinishSate();

				} else {

					setCacheFeilState();

				}
				delaySetNoCacheState();

			} else if (action.equals("com.chrrs.cherrymusic.action.UPDATE_SONG")) {

				// Only refreshes the rows; the list contents are not reloaded here.
				cacheAdapter.notifyDataSetChanged();

			}
		}
	};

	/**
	 * Only disables the play button when the shared list is empty. Re-enabling is done in onStart
	 * and onPostExecute.
	 */
	DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			if (mDownloadList == null || mDownloadList.size() == 0) {
				playTv.setTextColor(getResources().getColor(R.color.cache_play_text_blue));
				playTv.setClickable(false);
			}
		}
	};

	/**
	 * Acts only when the controller's play list starts with a from_type 4 song and the cache list
	 * is non-empty; it then replaces that list's contents in place. If the list grew and the
	 * current song is from_type 4, the play index moves forward by one, for example from 1 to 2
	 * when 3 songs become 5.
	 */
	private void addPlayList(ArrayList<Song> cachePlayList) {
		ArrayList<Song> playList = mMusicController.getPlayList();
		int cachePlayListsize = cachePlayList.size();
		int playListSize = playList.size();
		if (playListSize > 0) {
			int from_type = playList.get(0).getFrom_type();
			if (from_type == 4) {
				if (!(cachePlayList.size() > 0)) {
					return;
				}
				playList.clear();
				playList.addAll(cachePlayList);

				if (cachePlayListsize > playListSize) {
					Song currentSong = mMusicController.getCurrentSong();
					if (currentSong != null && currentSong.getFrom_type() == 4) {
						int playIndex = mMusicController.getPlayIndex();
						mMusicController.setPlayIndex(playIndex + 1);
					}
				}

			}
		}

	}

	/**
	 * 网络改变对话弹框
	 */
	public void showNoWifiDialog() {
		// Confirming stores the mobile-data permission before calling cacheRadio, so later presses
		// on mobile data skip this dialog.
		final Dialog dialog = new Dialog(this);
		// getIdentifier gives 0 when the divider id is unknown, and findViewById then returns
		// null, hence the null check.
		int divierId = getResources().getIdentifier("android:id/titleDivider",null,null);
		View divider = dialog.findViewById(divierId);
		if (divider != null){
			divider.setBackgroundColor(android.graphics.Color.TRANSPARENT);
		}
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		View mView = LayoutInflater.from(this).inflate(R.layout.layout_no_wifi_dialog,null,false);
		TextView confirnTv = (TextView) mView.findViewById(R.id.confirm_tv);
		TextView cancleTv = (TextView) mView.findViewById(R.id.cancle_tv);
		TextView messageTv = (TextView) mView.findViewById(R.id.message_tv);
		confirnTv.setText("继续缓存");
		cancleTv.setText("取消缓存");
		messageTv.setText("“wifi”一言不合就挂啦！\n点击有风险，土豪请随意。");



		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.confirm_tv://继续缓存
						getApp().setUseGprsDownLoad(true);
						cacheRadio();//缓存电台
						dialog.dismiss();
						break;
					case R.id.cancle_tv://取消缓存
						dialog.dismiss();
						break;
					default:
						break;
				}
			}

		};

		confirnTv.setOnClickListener(clickListener);
		cancleTv.setOnClickListener(clickListener);
		dialog.setContentView(mView);
		dialog.show();
	}

}
