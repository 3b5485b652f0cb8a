/*
 * Queues song downloads and runs them one at a time on a single worker thread. Each song is saved
 * to a temporary file that resumes from its current length and is renamed to the music path on
 * success. download() records the song in DB and downloadState, builds a DownloadTask and wakes
 * the worker, which probes the URL with HEAD, streams a ranged GET and broadcasts progress through
 * LocalBroadcastManager. Results go back through the Handler to onFinished or onError; a HEAD
 * probe that is not 200 instead fetches song detail and queues the task again with the new URL.
 * init() must run before get(), and destroy() stops the worker loop.
 */
package com.selvivo.http;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.selvivo.SelviVoApp;
import com.selvivo.database.DB;
import com.selvivo.models.Song;
import com.selvivo.models.SongDetail;
import com.selvivo.util.StorageUtil;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 下载管理
 */
public class HttpDownloader implements OnHttpDownloadHandler {

	public static final String ACTION_WIFI_DISABLE = "com.chrrs.cherrymusic.ACTION_WIFI_DISABLE";

	/**
	 * Status codes carried in the DOWNLOAD_STATUS extra of ACTION_DOWNLOAD broadcasts and passed
	 * to DB as the stored download state.
	 */
	public static final int STATUS_ERROR = -1;
	public static final int STATUS_DOWNING = 0;
	public static final int STATUS_SUCCESS = 1;
	public static final int STATUS_START_DOWNING = 2;
	public static final String ACTION_DOWNLOAD = "com.chrrs.cherrymusic.ACTION_DOWNLOAD";
	public static final String ACTION_DOWNLOAD_FINISH_ALL = "com.chrrs.cherrymusic.ACTION_DOWNLOAD_FINISH_ALL";
	public static final String DOWNLOAD_STATUS = "status";
	public static final String DOWNLOAD_PERCENT = "percent";
	public static final String DOWNLOAD_FILE_SIZE = "totalBytes";
	public static final String DOWNLOAD_DOWNLOAD_SIZE = "bytesReceived";
	public static final String DOWNLOAD_FILE_ID = "file_id";
	public static final String DOWNLOAD_ERROR_MSG = "msg";
	public static final String DOWNLOAD_TOTAL_PERCENT = "totalPercent";

	private static HttpDownloader mInstance;

	public static void init(Context context) {
		// Must run before any download is queued, since onSongDetailLoaded sets each task's
		// callback to this instance.
		mInstance = new HttpDownloader(context);
	}

	public static HttpDownloader get() {
		return mInstance;
	}

	public void destroy() {
		// isRunning is cleared before the notify, so the worker, once woken from wait(), leaves
		// its outer loop; cancelAll flags queued tasks so a running transfer stops at its next
		// read.
		isRunning = false;
		cancelAll();
		synchronized (runnable) {
			runnable.notify();
		}
		// Drops pending result messages so no onFinished or onError runs after app is set to null.
		handler.removeCallbacksAndMessages(null);
		app = null;
	}

	private SelviVoApp app;
	/**
	 * Keyed by music id; a present key means queued, downloading or finished, and it stops
	 * download() from queuing the same id again.
	 */
	private final HashMap<String, DownloadState> downloadState;
	/**
	 * Shared with the worker thread, which always works on the head and removes it only when that
	 * task ends, so changes are made under this list's lock.
	 */
	private final List<DownloadTask> taskQueue;
	private boolean isRunning;

	public HttpDownloader(Context context) {
		this.app = (SelviVoApp) context.getApplicationContext();
		downloadState = new HashMap<String, DownloadState>();
		taskQueue = new ArrayList<DownloadTask>();
		isRunning = true;
		new Thread(runnable).start();
	}

	/**
	 * 获取下载进度
	 */
	public int getStatus(String music_id) {
		// Returns -2 for an unknown id, 0 for a queued one, the shared mPercent while downloading
		// and 100 when finished; one shared value works because only one file downloads at a time.
		int percent = 0;
		if (!downloadState.containsKey(music_id)) {
			percent = -2;
		} else {
			if (downloadState.get(music_id) != DownloadState.NOTSTART) {
				if (downloadState.get(music_id) == DownloadState.DOWNLOADING) {
					percent = mPercent;
				} else if (downloadState.get(music_id) == DownloadState.FINISHED) {
					percent = 100;
				}
			}
		}
		return percent;
	}

	/**
	 * 取消一首歌曲的下载
	 */
	public void cancel(String music_id) {
		synchronized (taskQueue) {
			// Only the first queued task with this id is flagged: the worker skips it if not
			// started, or stops after the current buffer and keeps the temp file for a later
			// resume. The ERROR broadcast is how listeners learn of the cancel.
			downloadState.remove(music_id);
			for (DownloadTask task : taskQueue) {
				if (task.song.getMusic_id().equals(music_id)) {
					task.isCancel = true;
					LocalBroadcastManager.getInstance(app).sendBroadcast(
							new Intent(ACTION_DOWNLOAD)
									.putExtra(DOWNLOAD_STATUS, STATUS_ERROR)
									.putExtra(DOWNLOAD_FILE_ID, music_id)
									.putExtra(DOWNLOAD_PERCENT, 0));
					break;
				}
			}
		}

	}

	/**
	 * 取消所有的下载
	 */
	public void cancelAll() {
		// Set before taking the lock so isCancelTasking() reports it at once; downloadAllFinish
		// clears it when the worker drains the queue.
		cancelTasking = true;
		synchronized (taskQueue) {
			downloadState.clear();
			for (DownloadTask task : taskQueue) {
				task.isCancel = true;
			}
		}
	}

	/**
	 * 添加下载任务，如果这首歌曲已下载，直接通知下载完成
	 */
	public void download(Song music) {

		File mp3File = new File(StorageUtil.getMusicPath(music));
		// A file already at the music path counts as done: the DB row is added with its real size
		// or marked successful, and onFinished runs at once, which also adds to mCount.
		if (mp3File.exists()) {
			if (DB.get().getDownloadState(music.getMusic_id()) == -1) {
				DB.get().addDownLoad(music, mp3File.length(), STATUS_SUCCESS);
			} else {
				DB.get().updateDownloadState(music, STATUS_SUCCESS);
			}
			onFinished(music);
			Log.d("---download", "mp3File.exists()");
		} else {
			// 如果已经存在或者获取详细信息中就不重复获取详细信息
			if (!downloadState.containsKey(music.getMusic_id())) {
				// NOTSTART makes getStatus return 0, and the key blocks repeat calls for this id
				// while it stays in the map.
				downloadState
						.put(music.getMusic_id(), DownloadState.NOTSTART);
				if (DB.get().getDownloadState(music.getMusic_id()) == -1) {
					// -1 stands for an unknown size; the worker writes the real length after its
					// HEAD probe.
					DB.get().addDownLoad(music, -1L, STATUS_START_DOWNING);
				}
				LocalBroadcastManager.getInstance(app).sendBroadcast(
						new Intent(ACTION_DOWNLOAD)
								.putExtra(DOWNLOAD_STATUS,
										STATUS_START_DOWNING)
								.putExtra(DOWNLOAD_FILE_ID, music.getMusic_id())
								.putExtra(DOWNLOAD_PERCENT, 0));
				downloadSong(music);
			}
		}
	}

	private void downloadSong(Song music) {
		// The first attempt uses the song's own URI; detail is fetched from the server only after
		// the worker's HEAD probe fails.
		onSongDetailLoaded(music, null);
	}

	private void onSongDetailLoaded(Song music, SongDetail detail) {
		// Copying into an ExSong lets the resolved URL travel with the task and be compared on the
		// next retry.
		ExSong song = new ExSong();
		song.setMusic_type(music.getMusic_type());
		song.setMusic_id(music.getMusic_id());
		song.setMusic_name(music.getMusic_name());
		song.setSinger(music.getSinger());
		song.setSinger_id(music.getSinger_id());
		song.setCover(music.getCover());
		song.setFilePath(HttpURLUtil.getGeneFullURL(detail != null ? detail.getFilePath() : music.getUriString()));
		Log.d("获取下载url getFilePath", song.getFilePath() + "");
		// A retry that would queue the URL that has just failed ends as an error.
		if (music instanceof ExSong && TextUtils.equals(song.getFilePath(), ((ExSong) music).getFilePath())) {
			// The first call passes a plain Song, so this check applies only to retries, where
			// music is the ExSong of the failed task.
			onError(music.getMusic_id(), "下载地址不可用");
			return;
		}
		DownloadTask task = new DownloadTask();
		task.song = song;
		task.isCancel = false;
		task.isRunning = false;
		task.callback = mInstance;

		synchronized (taskQueue) {
			// equals compares music ids, so a song already waiting in the queue is not added
			// twice.
			if (!taskQueue.contains(task)) {
				taskQueue.add(task);
				// Wakes the worker if it is waiting on the runnable's monitor after draining the
				// queue.
				synchronized (runnable) {
					runnable.notify();
				}
			}
		}
	}

	private void getSongDetail(Song music) {
		loadSongDetailFromServer(music);
	}

	/** 是否有任务在执行 */
	private boolean downloading = false;
	/** 是否取消全部任务 */
	private boolean cancelTasking = false;
	/** 所有任务总体进度 */
	private int totalPercent = 0;

	/** 是否有任务在执行 */
	public boolean isdownloading() {
		return downloading;
	}

	/** 是否取消全部任务 */
	public boolean isCancelTasking() {
		return cancelTasking;
	}

	/** 所有任务总体进度：已完成文件数 * 100 + 当前文件进度 */
	public int getTotalPercent() {
		return totalPercent;
	}

	/** 已完成任务数 */
	private int mCount;
	/** 当前文件进度 */
	private int mPercent;

	private static final int DOWNLOAD_AGENT_MESSAGE = 1;
	private static final int DOWNLOAD_MESSAGE = 2;

	/**
	 * Built with the no-argument constructor, so messages run on the looper of the thread that
	 * constructed HttpDownloader; the worker posts here so result callbacks leave the download
	 * thread.
	 */
	private final Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			DownloadTask task = (DownloadTask) msg.obj;
			switch (msg.what) {
			case DOWNLOAD_AGENT_MESSAGE:
				// Reached when the HEAD probe is not 200: the server detail request either queues
				// the task again with a new URL or ends in onError.
				getSongDetail(task.song);
				break;
			case DOWNLOAD_MESSAGE:
				// arg1 is -1 only on the worker's exception path.
				if (msg.arg1 == -1) {
					task.callback.onError(task.song.getMusic_id(), "连接不了数据");
				} else {
					task.callback.onFinished(task.song);
				}
				break;
			default:
				break;
			}
		}
	};

	private void downloadAllFinish() {
		// Runs on the worker after each drained queue, resetting the batch counters and the
		// cancel-all flag for the next batch.
		mCount = 0;
		downloading = false;
		cancelTasking = false;
		LocalBroadcastManager.getInstance(app).sendBroadcast(
				new Intent(ACTION_DOWNLOAD_FINISH_ALL));
	}

	/**
	 * 下载任务出错
	 */
	@Override
	public void onError(String music_id, String msg) {
		Log.e("---onError", msg + "");
		// Removing both the state and the DB row lets a later download() call start this song
		// afresh.
		downloadState.remove(music_id);
		DB.get().deleteDownLoad(music_id);
		LocalBroadcastManager.getInstance(app).sendBroadcast(
				new Intent(ACTION_DOWNLOAD)
						.putExtra(DOWNLOAD_STATUS, STATUS_ERROR)
						.putExtra(DOWNLOAD_FILE_ID, music_id)
						.putExtra(DOWNLOAD_ERROR_MSG, msg));
	}

	/**
	 * 下载成功
	 */
	@Override
	public void onFinished(Song song) {
		// Counts finished files so totalPercent keeps rising across a batch; downloadAllFinish and
		// each worker pass reset it.
		mCount++;
		// save to db
		DB.get().updateDownloadState(song, STATUS_SUCCESS);
		downloadState.put(song.getMusic_id(), DownloadState.FINISHED);
		LocalBroadcastManager.getInstance(app).sendBroadcast(
				new Intent(ACTION_DOWNLOAD).putExtra(DOWNLOAD_FILE_ID,
						song.getMusic_id()).putExtra(DOWNLOAD_STATUS,
						STATUS_SUCCESS));
	}

	public enum DownloadState {
		FINISHED, DOWNLOADING, NOTSTART
	}

	public class ExSong extends Song {

		private String filePath;

		public String getFilePath() {
			return filePath;
		}

		public void setFilePath(String filePath) {
			this.filePath = filePath;
		}
	}

	/** 下载的对象 */
	class DownloadTask {
		ExSong song;
		/**
		 * Set from other threads by cancel and cancelAll and polled by the worker before a task
		 * starts and after each buffer.
		 */
		boolean isCancel;
		boolean isRunning;
		OnHttpDownloadHandler callback;

		@Override
		public boolean equals(Object o) {
			// Tasks are equal by music id, which contains() in onSongDetailLoaded relies on.
			if (o instanceof DownloadTask) {
				DownloadTask task = (DownloadTask) o;
				return task.song.getMusic_id().equals(song.getMusic_id());
			}
			return false;
		}
	}

	private final Runnable runnable = new Runnable() {

		@Override
		public void run() {
			// One pass per batch: drain the queue, report the batch finished, then sleep until
			// notified.
			while (isRunning) {
				mCount = 0;
				while (taskQueue.size() > 0) {
					downloading = true;
					DownloadTask task;
					synchronized (taskQueue) {
						// The head stays queued while downloading so cancel() can still find and
						// flag it.
						task = taskQueue.get(0);
					}
					if (task.isCancel) {
						synchronized (taskQueue) {
							taskQueue.remove(0);
						}
						continue;
					}
					final ExSong song = task.song;
					String path = StorageUtil.getMusicPath(song);
					File mp3File = new File(path);
					downloadState.put(song.getMusic_id(),
							DownloadState.DOWNLOADING);
					try {
						URL url = new URL(song.getFilePath());
						String fullPath = StorageUtil.getMusicTmpPath(song);
						File saveFile = new File(fullPath);
						// Bytes left in the temp file by an unfinished attempt mark where this
						// attempt resumes.
						long file_Pos = saveFile.length();
						HttpURLConnection conn = (HttpURLConnection) url
								.openConnection();
						conn.setConnectTimeout(5000);
						// HEAD checks the URL and reads the content length without fetching the
						// body.
						conn.setRequestMethod("HEAD");
						conn.setRequestProperty("user-Agent",
								"CherryMusic/1.0.1(android)");
						conn.setRequestProperty("Connection", "Keep-Alive");
						conn.connect();
						if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
							synchronized (taskQueue) {
								taskQueue.remove(0);
							}
							// 获取详细信息
							Message msg = handler
									.obtainMessage(DOWNLOAD_AGENT_MESSAGE);
							msg.obj = task;
							handler.sendMessage(msg);
							conn.disconnect();
							continue;
						}
						// getContentLength gives -1 when the server sends no length; the check
						// below turns that into an error after the DB row is written.
						long length = conn.getContentLength();
						if (DB.get().getDownloadState(song.getMusic_id()) != -1) {
							DB.get().updateDownloadState(song, STATUS_DOWNING);
							// 更新未完成表文件大小
							DB.get().updateDownloadFileSize(song.getMusic_id(),
									length);
						} else {
							DB.get().addDownLoad(song, length, STATUS_DOWNING);
						}
						if (length <= 0) {
							synchronized (taskQueue) {
								taskQueue.remove(0);
							}
							conn.disconnect();
							onError(song.getMusic_id(), "file size 0");
							continue;
						}
						// 重新设置
						conn = (HttpURLConnection) url.openConnection();
						conn.setConnectTimeout(5000);
						conn.setReadTimeout(20000);
						conn.setRequestMethod("GET");
						conn.setRequestProperty("user-Agent",
								"CherryMusic/1.0.1(android)");
						// Requests only the bytes not yet in the temp file.
						conn.setRequestProperty("Range", "bytes=" + file_Pos
								+ "-" + length);
						InputStream inStream = conn.getInputStream();
						// A server that ignores the range sends the whole file, written from the start.
						if (conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
							file_Pos = 0;
						}
						byte[] buffer = new byte[1024];
						int byteCount = 0;
						// In rwd mode every write to the content reaches the device synchronously,
						// so the file length matches what was written for the next resume.
						RandomAccessFile threadFile = new RandomAccessFile(
								saveFile, "rwd");
						threadFile.seek(file_Pos);
						// Starting from the resumed position means only a real change is
						// broadcast; for example 512000 of 1024000 bytes gives 50.
						int lastPercent = Math
								.round((float) file_Pos / length * 100);
						while ((byteCount = inStream.read(buffer, 0, 1024)) > 0
								&& !task.isCancel) {
							threadFile.write(buffer, 0, byteCount);
							file_Pos += byteCount;
							mPercent = Math.round((float) file_Pos / length
									* 100);
							// With two files finished in this batch and the current one at 40,
							// totalPercent is 240.
							totalPercent = mPercent + mCount * 100;
							// Broadcasting only when the rounded percent changes limits progress
							// broadcasts to one per percent step.
							if (mPercent != lastPercent) {
								lastPercent = mPercent;
								LocalBroadcastManager.getInstance(app)
										.sendBroadcast(
												new Intent(ACTION_DOWNLOAD)
														.putExtra(
																DOWNLOAD_STATUS,
																STATUS_DOWNING)
														.putExtra(
																DOWNLOAD_FILE_ID,
																song.getMusic_id())
														.putExtra(
																DOWNLOAD_FILE_SIZE,
																length)
														.putExtra(
																DOWNLOAD_DOWNLOAD_SIZE,
																file_Pos)
														.putExtra(
																DOWNLOAD_PERCENT,
																mPercent)
														.putExtra(
																DOWNLOAD_TOTAL_PERCENT,
																totalPercent));
							}
						}
						threadFile.close();
						inStream.close();

						synchronized (taskQueue) {
							// The head is removed only now, after the transfer, so cancel() could
							// still flag it during the transfer.
							taskQueue.remove(0);
						}
						if (!task.isCancel) {
							// A cancelled task keeps its temp file and sends no result, so the
							// next attempt resumes from it.
							saveFile.renameTo(mp3File);
							Message msg = handler
									.obtainMessage(DOWNLOAD_MESSAGE);
							msg.obj = task;
							handler.sendMessage(msg);
						}
					} catch (Exception e) {
						Log.e("-----------download e:", e + "");
						// Any exception, from a malformed URL to a dropped read, drops the task
						// and its state and is reported as an error through the handler.
						synchronized (taskQueue) {
							taskQueue.remove(0);
						}
						downloadState.remove(song.getMusic_id());
						Message msg = handler.obtainMessage(DOWNLOAD_MESSAGE);
						msg.arg1 = -1;
						msg.obj = task;
						handler.sendMessage(msg);
					}
				}
				downloadAllFinish();
				// The queue is checked under this lock, so a task queued since the loop above ended
				// is not slept through.
				synchronized (this) {
					// Inside the anonymous Runnable, this is the runnable object, the same monitor
					// that onSongDetailLoaded and destroy notify.
					try {
						// Re-checking isRunning keeps the worker from waiting after destroy() has
						// cleared it.
						if (taskQueue.isEmpty() && isRunning) {
							wait();
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}

		}
	};

	private void loadSongDetailFromServer(final Song song) {
		// Queues a detail request on the app; the song passed here is the ExSong of the failed
		// task.
		app.addRequest(HttpRequestManager.getSongDetail(song.getMusic_id(),
				song.getMusic_type(), new OnHttpResultHandler<SongDetail>() {

					@Override
					public void onSuccess(SongDetail data) {
						// A null detail is not saved, and the retry then builds its URL from the
						// song's URI.
						if (data != null) {
							new SaveSongDetailTask().execute(data);
						}
						onSongDetailLoaded(song, data);
					}

					@Override
					public void onError(int errCode, String msg) {
						HttpDownloader.this.onError(song.getMusic_id(), msg);
					}

					@Override
					public void onFinish() {
					}
				}));
	}

	private class SaveSongDetailTask extends
			AsyncTask<SongDetail, Void, Void> {
		@Override
		protected Void doInBackground(SongDetail... params) {
			// Runs on AsyncTask's background thread, keeping the DB write off the thread that
			// delivered the result.
			DB.get().addSongDetail(params[0]);
			return null;
		}
	}
}
