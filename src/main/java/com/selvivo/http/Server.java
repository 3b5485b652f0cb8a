/*
 * Runs the app's network work. One process-wide instance, created by init and returned by get,
 * owns a thread pool on which requests run. Before queuing work, checkNetWork reads the app's
 * connection state and the wifi-only setting, and reports any refusal through the caller's
 * OnHttpResultHandler. downloadLrc posts its results back through a Handler bound to the calling
 * thread. getExtra builds the shared query string from device details captured once in the
 * constructor plus the current token and uuid. init must run before get. shutDown clears the pool
 * and app, so no other method may be called after it.
 */
package com.selvivo.http;

import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.selvivo.SelviVoApp;
import com.selvivo.activity.R;
import com.selvivo.net.NetWorkStateListener;
import com.selvivo.util.MetaUtil;
import com.selvivo.util.SettingUtil;
import com.selvivo.util.StorageUtil;
import com.selvivo.util.VersionUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class Server {

    private static final String CHARSETNAME = "utf-8";

    /**
     * Local broadcast action names. Of these, this class sends only ACTION_TOKEN_OUT_OF_DATE.
     */
    public static final String ACTION_LOGIN = "com.chrrs.cherrymusic.ACTION_LOGIN";
    public static final String ACTION_LOGOUT = "com.chrrs.cherrymusic.ACTION_LOGOUT";
    public static final String ACTION_TOKEN_OUT_OF_DATE = "com.chrrs.cherrymusic.ACTION_TOKEN_OUT_OF_DATE";

    // token过期
    public static final int CODE_TOKEN_OUT_OF_DATE = 402;


    /**
     * Assigned by init. get returns null until init has run, and each later init replaces it.
     */
    private static Server instance;

    private ThreadPoolExecutor pool;
    private SelviVoApp app;

    /**
     * Read from settings at construction and replaceable through setUuid. getExtra reads the
     * current value on every call.
     */
    private String uuid;

    /**
     * Device and build details fixed at construction and reused by every getExtra call.
     */
    private final String extra_platform;
    private final String extra_version;
    private final String extra_market;
    private final String extra_model;

    public static final int PAGE_COUNT = 20;

    public static void init(SelviVoApp application) {
        instance = new Server(application);
    }

    public static Server get() {
        return instance;
    }

    public Server(SelviVoApp application) {

        app = application;

        // Core threads match the CPU count, and threads above the core size are reclaimed after
        // one second idle. The queue is unbounded, so submitted tasks wait in it rather than being
        // refused.
        final int NUMBER_OF_CORES = Runtime.getRuntime().availableProcessors();

        final int MAXIMUM_POOL_SIZE = Math.max(NUMBER_OF_CORES, 4);

        pool = new ThreadPoolExecutor(NUMBER_OF_CORES, MAXIMUM_POOL_SIZE,
                1, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(),
                new ThreadPoolExecutor.CallerRunsPolicy());

        //参数初始化
        extra_platform = "Android" + Build.VERSION.RELEASE;// 平台加版本号(必须)
        extra_version = VersionUtil.getNowVersionName(app); // 版本号(必须)
        extra_market = MetaUtil.getMetaChannel(application);//市场号(必须)
        extra_model = Build.MODEL;

        uuid = SettingUtil.getUUID(application);

    }

    /**
     * Replaces the uuid used by later getExtra calls.
     */
    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * Lets already queued tasks finish, then drops the pool and app references. execute, getExtra
     * and the network methods dereference these.
     */
    public void shutDown() {

        if (pool != null) {
            pool.shutdown();
            pool = null;
        }
        app = null;
    }

    public void execute(Runnable command) {
        pool.execute(command);
    }

    /**
     * Fills URL_EXTRA_FORMAT in its order: platform, version, market, model, token, uuid, test
     * flag. Platform, version and model are URL-encoded as UTF-8. The token is read from the app
     * on each call, so it reflects the latest login state. If formatting or encoding throws, the
     * error is logged and null is returned.
     */
    public String getExtra() {

        String extra = null;

        try {
            extra = String.format(
                    HttpURLUtil.URL_EXTRA_FORMAT,
                    URLEncoder.encode(extra_platform, CHARSETNAME),
                    URLEncoder.encode(extra_version, CHARSETNAME),
                    extra_market,
                    URLEncoder.encode(extra_model, CHARSETNAME),
                    app.getToken(),
                    uuid,
                    HttpURLUtil.TEST_VERSION ? "1" : "0");
        } catch (Exception e) {
            Log.e("server.getExtra()", e.getMessage());
            e.printStackTrace();
        }

        return extra;

    }

    /**
     * Returns true when a request may go ahead: on wifi always, on mobile data only if the
     * wifi-only setting is off, and with no network never. Each refusal calls onError(-1, message)
     * and then onFinish synchronously on the caller's thread, so the caller must not report it
     * again. Any other state value matches no case and returns false without notifying the
     * handler.
     */
    private <E> boolean checkNetWork(final OnHttpResultHandler<E> handler) {

        final int state = app.getState();

        boolean result = false;

        switch (state) {

            // 网络正常
            case NetWorkStateListener.STATE_WIFI:
                result = true;
                break;

            // 移动网络
            case NetWorkStateListener.STATE_GPRS:
                boolean wifiOnly = SettingUtil.getWifiOnly(app);
                if (wifiOnly && handler != null) {
                    handler.onError(-1, app.getString(R.string.current_no_wifi));
                    handler.onFinish();
                }
                result = !wifiOnly;
                break;


            // 网络不可用
            case NetWorkStateListener.STATE_NONE:
                if (handler != null) {
                    handler.onError(-1, app.getString(R.string.network_disable));
                    handler.onFinish();
                }
                break;
        }

        return result;
    }

    /**
     * Acts only while the app holds a non-empty token. Logout runs on the pool while
     * ACTION_TOKEN_OUT_OF_DATE is broadcast locally at once, so receivers can get it before
     * onLogout has returned.
     */
    public synchronized void onTokenOutOfDate() {

        if (!TextUtils.isEmpty(app.getToken())) {
            pool.execute(new Runnable() {
                @Override
                public void run() {
                    app.onLogout();
                }
            });
            LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(ACTION_TOKEN_OUT_OF_DATE));
        }
    }


    /**
     * Downloads urlStr on the pool to the lyric path for this name and artist, then gives that
     * path to onSuccess. The Handler is created on the calling thread, so that thread needs a
     * Looper, and every callback runs there. onFinish is posted in finally, so it always arrives
     * after any onSuccess or onError.
     */
    public void downloadLrc(final String music_name, final String artist, final String urlStr, final OnHttpResultHandler<String> httpHandler) {

        if (checkNetWork(httpHandler)) {

            final Handler handler = new Handler();

            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        URL url = new URL(urlStr);
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();

                        final String pathName = StorageUtil.getLrcPath(music_name, artist);

                        File file = new File(pathName);

                        InputStream is = conn.getInputStream();

                        // createNewFile returns false when the file already exists. In that case
                        // nothing is read or written, and only onFinish reaches the handler.
                        if (file.createNewFile()) {

                            FileOutputStream fos = new FileOutputStream(file);

                            // Copies in 1024-byte chunks until read returns -1 at the end of the
                            // stream.
                            byte[] buffer = new byte[1024];

                            int byteCount;
                            while ((byteCount = is.read(buffer)) != -1) {
                                fos.write(buffer, 0, byteCount);
                            }
                            fos.flush();
                            fos.close();
                            is.close();

                            if (httpHandler != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        httpHandler.onSuccess(pathName);
                                    }
                                });
                            }

                        }

                    } catch (final Exception e) {
                        // Any failure, including an HTTP error status thrown from getInputStream
                        // or an I/O error, is reported as code -1 with the exception's message.
                        if (httpHandler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    httpHandler.onError(-1, e.getMessage());
                                }
                            });
                        }
                    } finally {
                        if (httpHandler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    httpHandler.onFinish();
                                }
                            });
                        }
                    }
                }
            };

            pool.execute(runnable);
        }
    }

}
