/*
 * Runs MusicService directly through onStartCommand and records every local broadcast it sends.
 * Audio comes from Robolectric's ShadowMediaPlayer. The receiver turns each broadcast into a short
 * string, so the tests can compare the events in order. TestUtil.idle advances time so that
 * preparation, playback and completion happen.
 */
package com.selvivo.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;

import com.selvivo.TestUtil;
import com.selvivo.models.Song;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MusicServiceTest {

    /**
     * The same URL is registered with ShadowMediaPlayer in setUp and placed in the song that
     * `send` builds; ShadowMediaPlayer has media info only for a URL that was registered.
     */
    private static final String URL = "http://stream02.musicsite.example/audio/1.wav";
    private static final String PREFIX = "com.chrrs.cherrymusic.action.";

    /**
     * Events in the order they were received, reset with each test instance.
     */
    private final List<String> events = new ArrayList<String>();
    private MusicService service;

    @Before
    public void setUp() {
        Context app = RuntimeEnvironment.getApplication();
        // Robolectric's stand-in for the audio device: a 3 s song that takes 200 ms to prepare.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(URL)),
                new ShadowMediaPlayer.MediaInfo(3000, 200));
        IntentFilter filter = new IntentFilter();
        for (String a : new String[]{"STATE_UPDATE", "TIME_UPDATE", "COMPLETION"}) {
            filter.addAction(PREFIX + a);
        }
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // For example, PREFIX + "STATE_UPDATE" with state 3 becomes "STATE_UPDATE 3"; a
                // missing extra shows as -1.
                String name = intent.getAction().substring(PREFIX.length());
                if (name.equals("STATE_UPDATE")) {
                    name += " " + intent.getIntExtra("state", -1);
                } else if (name.equals("COMPLETION")) {
                    name += " " + intent.getIntExtra("duration", -1);
                }
                events.add(name);
            }
        }, filter);
        // The service is created through Robolectric, and commands go straight to onStartCommand
        // instead of through startService.
        service = Robolectric.buildService(MusicService.class).create().get();
    }

    private void send(String action) {
        Intent intent = new Intent(PREFIX + action);
        if (action.equals("SONG")) {
            intent.putExtra("song", new Song("1", "歌", "歌手", "c.png", URL, 1, 0));
        }
        // Passes flags 0 and startId 1.
        service.onStartCommand(intent, 0, 1);
    }

    @Test
    public void songIsPreparedPlayedAndCompleted() {
        send("SONG");
        // 5000 ms covers the 200 ms preparation and the 3000 ms of playback.
        TestUtil.idle(5000);
        // The expected order is state 2, then state 3, then at least one time update, and
        // completion with duration 3000 as the last event; state 1 is never sent.
        assertEquals("STATE_UPDATE 2", events.get(0));
        assertEquals("STATE_UPDATE 3", events.get(1));
        assertTrue(events.indexOf("TIME_UPDATE") > 1);
        assertEquals("COMPLETION 3000", events.get(events.size() - 1));
        assertEquals(-1, events.indexOf("STATE_UPDATE 1"));
    }

    /** The mobile-data dialog pauses while the song prepares; accepting (PLAY) then starts it. */
    @Test
    public void pauseWhilePreparingWaitsForPlay() {
        send("SONG");
        send("PAUSE");
        // 1000 ms is well past the 200 ms preparation, so the song is ready but must not start.
        TestUtil.idle(1000);
        assertEquals(-1, events.indexOf("STATE_UPDATE 3"));
        assertEquals("STATE_UPDATE 4", lastState());
        send("PLAY");
        // A short idle is enough for PLAY to start the prepared song.
        TestUtil.idle(100);
        assertEquals("STATE_UPDATE 3", lastState());
    }

    /**
     * Returns the most recent STATE_UPDATE event, or null if none was received.
     */
    private String lastState() {
        String state = null;
        for (String e : events) {
            if (e.startsWith("STATE_UPDATE")) {
                state = e;
            }
        }
        return state;
    }
}
