package com.selvivo.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.selvivo.http.HttpURLUtil;
import com.selvivo.http.request.HttpGeneSongListRequest;
import com.selvivo.models.Song;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Small values kept between starts in the "cache" preferences: the raw gene song list, the play
 * index in it, the launch page tag and the one-time flags.
 */
public class CacheUtils {

    private static final String NAME_CACHE = "cache";
    private static final String KEY_GENE_SONG_LIST = "gene_song_list";
    private static final String KEY_PLAY_INDEX = "play_index";

    private static Context mContext;

    public static void initCacheUtils(Context context) {
        mContext = context.getApplicationContext();
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(NAME_CACHE, Context.MODE_PRIVATE);
    }

    public static void putString(String key, String value) {
        getPreferences(mContext).edit().putString(key, value).apply();
    }

    /**
     * null when the key was never stored.
     */
    public static String getString(String key) {
        return getPreferences(mContext).getString(key, null);
    }

    /**
     * The gene song list last received from the server, parsed by HttpGeneSongListRequest. Empty, never null, when nothing is cached or the cached text does not parse.
     */
    public static ArrayList<Song> getGeneSongListFromCache() {
        String json = getString(KEY_GENE_SONG_LIST);
        if (json == null) {
            return new ArrayList<Song>();
        }
        try {
            return HttpGeneSongListRequest.parseSongs(new JSONArray(json));
        } catch (JSONException e) {
            e.printStackTrace();
            return new ArrayList<Song>();
        }
    }

    public static int getPlayIndex() {
        return getPreferences(mContext).getInt(KEY_PLAY_INDEX, 0);
    }

    public static void setPlayIndex(int playIndex) {
        getPreferences(mContext).edit().putInt(KEY_PLAY_INDEX, playIndex).apply();
    }

    public static boolean getBoolen(Context context, String key, boolean def) {
        return getPreferences(context).getBoolean(key, def);
    }

    public static void putBoolen(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).apply();
    }

    /**
     * Fetches url on the calling thread and writes it to dir + fileName. Failures are logged and
     * leave no partial file behind.
     */
    public static void downloadImage(String url, String dir, String fileName) {
        File file = new File(dir + fileName);
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(HttpURLUtil.getFullURL(url)).openConnection();
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                conn.disconnect();
                return;
            }
            InputStream is = conn.getInputStream();
            OutputStream os = new FileOutputStream(file);
            byte[] buffer = new byte[4096];
            int len;
            while ((len = is.read(buffer)) != -1) {
                os.write(buffer, 0, len);
            }
            os.close();
            is.close();
            conn.disconnect();
        } catch (IOException e) {
            e.printStackTrace();
            file.delete();
        }
    }
}
