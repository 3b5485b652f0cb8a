/*
 * Sets up process-wide services when the app starts and holds the state that screens share: the
 * login token, the current network state and one MusicController. onCreate puts an OkHttp-backed
 * Volley queue behind Glide, starts the database, server and downloader, listens for network
 * changes and local music broadcasts, and registers for push only in the main process. The network
 * checks read mState, which onNetWorkChanged refreshes and compares before and after, broadcasting
 * when the network becomes usable or unusable. Song lists from getSongListRequest and playback
 * broadcasts feed the MusicController, and onLogout and destroyAllData tear this state down.
 */
package com.selvivo;

import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.integration.volley.VolleyUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;
import com.selvivo.activity.R;
import com.selvivo.database.DB;
import com.selvivo.fragment.BaseFragment;
import com.selvivo.http.HttpDownloader;
import com.selvivo.http.HttpRequestManager;
import com.selvivo.http.OnHttpResultHandler;
import com.selvivo.http.Server;
import com.selvivo.models.GeneInfo;
import com.selvivo.models.RadioItem;
import com.selvivo.models.Song;
import com.selvivo.net.INetWorkListener;
import com.selvivo.net.NetWorkStateListener;
import com.selvivo.okhttp.OkHttpStack;
import com.selvivo.player.MusicController;
import com.selvivo.util.CacheUtils;
import com.selvivo.util.SettingUtil;
import com.selvivo.util.StorageUtil;
import com.selvivo.util.ToastUtils;
import com.selvivo.volley.VolleyRequestQueue;
import com.squareup.leakcanary.LeakCanary;
import com.squareup.okhttp.OkHttpClient;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.analytics.MobclickAgent;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself with NetWorkStateListener, so onNetWorkChanged runs on each reported
 * connectivity change.
 */
public class SelviVoApp extends Application implements INetWorkListener {


    /**
     * destroyAllData recycles this bitmap and sets it to null, so callers of the getter must
     * handle null afterwards.
     */
    private Bitmap mCacheRaidoBg = null;
    private NetWorkStateListener mNetWorkStateListener;
    private VolleyRequestQueue mVolleyRequestQueue;
    /**
     * Null or empty means logged out, per isLogined; setToken keeps it in step with the value
     * saved by SettingUtil.
     */
    private String mToken;
    /**
     * Holds one of the NetWorkStateListener STATE_ constants; any other value falls through every
     * switch below and yields false.
     */
    private int mState;
    private MusicController mMusicController;
    private boolean mInited = false;
    private boolean mLoadGeneSong = false;
    // 设置网络的标志
    private boolean isUseGprs = false;
    private boolean isUseGprsDownLoad = false;
    /**
     * Static and null until the copy thread assigns it, and it is assigned before the bytes are
     * written, so a non-null path does not mean the file is complete.
     */
    private static String logoPath;
    private static final String APP_ID = "YOUR_MIPUSH_APP_ID";
    private static final String APP_KEY = "YOUR_MIPUSH_APP_KEY";

    @Override
    public void onCreate() {
        super.onCreate();

        // Set before the other init steps so StorageUtil has a context from the start.
        StorageUtil.context = getApplicationContext();
        ToastUtils.initToast(this);
        // Reads the saved token so a login survives a restart.
        mToken = SettingUtil.getToken(this);
        LeakCanary.install(this);

        mVolleyRequestQueue = VolleyRequestQueue.newRequestQueue(this, new OkHttpStack(new OkHttpClient()));

        // Glide loads GlideUrl models through the shared Volley queue, so image traffic uses the
        // same OkHttp stack as API requests.
        Glide.get(this).register(GlideUrl.class, InputStream.class, new VolleyUrlLoader.Factory(mVolleyRequestQueue));


        // Must run before deleteNotFinishDownloadData, whose background task calls DB.get().
        DB.init(this);

        deleteNotFinishDownloadData();

        Server.init(this);

        HttpDownloader.init(this);

        mMusicController = new MusicController(this);

        mNetWorkStateListener = new NetWorkStateListener(this);
        mNetWorkStateListener.addListener(this);
        // Seeds mState once; later changes arrive through onNetWorkChanged.
        mState = mNetWorkStateListener.getState();

        registerMusicReceiver();

        copyLogoImage();

        MobclickAgent.openActivityDurationTrack(false);
        MobclickAgent.enableEncrypt(true);

        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);

        CacheUtils.initCacheUtils(getApplicationContext());

        // Restores the gene playlist from cache so it is available before getSongListRequest
        // refreshes it.
        mMusicController.setGenePlayList(CacheUtils.getGeneSongListFromCache());

        // Application.onCreate runs in every process of the app, so push registration is limited
        // to the main process.
        if (shouldInit()) {
            MiPushClient.registerPush(this, APP_ID, APP_KEY);
        }

    }

    /**
     * Scans the running processes for one whose pid equals this process's pid and whose name
     * equals the package name, which is the default main process name; returns false when none
     * matches.
     */
    private boolean shouldInit() {
        ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }


    private void copyLogoImage() {
        // Copies on a separate thread to keep disk I/O off the main thread.
        new Thread() {
            @Override
            public void run() {
                try {
                    InputStream inputStream = getResources().getAssets().open("share_logo_icon.png");
                    // Writes under selvivo/logoimage in external storage, creating the folders
                    // when missing.
                    String imgDir = Environment.getExternalStorageDirectory() + "/selvivo/logoimage";
                    File f = new File(imgDir);
                    if (!f.exists()) {
                        f.mkdirs();
                    }
                    logoPath = f.getAbsoluteFile() + "/logo.png";
                    OutputStream outputStream = new FileOutputStream(logoPath);
                    byte[] buffer = new byte[1024];
                    int len;
                    // Copies in 1024-byte chunks until read returns -1 at the end of the asset.
                    while (-1 != (len = inputStream.read(buffer))) {
                        outputStream.write(buffer, 0, len);
                    }
                    inputStream.close();
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }.start();

    }

    public static String getLogoPath() {
        return logoPath;
    }

    public MusicController getMusicController() {
        return mMusicController;
    }

    /**
     * Cancels every request in the shared queue that carries this tag.
     */
    public void cancelRequest(String tag) {
        mVolleyRequestQueue.cancelAll(tag);
    }

    public void setupRadioNotification(RadioItem item) {
    }

    public void setupSongNotification(Song item) {
    }

    public Bitmap getmCacheRaidoBg() {
        return mCacheRaidoBg;
    }

    public void setmCacheRaidoBg(Bitmap mCacheRaidoBg) {
        this.mCacheRaidoBg = mCacheRaidoBg;
    }

    /**
     * True for any non-empty token.
     */
    public boolean isLogined() {
        return !TextUtils.isEmpty(mToken);
    }

    public String getToken() {
        return mToken;
    }

    /**
     * Persists the token too; onLogout passes null to clear both.
     */
    public void setToken(String token) {
        mToken = token;
        SettingUtil.setToken(this, token);
    }

    public int getState() {
        return mState;
    }

    public boolean ismInited() {
        return mInited;
    }

    public void setmInited(boolean mInited) {
        this.mInited = mInited;
    }

    public boolean ismLoadGeneSong() {
        return mLoadGeneSong;
    }

    public void setmLoadGeneSong(boolean mLoadGeneSong) {
        this.mLoadGeneSong = mLoadGeneSong;
    }

    /**
     * Queues the request on the shared queue without consulting mState; network gating is done
     * separately by checkNetWork.
     */
    public void addRequest(Request request) {
        request.setRetryPolicy(request.getRetryPolicy());
        mVolleyRequestQueue.add(request);
    }

    // 网络状态: 0 = WIFI, 1 = GPRS, 2 = 无网络
    public boolean checkNetWork(Request request) {
        boolean result = false;
        switch (mState) {
            case NetWorkStateListener.STATE_GPRS:
                boolean wifiOnly = SettingUtil.getWifiOnly(this);
                if (wifiOnly && request != null) {
                    request.deliverError(new VolleyError(new NetworkResponse(getString(R.string.current_no_wifi).getBytes())));
                }
                result = !wifiOnly;
                break;
            case NetWorkStateListener.STATE_NONE:
                if (request != null) {
                    request.deliverError(new VolleyError(new NetworkResponse(getString(R.string.network_disable).getBytes())));
                }
                break;
            case NetWorkStateListener.STATE_WIFI:
                result = true;
                break;
        }
        return result;
    }


    /**
     * 返回当前网络是否可以操作
     */
    public boolean checkNetWorkEnable() {
        boolean result = false;
        switch (mState) {
            case NetWorkStateListener.STATE_GPRS:
                boolean wifiOnly = SettingUtil.getWifiOnly(this);
                result = !wifiOnly;
                break;
            case NetWorkStateListener.STATE_NONE:
                break;
            case NetWorkStateListener.STATE_WIFI:
                result = true;
                break;
        }
        return result;
    }

    /**
     * True only for STATE_GPRS.
     */
    public boolean isStateGprs() {
        boolean result = false;
        switch (mState) {
            case NetWorkStateListener.STATE_GPRS:
                result = true;
                break;
            case NetWorkStateListener.STATE_WIFI:
                break;
            case NetWorkStateListener.STATE_NONE:
                break;
        }
        return result;
    }

    /**
     * Clears the token, the password and the friend and SM sync data (times reset to -1), drops
     * unfinished downloads, and stops playback with both playlists emptied.
     */
    public void onLogout() {
        setToken(null);
        String uid = SettingUtil.getUid(this);
        String number = SettingUtil.getPhone(this);
        // The stored phone is cleared only when it equals the stored uid.
        if (!TextUtils.isEmpty(uid) && uid.equals(number)) {
            SettingUtil.setPhone(this, null);
        }
        // Runs on the calling thread, unlike the startup deletion, which runs in an AsyncTask.
        DB.get().deleteNotFinishDownload();
        HttpDownloader.get().cancelAll();
        SettingUtil.setPassword(this, null);
        SettingUtil.setFriendUpdateTime(this, -1);
        SettingUtil.setFriendNumbers(this, null);
        SettingUtil.setSMUpdateTime(this, -1);

        mMusicController.stop();
        mMusicController.getPlayList().clear();
        mMusicController.getGenePlayList().clear();

    }


    @Override
    public void onNetWorkChanged() {
        // Compares usability before and after the update, so broadcasts fire only on transitions,
        // with the wifi-only setting counted. Example: WIFI to GPRS with wifi-only on goes true to
        // false and calls onEnableToDisable; with it off, true to true sends nothing.
        boolean lastState = checkNetWorkEnable();
        mState = mNetWorkStateListener.getState();
        boolean curState = checkNetWorkEnable();
        if (lastState && !curState) {
            onEnableToDisable();
        } else if (!lastState && curState) {
            onDisableToEnable();
        }
    }

    private void onEnableToDisable() {
        // Stops all downloads before telling local receivers the network is unusable.
        HttpDownloader.get().cancelAll();
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.chrrs.cherrymusic.ACTION_WIFI_DISABLE"));
    }

    /**
     * Writes the styles to the database on an AsyncTask background thread.
     */
    public void updateGeneStyleType(ArrayList<GeneInfo> geneInfoList) {
        new UpdateGeneStyleTask().execute(geneInfoList);
    }

    /**
     * Android calls onTerminate only in emulated processes, so exit is the path that runs
     * destroyAllData on a device.
     */
    @Override
    public void onTerminate() {
        super.onTerminate();
        destroyAllData();
    }

    private void destroyAllData() {
        if (mCacheRaidoBg != null) {
            mCacheRaidoBg.recycle();
            mCacheRaidoBg = null;
        }
        // Stops the music service, unregisters the receiver registered in onCreate, then shuts
        // down the server, the downloader and the network listener.
        mMusicController.stopService();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(musicBroadcastReceiver);
        Server.get().shutDown();
        HttpDownloader.get().destroy();
        mNetWorkStateListener.destroy();
    }

    public void exit() {
        // new Handler() binds to the calling thread's Looper, so exit must be called from a thread
        // that has one; after 500 ms it reports the kill to analytics, tears down and kills the
        // process.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                MobclickAgent.onKillProcess(SelviVoApp.this);
                destroyAllData();
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }, 500);
    }

    /**
     * Listens only on the local broadcast manager, so only broadcasts sent within this app arrive.
     */
    private void registerMusicReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.chrrs.cherrymusic.action.STATE_UPDATE");
        filter.addAction("com.chrrs.cherrymusic.action.COMPLETION");
        filter.addAction("com.chrrs.cherrymusic.action.TIME_UPDATE");
        LocalBroadcastManager.getInstance(this).registerReceiver(musicBroadcastReceiver, filter);
    }

    private void onDisableToEnable() {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(BaseFragment.ACTION_NETWORK_ENABLE));
    }

    /**
     * Copies each player broadcast's extras into the MusicController; a missing extra arrives as
     * -1.
     */
    private final BroadcastReceiver musicBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "com.chrrs.cherrymusic.action.STATE_UPDATE": {
                    int state = intent.getIntExtra("state", -1);
                    mMusicController.setState(state);
                    break;
                }
                case "com.chrrs.cherrymusic.action.COMPLETION": {
                    int duration = intent.getIntExtra("duration", -1);
                    mMusicController.onCompletion(duration);
                    break;
                }
                case "com.chrrs.cherrymusic.action.TIME_UPDATE": {
                    int position = intent.getIntExtra("position", -1);
                    int duration = intent.getIntExtra("duration", -1);
                    // Sets the duration before the position.
                    updatePosition(position, duration);
                    break;
                }
            }
        }
    };

    private void updatePosition(int position, int duration) {
        mMusicController.setDuration(duration);
        mMusicController.setPosition(position);
    }

    /**
     * Only the first list passed to execute is written.
     */
    private class UpdateGeneStyleTask extends AsyncTask<ArrayList<GeneInfo>, Void, Void> {
        @Override
        protected Void doInBackground(ArrayList<GeneInfo>... params) {
            DB.get().addGeneRadioStyle(params[0]);
            return null;
        }
    }

    /**
     * Fetches the gene song list for the saved uid. On success, if the current song's from_type is
     * 0, the result replaces the play list, the current song is appended and the play index points
     * at it, e.g. 20 fetched songs give index 20. The gene list is replaced in every success case;
     * errors and finish are ignored.
     */
    public void getSongListRequest() {
        Request<ArrayList<Song>> request = HttpRequestManager.getGeneSongList(SettingUtil.getUid(SelviVoApp.this), new OnHttpResultHandler<ArrayList<Song>>() {
            @Override
            public void onSuccess(ArrayList<Song> result) {
                Song current = mMusicController.getCurrentSong();
                if (current != null) {
                    int from_type = current.getFrom_type();
                    if (from_type == 0) {
                        mMusicController.resetPlayList(result);
                        mMusicController.getPlayList().add(current);
                        mMusicController.setPlayIndex(mMusicController.getPlayList().size() - 1);
                    }
                }
                mMusicController.setGenePlayList(result);
            }

            @Override
            public void onError(int errNo, String msg) {

            }

            @Override
            public void onFinish() {

            }
        });
        addRequest(request);
    }

    /**
     * Only stored and returned here; no method of this class reads these flags.
     */
    public void setUseGprsPlay(boolean isUseGprs) {
        this.isUseGprs = isUseGprs;
    }

    public boolean getUseGprsPlay() {
        return isUseGprs;
    }

    public boolean getUseGprsDownLoad() {
        return isUseGprsDownLoad;
    }

    public void setUseGprsDownLoad(boolean isUseGprsDownLoad) {
        this.isUseGprsDownLoad = isUseGprsDownLoad;
    }

    /**
     * Removes unfinished download rows off the main thread at startup.
     */
    private class DeleteNotFinishDownloadTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            DB.get().deleteNotFinishDownload();
            return null;
        }
    }

    private void deleteNotFinishDownloadData() {
        new DeleteNotFinishDownloadTask().execute();
    }

}
