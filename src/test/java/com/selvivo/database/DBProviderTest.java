/*
 * Checks that DB's writes and queries agree with each other and with the content provider behind
 * DownloadTable.URI. One test round-trips gene styles and a song's like state through DB; the
 * other checks that a download row notifies its table's URI and can be read back through the
 * ContentResolver.
 */
package com.selvivo.database;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.database.Cursor;

import com.selvivo.database.table.DownloadTable;
import com.selvivo.models.GeneInfo;
import com.selvivo.models.Song;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class DBProviderTest {

    @Test
    public void rowsWrittenThroughDbComeBackThroughProvider() {
        DB db = DB.get();
        ArrayList<GeneInfo> genes = new ArrayList<GeneInfo>();
        genes.add(new GeneInfo("1", "流行", 1));
        genes.add(new GeneInfo("2", "摇滚", 2));
        genes.add(new GeneInfo("3", "民谣", 1));
        // addGeneRadioStyle returns the number of rows written, three here.
        assertEquals(3, db.addGeneRadioStyle(genes));
        assertEquals(3, db.queryAllGeneInfo());
        // Ids 1 and 3 carry 1 in the last field; the count 2 and the list "1,3," (each id followed
        // by a comma) both come from those two rows.
        assertEquals(2, db.queryAllGeneInfoById());
        assertEquals("1,3,", db.queryAllLikeIds(true));

        Song song = new Song("42", "歌", "歌手", "c.png", "http://x/42.mp3", 1, 0);
        db.addMyLike(song, Song.LIKE);
        assertEquals(Song.LIKE, db.querySongState("42"));
        // A second addMyLike for id 42 changes the state querySongState reports from LIKE to
        // UNLIKE.
        db.addMyLike(song, Song.UNLIKE);
        assertEquals(Song.UNLIKE, db.querySongState("42"));
        // An id never stored gives -1.
        assertEquals(-1, db.querySongState("43"));
    }

    /** A download row notifies its table's uri, so CacheRadioActivity's loader reloads. */
    @Test
    public void writesNotifyTheTableUri() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Song song = new Song("7", "歌", "歌手", "c.png", "http://x/7.mp3", 1, 0);
        DB.get().addDownLoad(song, 100, 1);
        // The first URI the resolver was notified of is the download table's.
        assertEquals(DownloadTable.URI, shadowOf(resolver).getNotifiedUris().get(0).uri);
        // The selection state=1 matches the single row added just above.
        Cursor cursor = resolver.query(DownloadTable.URI, DownloadTable.PROJECTION, "state=1", null, null);
        assertEquals(1, cursor.getCount());
        // The cursor carries the table URI as its notification URI, so observers registered on the
        // cursor hear of later writes to the table.
        assertEquals(DownloadTable.URI, cursor.getNotificationUri());
        cursor.close();
    }
}
