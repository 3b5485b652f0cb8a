/*
 * Runs the gene radio end to end with Robolectric. Each test logs in a new user through TestUtil,
 * and MusicController drives a MusicService created directly in setUp. waitFor is the main loop:
 * while TestUtil.waitUntil runs the looper, it passes every service intent Robolectric recorded to
 * onStartCommand, so controller commands act in order. setNetwork switches between wifi and mobile
 * data and broadcasts the change. openRadio gives a new user chosen genes and opens the home
 * screen's panel. The tests cover genes, likes, the mobile-data prompt, caching, the cache list
 * and the media button.
 */
package com.selvivo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.selvivo.SelviVoApp;
import com.selvivo.TestUtil;
import com.selvivo.database.DB;
import com.selvivo.fragment.BaseFragment;
import com.selvivo.http.HttpRequestManager;
import com.selvivo.http.OnHttpResultHandler;
import com.selvivo.models.CollectSong;
import com.selvivo.models.GeneInfo;
import com.selvivo.models.Song;
import com.selvivo.player.MusicController;
import com.selvivo.player.MusicService;
import com.selvivo.stub.StubServer;
import com.selvivo.util.StorageUtil;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

/**
 * The gene radio's jobs, each from the start, against the stand-in server. MusicService plays
 * under Robolectric (ShadowMediaPlayer is the audio device: every song lasts 2.5 s, so its
 * remaining time reads 00:02 even when the first update comes a frame after the start); the
 * commands the controller sends with startService are handed to it as Android would.
 */
@RunWith(RobolectricTestRunner.class)
public class RadioJobsTest {

    /**
     * The Robolectric application; its music controller and gprs-play flag are checked by the
     * tests.
     */
    private SelviVoApp app;
    /**
     * The app's own controller; its state and current song id are what playing() checks.
     */
    private MusicController controller;
    /**
     * Created without any intent; it only receives commands through waitFor.
     */
    private MusicService service;

    @After
    public void tearDown() {
        TestUtil.cleanUp();
    }

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        app = (SelviVoApp) RuntimeEnvironment.getApplication();
        controller = app.getMusicController();
        // Every source reports a 2500 ms length and a preparation delay of 0, so prepare completes
        // at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2500, 0));
        service = Robolectric.buildService(MusicService.class).create().get();
        MainActivity.runing = false;   // static: a dialog left open by another test class
        // Every test starts on wifi, so the mobile-data prompt shows only after setNetwork(false).
        setNetwork(true);
    }

    // ---- helpers ----

    /** Wifi connected, or only mobile data, announced the way Android does. */
    private void setNetwork(boolean wifi) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE);
        // Wifi is connected only when wifi is true, while mobile data is always connected, so
        // false leaves mobile data as the only network.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                wifi ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, wifi));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, true));
        // The connectivity broadcast makes the app's receivers read the new state; idling 10 ms
        // delivers it.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestUtil.idle(10);
    }

    /** Runs the looper, handing the controller's startService commands to the service, until cond holds. */
    private void waitFor(String what, BooleanSupplier cond) {
        TestUtil.waitUntil(what, 10000, () -> {
            // Drains every queued service intent on each poll; the flags are 0 and the start id is
            // always 1.
            for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
                service.onStartCommand(i, 0, 1);
            }
            // The condition is checked only after the commands are handed over, so it sees their
            // effects.
            return cond.getAsBoolean();
        });
    }

    /** Runs one of the app's requests and returns its result. */
    private <T> T call(Function<OnHttpResultHandler<T>, Request<T>> request) {
        TestUtil.Reply<T> reply = TestUtil.send(request);
        // Unlike AccountJobsTest.send, a failed request fails the test with the server's message.
        if (reply.failed) {
            throw new AssertionError(reply.message);
        }
        return reply.result;
    }

    /** The next activity of that class the app started (skipping others, e.g. the tips). */
    private Intent started(Class<? extends Activity> cls) {
        // Intents of other classes are removed as they are skipped, so later calls can no longer
        // see them; null once the queue is empty.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
                return i;
            }
        }
        return null;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** MainActivity.isSending: a like or un-like request is on its way. */
    private static boolean sending(MainActivity main) {
        // Reads a private field by reflection, so renaming it in MainActivity breaks this helper
        // at run time.
        return ReflectionHelpers.<Boolean>getField(main, "isSending");
    }

    private boolean playing(String musicId) {
        // State 3 with the expected id counts as playing; the tests wait for state 4 as paused.
        return controller.getState() == 3 && musicId.equals(controller.getCurrentSongID());
    }

    /** A new user who chose these genes (as GeneRaidoActivity leaves it), on the home screen with the panel opened. */
    private MainActivity openRadio(String geneIds) {
        String uid = TestUtil.logInNewUser();
        // Uploads the genes and stores the server's gene result locally, which is what the radio
        // reads.
        call((OnHttpResultHandler<Void> h) -> HttpRequestManager.uploadGeneStyle(uid, geneIds, h));
        DB.get().addGeneRadioStyle(call((OnHttpResultHandler<ArrayList<GeneInfo>> h) -> HttpRequestManager.getGeneStyleReslut(uid, h)));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets the home screen's first posted work run before the panel is found.
        TestUtil.idle(100);
        SlidingUpPanelLayout panel = (SlidingUpPanelLayout) main.findViewById(R.id.sliding_up_layout);
        // Opens the panel, as a drag up would, so its song views are the ones on screen.
        panel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        TestUtil.waitUntil("panel open", 5000, () -> {
            panel.computeScroll();   // the drag helper settles in draw, which Robolectric does not run
            return panel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED;
        });
        return main;
    }

    // ---- jobs ----

    @Test
    public void genesUploadAndComeBack() {
        TestUtil.logInNewUser();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The top gene button starts GeneRaidoActivity, whose intent started() finds among the
        // other starts.
        main.findViewById(R.id.top_generadio_iv).performClick();
        GeneRaidoActivity genes = Robolectric.buildActivity(GeneRaidoActivity.class, started(GeneRaidoActivity.class)).setup().get();
        ViewGroup layout = (ViewGroup) genes.findViewById(R.id.layout);
        // The bubbles come from the server, so the test waits until all 18 are laid out.
        waitFor("18 genes", () -> layout.getChildCount() == 18);
        // The network's return reloads the bubbles in place of the old ones.
        View first = layout.getChildAt(0);
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(BaseFragment.ACTION_NETWORK_ENABLE));
        waitFor("genes reloaded", () -> layout.getChildAt(0) != first || layout.getChildCount() != 18);
        assertEquals(18, layout.getChildCount());

        genes.findViewById(R.id.gene_style_sure_iv).performClick();
        // Confirming with nothing selected shows a toast and keeps the screen open.
        assertEquals("请您至少选择一个基因", ShadowToast.getTextOfLatestToast());
        ((ViewGroup) layout.getChildAt(0)).getChildAt(0).performClick();
        ((ViewGroup) layout.getChildAt(8)).getChildAt(0).performClick();
        assertEquals(2, DB.get().queryAllGeneInfoById());   // selected is stored as type 1
        genes.findViewById(R.id.gene_style_sure_iv).performClick();
        // Confirming uploads the choice; the gene playlist then holds 4 songs and the two
        // selections stay stored.
        waitFor("gene songs", () -> controller.getGenePlayList().size() == 4 && DB.get().queryAllGeneInfoById() == 2);
        assertTrue(genes.isFinishing());
        assertEquals("更改基因成功", ShadowToast.getTextOfLatestToast());

        ActivityController<GeneRaidoActivity> again = Robolectric.buildActivity(GeneRaidoActivity.class).setup();
        ViewGroup layout2 = (ViewGroup) again.get().findViewById(R.id.layout);
        waitFor("genes again", () -> layout2.getChildCount() == 18);
        for (int i = 0; i < 18; i++) {
            Object tag = ((ViewGroup) layout2.getChildAt(i)).getChildAt(0).getTag();
            // On reopening, the tag marks bubbles 1 and 9 as chosen (1) and all others as not
            // chosen (2).
            assertEquals("gene " + (i + 1), i == 0 || i == 8 ? 1 : 2, tag);
        }
        // Closing the screen stops the bubbles' endless animations.
        View bubble = ((ViewGroup) layout2.getChildAt(0)).getChildAt(0);
        // After destroy, a bubble's translation must not move during a second of looper time.
        again.destroy();
        float x = bubble.getTranslationX();
        TestUtil.idle(1000);
        assertEquals(x, bubble.getTranslationX(), 0f);
    }

    @Test
    public void panelPlaysGeneSongsAndSkipsUnlikedAtCompletion() {
        // 1002 is marked un-liked before the radio starts, so playback must skip it.
        DB.get().addMyLike(new Song("1002", "城南旧事", "许安然", "", "", 1, 0), Song.UNLIKE);
        // Genes 1 and 9 give the playlist 1001, 1002 and 1011 in that order.
        MainActivity main = openRadio("1,9");
        waitFor("first gene song", () -> playing("1001"));
        assertEquals("晚风里的灯塔", text(main, R.id.song_name_tv));
        assertEquals("林默", text(main, R.id.singer_name_tv));
        // The song-type icon comes from the song's type value; this song uses song_type_1.
        assertEquals(R.drawable.song_type_1, shadowOf(((ImageView) main.findViewById(R.id.song_type_iv)).getDrawable()).getCreatedFromResId());
        assertEquals("00:02", text(main, R.id.total_time_tv));
        // Robolectric hands back the latest start first: the radio's tip, then the home's.
        assertEquals(2, started(TipMainActivity.class).getIntExtra("tip_type", -1));
        assertEquals(1, started(TipMainActivity.class).getIntExtra("tip_type", -1));

        // Idling 2 s lets the 2.5 s song reach completion.
        TestUtil.idle(2000);
        // 1002 is skipped at completion because it is un-liked, so 1011 plays next.
        waitFor("song after the un-liked one", () -> playing("1011"));
        assertEquals("南方的信", text(main, R.id.song_name_tv));
    }

    @Test
    public void likeReachesServerAndUnlikeThroughDialogKeepsSongUnliked() {
        MainActivity main = openRadio("1");
        // The uid TestUtil just logged in, needed to read the server's liked list.
        String uid = com.selvivo.util.SettingUtil.getUid(app);
        waitFor("first gene song", () -> playing("1001"));
        main.findViewById(R.id.like_song_iv).performClick();
        // The app drops an un-like sent while the like's request is on its way.
        waitFor("like stored and sent", () -> DB.get().querySongState("1001") == 1 && !sending(main));
        ArrayList<CollectSong> favourites = call((OnHttpResultHandler<ArrayList<CollectSong>> h) -> HttpRequestManager.getCollectSongList(uid, h));
        // The like reached the server, which lists 1001 as the only collected song.
        assertEquals(1001, favourites.get(0).getMusicId());

        main.findViewById(R.id.unlike_iv).performClick();
        // The un-like button asks first through UnLikeSettingActivity.
        Intent ask = started(UnLikeSettingActivity.class);
        UnLikeSettingActivity dialog = Robolectric.buildActivity(UnLikeSettingActivity.class, ask).setup().get();
        dialog.findViewById(R.id.unlike_sure_tv).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
        // Robolectric does not route the dialog's result by itself, so it is handed to the main
        // screen here.
        shadowOf(main).receiveResult(ask, Activity.RESULT_OK, null);
        // Confirming the un-like skips to the next song and removes 1001 from the server's list.
        waitFor("next song and the un-like sent", () -> playing("1002") && !sending(main));
        assertTrue(call((OnHttpResultHandler<ArrayList<CollectSong>> h) -> HttpRequestManager.getCollectSongList(uid, h)).isEmpty());
        // The server's answer to the un-like must not restore the like (mend: like state 2).
        assertEquals(Song.UNLIKE, DB.get().querySongState("1001"));
    }

    @Test
    public void mobileDataPromptAsksAfterWifiSongsAndItsAnswersPauseOrPlay() {
        MainActivity main = openRadio("1,9");
        waitFor("first song on wifi", () -> playing("1001"));
        // While on wifi no prompt about mobile data is started.
        assertNull(started(NetListenrDialogActivity.class));

        setNetwork(false);
        // With only mobile data, the next song after the current one ends brings up the prompt,
        // which sets MainActivity.runing.
        TestUtil.idle(2000);
        waitFor("second song asks", () -> "1002".equals(controller.getCurrentSongID()) && MainActivity.runing);
        Intent ask = started(NetListenrDialogActivity.class);
        NetListenrDialogActivity dialog = Robolectric.buildActivity(NetListenrDialogActivity.class, ask).setup().get();
        dialog.findViewById(R.id.cancle_tv).performClick();
        // Cancelling returns STOP_PLAY, which pauses playback.
        shadowOf(main).receiveResult(ask, NetListenrDialogActivity.STOP_PLAY, null);
        waitFor("paused", () -> controller.getState() == 4);
        // After 3 s, longer than a whole song, playback is still paused.
        TestUtil.idle(3000);
        assertEquals(4, controller.getState());

        // The play button resumes 1002, and at its end the prompt asks again before 1011.
        main.findViewById(R.id.play_radio_iv).performClick();
        waitFor("playing again", () -> playing("1002"));
        TestUtil.idle(2000);
        waitFor("third song asks", () -> "1011".equals(controller.getCurrentSongID()) && MainActivity.runing);
        ask = started(NetListenrDialogActivity.class);
        dialog = Robolectric.buildActivity(NetListenrDialogActivity.class, ask).setup().get();
        dialog.findViewById(R.id.confirm_tv).performClick();
        // Confirming returns KEEP_PLAY, which plays on and sets the app's gprs-play flag.
        shadowOf(main).receiveResult(ask, NetListenrDialogActivity.KEEP_PLAY, null);
        waitFor("playing on mobile data", () -> playing("1011"));
        assertTrue(app.getUseGprsPlay());
    }

    @Test
    public void cachingTwoSongsStoresFilesAndRowsAndListsThem() {
        MainActivity main = openRadio("1");
        waitFor("first gene song", () -> playing("1001"));
        // The cache button opens CacheRadioActivity, whose start button downloads the gene
        // playlist.
        main.findViewById(R.id.enter_cache_iv).performClick();
        CacheRadioActivity cache = Robolectric.buildActivity(CacheRadioActivity.class, started(CacheRadioActivity.class)).setup().get();
        cache.findViewById(R.id.cache_start_tv).performClick();
        ListView list = (ListView) cache.findViewById(R.id.listView);
        // The list shows both cached songs once their downloads are stored.
        waitFor("two cached songs listed", () -> list.getAdapter().getCount() == 2);
        for (Song song : controller.getGenePlayList()) {
            assertTrue(new File(StorageUtil.getMusicPath(song)).isFile());
            // Each playlist song has its file on disk and download state 1.
            assertEquals(1, DB.get().getDownloadState(song.getMusic_id()));
        }
        // Mend: two queued songs that all arrived are a success, not "缓存失败".
        waitFor("cache finished", () -> !text(cache, R.id.cache_title_tv).startsWith("正在"));
        assertEquals("缓存成功", text(cache, R.id.cache_title_tv));
    }

    @Test
    public void cacheListChangesOnlyWithItsAdapterTold() {
        // One download row, so the list's first load has one item.
        DB.get().addDownLoad(new Song("7", "歌", "歌手", "c.png", "http://x/7.mp3", 1, 0), 100, 1);
        // AsyncTasks (the loader's and the list's) run here, one step before their results reach
        // the main thread, so a change made in the background shows before the list is told.
        ArrayList<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        try {
            CacheRadioActivity cache = Robolectric.buildActivity(CacheRadioActivity.class).setup().get();
            ListView list = (ListView) cache.findViewById(R.id.listView);
            BooleanSupplier step = () -> {
                // Runs the held tasks in order until none are left, including tasks a task queues.
                while (!held.isEmpty()) {
                    held.remove(0).run();
                }
                // ListView's count changes only when its adapter is told, so this holds only while
                // the adapter shows no data it has not announced.
                assertEquals(list.getCount(), list.getAdapter().getCount());
                return true;
            };
            TestUtil.waitUntil("the row listed", 5000, () -> step.getAsBoolean() && list.getCount() == 1);
            // Rows removed behind the list's back; the screen must reload the list and tell the
            // adapter.
            DB.get().deleteAllDownLoad();
            TestUtil.waitUntil("the empty list", 5000, () -> step.getAsBoolean()
                    && cache.findViewById(R.id.cache_empty_iv).getVisibility() == View.VISIBLE);
            assertEquals(0, list.getCount());
        } finally {
            // Restores Robolectric's default executor even when an assertion fails, so later tests
            // run their tasks normally.
            ShadowPausedAsyncTask.overrideExecutor(null);
        }
    }

    @Test
    public void mediaButtonTogglesPlayback() {
        Robolectric.buildActivity(LaunchActivity.class).setup();
        // The launch screen is given 3 s of looper time before the radio opens.
        TestUtil.idle(3000);
        openRadio("1");
        waitFor("first gene song", () -> playing("1001"));
        // A headset-hook key press, the same intent the system sends for a headset button.
        Intent button = new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
        // Sent ordered, as the system sends media buttons; the first press pauses and the second
        // resumes the same song.
        app.sendOrderedBroadcast(button, null);
        waitFor("paused", () -> controller.getState() == 4);
        app.sendOrderedBroadcast(button, null);
        waitFor("playing again", () -> playing("1001"));
    }
}
