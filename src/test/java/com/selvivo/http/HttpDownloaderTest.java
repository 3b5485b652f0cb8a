/*
 * Starts downloads through HttpDownloader against StubServer and records the final status each one
 * broadcasts on the local broadcast manager. setUp starts the server, then registers a receiver
 * that fills `outcome`, keyed by music id. The `download` helper starts a download and blocks
 * until that id has a final status. The tests then check that status, the file on disk, the
 * database row and the downloader's own status for the id.
 */
package com.selvivo.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.selvivo.TestUtil;
import com.selvivo.database.DB;
import com.selvivo.models.Song;
import com.selvivo.stub.StubServer;
import com.selvivo.util.StorageUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.HashMap;

/** The download worker against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class HttpDownloaderTest {

    /** Last final status (success or error) broadcast for each music id. */
    private final HashMap<String, Integer> outcome = new HashMap<>();

    @Before
    public void setUp() throws Exception {
        // The server must be running before any download request is made.
        StubServer.start();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                int status = intent.getIntExtra(HttpDownloader.DOWNLOAD_STATUS, 0);
                // Other statuses are ignored, including 0 when the extra is missing, so `outcome`
                // holds only finished downloads; a later final broadcast for the same id
                // overwrites the earlier one.
                if (status == HttpDownloader.STATUS_SUCCESS || status == HttpDownloader.STATUS_ERROR) {
                    outcome.put(intent.getStringExtra(HttpDownloader.DOWNLOAD_FILE_ID), status);
                }
            }
        }, new IntentFilter(HttpDownloader.ACTION_DOWNLOAD));
    }

    /**
     * The URL path comes from `file`, not `id`, so a test can pair an id with another path, such
     * as id 1002 with "old1002". The call waits up to 10 s for the id to appear in `outcome`.
     */
    private int download(String id, String file) {
        Song song = new Song(id, "歌" + id, "歌手", "c.png", "http://stream02.musicsite.example/audio/" + file + ".wav", 1, 0);
        HttpDownloader.get().download(song);
        TestUtil.waitUntil("download of " + id, 10000, () -> outcome.containsKey(id));
        return outcome.get(id);
    }

    /** A song URL the server refuses is replaced by the one the song's detail gives. */
    @Test
    public void refusedUrlFallsBackToDetailUrl() {
        assertEquals(HttpDownloader.STATUS_SUCCESS, download("1002", "old1002"));
        // The file is looked up through a new Song that has the same id and blank text fields.
        assertTrue(new File(StorageUtil.getMusicPath(new Song("1002", "", "", "", "", 1, 0))).isFile());
    }

    /** A failed download is reported, its row dropped, and the id can be downloaded again. */
    @Test
    public void failedDownloadIsReportedAndForgotten() {
        // Id and path 99999 are expected to fail.
        assertEquals(HttpDownloader.STATUS_ERROR, download("99999", "99999"));
        assertEquals(-1, DB.get().getDownloadState("99999"));
        assertEquals(-2, HttpDownloader.get().getStatus("99999"));
    }
}
