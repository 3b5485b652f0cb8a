/*
 * Drives the app's MusicController and checks what it asks MusicService to do by reading the
 * service intents that Robolectric recorded on the application. The controller sends these intents
 * from an executor, so lastSongSent polls until they stop arriving. The tests cover skipping an
 * un-liked song on completion, playing after the list has been emptied, and resuming a cached gene
 * list from a saved index.
 */
package com.selvivo.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.selvivo.SelviVoApp;
import com.selvivo.database.DB;
import com.selvivo.models.Song;
import com.selvivo.util.CacheUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MusicControllerTest {

    /**
     * This one application owns the controller under test and records the services that are
     * started.
     */
    private final SelviVoApp app = (SelviVoApp) RuntimeEnvironment.getApplication();

    private static Song song(String id) {
        // The stream URL is built from the id; the remaining fields are the same for every test
        // song.
        return new Song(id, "歌" + id, "歌手", "c.png", "http://stream02.musicsite.example/audio/" + id + ".wav", 1, 0);
    }

    /** The last SONG intent the controller sent to MusicService, after its executor has run. */
    private String lastSongSent() throws InterruptedException {
        String id = null;
        boolean got;
        // Each 200 ms round drains every recorded intent. Polling goes on while nothing has been
        // seen yet or the last round brought new intents, and stops after 5 s at most. The result
        // is the last SONG id or "STOP", and null if neither arrived.
        long deadline = System.currentTimeMillis() + 5000;
        do {
            Thread.sleep(200);
            got = false;
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                got = true;
                if ("com.chrrs.cherrymusic.action.SONG".equals(intent.getAction())) {
                    id = ((Song) intent.getParcelableExtra("song")).getMusic_id();
                } else if ("com.chrrs.cherrymusic.action.STOP".equals(intent.getAction())) {
                    id = "STOP";
                }
            }
        } while ((id == null || got) && System.currentTimeMillis() < deadline);
        return id;
    }

    /** At the end of a song, an un-liked next song is dropped and the one after it plays. */
    @Test
    public void completionSkipsUnlikedSong() throws Exception {
        MusicController controller = app.getMusicController();
        ArrayList<Song> list = new ArrayList<Song>();
        list.add(song("A"));
        list.add(song("B"));
        list.add(song("C"));
        // B is marked un-liked before the list starts playing.
        DB.get().addMyLike(list.get(1), Song.UNLIKE);
        controller.playSongList(list, 0);
        assertEquals("A", lastSongSent());

        // Reports the end of A to the controller, passing 3000 as the argument.
        controller.onCompletion(3000);
        assertEquals("C", lastSongSent());
        assertEquals("C", controller.getCurrentSongID());
        assertFalse(controller.getPlayList().contains(song("B")));
    }

    /** Removing the only song leaves index -1; a song added then still plays. */
    @Test
    public void songAddedToEmptiedListPlays() throws Exception {
        MusicController controller = app.getMusicController();
        controller.playSong(song("A"));
        assertEquals("A", lastSongSent());
        // Removing index 0 empties the list.
        controller.removeSong(0);
        controller.addSongToPlayList(song("B"));
        controller.playSong(song("B"));
        assertEquals("B", lastSongSent());
    }

    /** The saved index may be the appended current song, one past the cached gene list. */
    @Test
    public void savedIndexPastCachedListStartsItFromTheTop() throws Exception {
        // The cache holds two songs with relative URLs; the second has a null geneId.
        CacheUtils.putString("gene_song_list", "[{\"musicId\":\"1\",\"songName\":\"a\",\"singer\":\"s\",\"musicImg\":\"\","
                + "\"musicUrl\":\"/audio/1.wav\",\"geneId\":3},{\"musicId\":\"2\",\"songName\":\"b\",\"singer\":\"s\","
                + "\"musicImg\":\"\",\"musicUrl\":\"/audio/2.wav\",\"geneId\":null}]");
        // Index 2 is one past the last cached entry, whose indices are 0 and 1.
        CacheUtils.setPlayIndex(2);
        ArrayList<Song> cached = CacheUtils.getGeneSongListFromCache();
        assertEquals(2, cached.size());
        app.getMusicController().playSongList(cached, CacheUtils.getPlayIndex());
        // The out-of-range index makes playback start from the first song, id "1".
        assertEquals("1", lastSongSent());
    }
}
