package com.selvivo.util;

import android.content.Context;
import android.os.Environment;

import com.selvivo.models.Song;

import java.io.File;

/**
 * Paths of the app's files under "selvivo" on the SD card (the app's files dir when no card is
 * mounted). Each directory is created when its path is asked for, so callers can write at once.
 */
public class StorageUtil {

    /**
     * Set by SelviVoApp.onCreate before any path is asked for.
     */
    public static Context context;

    private static final String ROOT_DIR = "selvivo";
    private static final String MUSIC_DIR = "music";
    private static final String LRC_DIR = "lrc";
    private static final String LAUNCH_IMAGE_DIR = "launchimage";

    private static File getDir(String name) {
        File root;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            root = new File(Environment.getExternalStorageDirectory(), ROOT_DIR);
        } else {
            root = new File(context.getFilesDir(), ROOT_DIR);
        }
        File dir = new File(root, name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public static String getMusicDir() {
        return getDir(MUSIC_DIR).getAbsolutePath();
    }

    /**
     * The downloaded file of a song, named after its music id, which is all a download row keeps.
     */
    public static String getMusicPath(Song song) {
        return new File(getMusicDir(), song.getMusic_id() + ".mp3").getAbsolutePath();
    }

    /**
     * The partial file of a running download, in the same directory so it can be renamed to
     * getMusicPath when complete.
     */
    public static String getMusicTmpPath(Song song) {
        return getMusicPath(song) + ".tmp";
    }

    public static String getLrcPath(String musicName, String artist) {
        return new File(getDir(LRC_DIR), musicName + "-" + artist + ".lrc").getAbsolutePath();
    }

    /**
     * Ends with a separator, since callers append the file name directly.
     */
    public static String getLanuchImageDir() {
        return getDir(LAUNCH_IMAGE_DIR).getAbsolutePath() + File.separator;
    }

    /**
     * Deletes the files in dir; the directory itself stays.
     */
    public static void deleteSDCardFile(String dir) {
        File[] files = new File(dir).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    file.delete();
                }
            }
        }
    }

    /**
     * Deletes one song's downloaded file and any partial file of it.
     */
    public static void deleteSDCardSongFile(Song song) {
        new File(getMusicPath(song)).delete();
        new File(getMusicTmpPath(song)).delete();
    }
}
