/*
 * Exercises the home feed and the article screens end to end under Robolectric against StubServer.
 * Before each test, startApp runs LaunchActivity as a returning user, builds MainActivity from the
 * intent it starts and waits until MainFragment holds its first page. The helpers then reach
 * screens through ParentManagerFragment's child fragment manager, whose container holds the screen
 * on top. tap clicks the home row for an article id, open also waits for the server's text on the
 * opened screen, and settle mixes real sleeps with looper idling so that HTTP replies arriving in
 * real time get delivered.
 */
package com.selvivo.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selvivo.SelviVoApp;
import com.selvivo.TestUtil;
import com.selvivo.activity.LaunchActivity;
import com.selvivo.activity.MainActivity;
import com.selvivo.activity.PhotoActivity;
import com.selvivo.activity.R;
import com.selvivo.activity.ShareWeixinActivity;
import com.selvivo.database.DB;
import com.selvivo.models.ArticleInfo;
import com.selvivo.models.GeneInfo;
import com.selvivo.models.Song;
import com.selvivo.player.MusicService;
import com.selvivo.stub.StubServer;
import com.selvivo.util.SettingUtil;

import com.squareup.okhttp.ConnectionPool;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The home feed and the article screens (issue 6), each run from the app's start
 * (LaunchActivity, then MainActivity with its ParentManagerFragment) against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class ArticlesJobsTest {

    /**
     * The application as SelviVoApp, for its settings and its music controller.
     */
    private final SelviVoApp app = (SelviVoApp) RuntimeEnvironment.getApplication();
    private MainActivity main;
    private FragmentManager children;
    private MainFragment home;

    @After
    public void tearDown() {
        TestUtil.cleanUp();
    }

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    @Before
    public void startApp() {
        // A returning user skips the guide, so the intent LaunchActivity starts is the one for
        // MainActivity.
        SettingUtil.setFirstStart(app, false);
        Robolectric.buildActivity(LaunchActivity.class).setup();
        Intent next = TestUtil.nextStartedActivity();
        main = (MainActivity) Robolectric.buildActivity(MainActivity.class, next).setup().get();
        children = ((ParentManagerFragment) main.getSupportFragmentManager()
                .findFragmentById(R.id.layout_fragment)).getChildFragmentManager();
        home = (MainFragment) current();
        // The first page comes over HTTP; the list must not be touched before mDataList is filled.
        TestUtil.waitUntil("home list", 5000, () -> home.mDataList.size() > 0);
    }

    private Fragment current() {
        // parent_fragment_container in the child manager holds the screen on top, whether that is
        // the home or an article.
        return children.findFragmentById(R.id.parent_fragment_container);
    }

    private ListView list() {
        return (ListView) home.getView().findViewById(R.id.main_listview);
    }

    /** Taps the home row of the article and waits until its screen shows text from the server. */
    private Fragment open(String aid, final int id, final String text) {
        final Fragment screen = tap(aid);
        TestUtil.waitUntil(text, 5000, () -> text.equals(text(screen, id)));
        return screen;
    }

    private Fragment tap(String aid) {
        ListView list = list();
        // The row is found by article id because the list order comes from the server; if no row
        // has the id, nothing is clicked and the home fragment is returned.
        for (int i = 0; i < home.mDataList.size(); i++) {
            if (home.mDataList.get(i).getArticleId().equals(aid)) {
                // The ListView position is the data index plus the header count, because the
                // carousel header sits above the first row.
                list.performItemClick(null, i + list.getHeaderViewsCount(), i);
            }
        }
        // 100 ms lets the fragment transaction commit before current() is read.
        TestUtil.idle(100);
        return current();
    }

    private static String text(Fragment screen, int id) {
        // Reads the TextView with the given id in the screen's view as a String.
        return String.valueOf(((TextView) screen.getView().findViewById(id)).getText());
    }

    @Test
    public void homeListFromServerWithTabsCarouselAndPages() {
        final GridView tabs = (GridView) home.getView().findViewById(R.id.main_top_gridview);
        TestUtil.waitUntil("tabs", 5000, () -> tabs.getAdapter() != null);
        // The server has 产品测评 and 抢先购票 articles, so no tab is hidden.
        assertEquals(6, tabs.getAdapter().getCount());
        ViewPager carousel = (ViewPager) home.getView().findViewById(R.id.main_viewpager);
        // The carousel has four items; the first page has 20 rows, starting at article "19".
        assertEquals(4, carousel.getAdapter().getCount());
        assertEquals(20, home.mDataList.size());
        assertEquals("19", home.mDataList.get(0).getArticleId());
        // After about three seconds the carousel has moved on by itself from item 0 to item 1.
        TestUtil.idle(3100);
        assertEquals(1, carousel.getCurrentItem());

        // Reaching the list's end loads the next page.
        final ListView list = list();
        // Scrolling to the last row triggers the next page; the server's second page brings the
        // total from 20 to 24.
        list.smoothScrollToPosition(list.getCount() - 1);
        TestUtil.waitUntil("second page", 5000, () -> home.mDataList.size() == 24);

        // 独家访谈: that category from its start, without the carousel.
        TestUtil.idle(100);
        // Index 2 is the third tab; the list is replaced by that category's three articles, all
        // tagged "interview", and no header row is left.
        tabs.getChildAt(2).performClick();
        TestUtil.waitUntil("interviews", 5000, () -> home.mDataList.size() == 3);
        for (ArticleInfo info : home.mDataList) {
            assertEquals("interview", info.getTag());
        }
        assertEquals(0, list.getHeaderViewsCount());
    }

    @Test
    public void eachTagOpensItsScreenWithTheServersTitle() {
        // Each row holds the article id, the id of the title TextView, the server's text for it
        // and the fragment class that article opens; ids 1 and 6 both open the review screen.
        Object[][] screens = {
                {"1", R.id.review_song_name_tv, "晚风里的灯塔", SelectionReviewFragment.class},
                {"6", R.id.review_song_name_tv, "雨夜电车", SelectionReviewFragment.class},
                {"16", R.id.concert_title, "灯塔巡回演唱会", SelectionConcertFragment.class},
                {"13", R.id.evaluation_title_tv, "头戴耳机", SelectionEvaluationFragment.class},
                {"11", R.id.interview_title_tv, "青苔计划", SelectionInterviewFragment.class},
                {"19", R.id.morning_song_content_tv, "新的一天，从一首民谣开始。", SelectionMorningSongFragment.class},
                {"22", R.id.choice_title_tv, "精选：三月新歌", SelectionChoiceFragment.class},
        };
        for (Object[] s : screens) {
            Fragment screen = open((String) s[0], (Integer) s[1], (String) s[2]);
            assertEquals(s[3], screen.getClass());
            // Back returns to the home each time, so the next tap finds the home list.
            main.onBackPressed();
            TestUtil.idle(100);
            assertTrue(home.isVisible());
        }
        // The morning song counts its read when loaded; the others when a drag reaches the end.
        assertTrue(DB.get().queryByArticleId("19"));
        // Article 13 was only opened and closed in the loop, so its read is not yet counted.
        assertFalse(DB.get().queryByArticleId("13"));
        Fragment evaluation = open("13", R.id.evaluation_title_tv, "头戴耳机");
        // Scrolling far past the content reaches the end of the scroll view, which counts the
        // read.
        evaluation.getView().findViewById(R.id.scroll_view).scrollBy(0, 100000);
        TestUtil.idle(100);
        assertTrue(DB.get().queryByArticleId("13"));
        main.onBackPressed();   // its detach clears the article's images for the next test
        TestUtil.idle(100);
    }

    @Test
    public void collectAndUncollectThroughTheServer() {
        Fragment screen = open("13", R.id.evaluation_title_tv, "头戴耳机");
        View collect = screen.getView().findViewById(R.id.collect_iv);
        // No user is logged in yet, so the tap shows a dialog whose content is an ImageView with
        // the login_please drawable.
        collect.performClick();
        // Logged out: the login tip, nothing stored.
        ImageView tip = (ImageView) ((ViewGroup) ShadowDialog.getLatestDialog()
                .findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(R.drawable.login_please, shadowOf(tip.getDrawable()).getCreatedFromResId());
        assertFalse(DB.get().queryCollectArticleById("13"));

        // After logging in, each tap toggles the collection on the server; the database row and
        // the icon's selected state follow once the reply arrives.
        TestUtil.logInNewUser();
        collect.performClick();
        TestUtil.waitUntil("collected", 5000, () -> DB.get().queryCollectArticleById("13"));
        assertTrue(collect.isSelected());
        collect.performClick();
        TestUtil.waitUntil("uncollected", 5000, () -> !DB.get().queryCollectArticleById("13"));
        assertFalse(collect.isSelected());
    }

    @Test
    public void tapOnAnImageOpensPhotoActivityAtThatImage() {
        Fragment screen = open("1", R.id.review_song_name_tv, "晚风里的灯塔");
        View scroll = screen.getView().findViewById(R.id.scroll_view);
        ViewGroup sections = (ViewGroup) screen.getView().findViewById(R.id.content_parent_layout);
        // Index 1 of the content sections holds the image the viewer must open at, as the second
        // of two.
        View image = sections.getChildAt(1).findViewById(R.id.content_iv);
        // Scroll the image into view, then tap it.
        int[] at = new int[2];
        int[] top = new int[2];
        image.getLocationInWindow(at);
        scroll.getLocationInWindow(top);
        // Scrolls by the image's offset from the scroll view's top, so the image sits at the top
        // of the visible area.
        scroll.scrollBy(0, at[1] - top[1]);
        TestUtil.idle(100);
        image.getLocationInWindow(at);
        // The tap point is the image's centre in window coordinates, measured again after the
        // scroll.
        float x = at[0] + image.getWidth() / 2f;
        float y = at[1] + image.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        View window = main.getWindow().getDecorView();
        // The DOWN and UP, 50 ms apart at the same point, go through the decor view, so every view
        // on the way gets the touch as it would from a finger.
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));

        Intent photo = shadowOf(app).getNextStartedActivity();
        assertEquals(PhotoActivity.class.getName(), photo.getComponent().getClassName());
        PhotoActivity viewer = Robolectric.buildActivity(PhotoActivity.class, photo).setup().get();
        // The viewer's index text "2/2" shows it opened at the second of two images.
        assertEquals("2/2", ((TextView) viewer.findViewById(R.id.photo_index_tv)).getText().toString());
    }

    @Test
    public void playStartsTheArticlesSongAndTheIconFollowsThePlayer() {
        TestUtil.logInNewUser();
        ArrayList<GeneInfo> genes = new ArrayList<GeneInfo>();
        genes.add(new GeneInfo("9", "民谣", 1));
        DB.get().addGeneRadioStyle(genes);
        Fragment screen = open("1", R.id.review_song_name_tv, "晚风里的灯塔");
        ImageView play = (ImageView) screen.getView().findViewById(R.id.review_song_play_iv);
        play.performClick();

        // The controller asks the server for the song's file, then starts MusicService with it.
        final Intent[] sent = new Intent[1];
        // The started-service intent is captured inside the condition; intents without a "song"
        // extra are skipped, and polling goes on until one has it.
        TestUtil.waitUntil("MusicService given the song", 5000, () -> (sent[0] = shadowOf(app).getNextStartedService()) != null
                && sent[0].hasExtra("song"));
        Song song = sent[0].getParcelableExtra("song");
        assertEquals("1", song.getMusic_id());
        // The file URI comes from the server's answer for song "1".
        assertEquals("http://stream02.musicsite.example/audio/1001.wav", song.getUriString());

        // ShadowMediaPlayer needs media info for the data source before the service can prepare
        // it: 3000 ms long, with a 100 ms preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(song.getUriString())),
                new ShadowMediaPlayer.MediaInfo(3000, 100));
        // Robolectric only records startService, so the service is built by hand and given the
        // captured intent.
        MusicService service = Robolectric.buildService(MusicService.class).create().get();
        service.onStartCommand(sent[0], 0, 1);
        // The article's play icon turns into the pause drawable once the player is playing the
        // song.
        TestUtil.waitUntil("pause icon", 5000, () -> shadowOf(play.getDrawable()).getCreatedFromResId() == R.drawable.review_pause_icon2);
        assertEquals("1", app.getMusicController().getCurrentSongID());
    }

    @Test
    public void interviewSectionsOnceAndHomeTabsAfterTheNetworkReturns() {
        // No network: the server cannot be reached.
        String port = System.getProperty("http.proxyPort");
        // Port 9 as the proxy port makes requests fail; evictAll drops pooled connections, so new
        // requests use the changed port.
        System.setProperty("http.proxyPort", "9");
        ConnectionPool.getDefault().evictAll();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        setWifi(cm, false);
        // Opening interview 11 while offline leaves its sections empty.
        Fragment screen = tap("11");
        // A home started now gets no categories, so the two tabs the server may allow are hidden.
        MainActivity offlineStart = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView tabs = (GridView) offlineStart.findViewById(R.id.main_top_gridview);
        // Give the failed requests time to come back.
        settle(1000);
        // Requests can reach the server again from here, yet the asserts below show both screens
        // still in their offline state until Wi-Fi is reported back.
        System.setProperty("http.proxyPort", port);
        ViewGroup sections = (ViewGroup) screen.getView().findViewById(R.id.content_parent_layout);
        assertEquals(0, sections.getChildCount());
        // Four tabs: the two that depend on the category answer are hidden.
        assertEquals(4, tabs.getAdapter().getCount());

        // Reporting Wi-Fi back through the connectivity broadcast makes the interview and the
        // offline-started home load again.
        setWifi(cm, true);
        final Fragment interview = screen;
        TestUtil.waitUntil("sections", 5000, () -> "青苔计划".equals(text(interview, R.id.interview_title_tv)));
        TestUtil.idle(1000);
        // A further second later the count is still 2, so the sections were not added twice.
        assertEquals(2, sections.getChildCount());
        // The offline-started home now has its categories and shows all six tabs.
        TestUtil.waitUntil("all tabs", 5000, () -> tabs.getAdapter().getCount() == 6);
    }

    @Test
    public void articleViewsBackFromTheBackStackKeepTheirContentAndRestingMargin() {
        ParentManagerFragment parent = (ParentManagerFragment) main.getSupportFragmentManager()
                .findFragmentById(R.id.layout_fragment);
        Bundle args = new Bundle();
        args.putString("articleid", "1");
        // A plain SelectionFragment for article 1 is pushed directly instead of tapped, so the
        // base screen is covered too.
        BaseFragment plain = new SelectionFragment();
        plain.setArguments(args);
        // Each row holds an article id or a prepared fragment, the title TextView id and the
        // expected text.
        Object[][] screens = {
                {"1", R.id.review_song_name_tv, "晚风里的灯塔"},
                {"16", R.id.concert_title, "灯塔巡回演唱会"},
                {"13", R.id.evaluation_title_tv, "头戴耳机"},
                {"11", R.id.interview_title_tv, "青苔计划"},
                {"19", R.id.morning_song_content_tv, "新的一天，从一首民谣开始。"},
                {plain, R.id.review_song_name_tv, "晚风里的灯塔"},
        };
        for (Object[] s : screens) {
            if (s[0] instanceof BaseFragment) {
                parent.replaceFragment((BaseFragment) s[0], true);
                TestUtil.idle(100);
            }
            final Fragment screen = s[0] instanceof BaseFragment ? (Fragment) s[0] : tap((String) s[0]);
            final int id = (Integer) s[1];
            final String text = (String) s[2];
            TestUtil.waitUntil(text, 5000, () -> text.equals(text(screen, id)));
            // Half a second of real time lets replies and layout settle before the baseline is
            // taken.
            settle(500);
            // The baseline: the screen's section count and its info card's top margin.
            int[] before = contentAndMargin(screen);
            View scroll = screen.getView().findViewById(R.id.scroll_view);
            if (scroll != null) {
                // The screen is scrolled before it leaves; scrolling back to 0 after the return
                // lets the margin be compared at rest.
                scroll.scrollBy(0, 300);
            }
            // Another screen over it, then Back: its view is made again from the kept root.
            parent.replaceFragment(new BaseFragment(), true);
            TestUtil.idle(100);
            main.onBackPressed();
            settle(500);
            if (scroll != null) {
                scroll.scrollTo(0, 0);
            }
            TestUtil.idle(100);
            // The recreated view must show the same section count and top margin as before it
            // left.
            assertArrayEquals(screen.getClass().getSimpleName(), before, contentAndMargin(screen));
            // A second Back leaves the article for the home, ready for the next row.
            main.onBackPressed();
            TestUtil.idle(100);
        }
        // A fragment can be made before any screen has asked for the broadcast manager.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        new SelectionChoiceFragment();
    }

    /** The screen's sections (the morning song's songs) and its card's top margin. */
    private static int[] contentAndMargin(Fragment screen) {
        View root = screen.getView();
        // The concert screen keeps its rows in content_container_layout, the other screens in
        // content_parent_layout.
        ViewGroup sections = (ViewGroup) root.findViewById(screen instanceof SelectionConcertFragment
                ? R.id.content_container_layout : R.id.content_parent_layout);
        View info = root.findViewById(R.id.info_layout);
        // A screen with neither layout counts the entries of its mSongList field instead, and one
        // without info_layout reports a margin of 0.
        return new int[] {
                sections != null ? sections.getChildCount() : ((List<?>) ReflectionHelpers.getField(screen, "mSongList")).size(),
                info != null ? ((ViewGroup.MarginLayoutParams) info.getLayoutParams()).topMargin : 0};
    }

    /** ms of real time, for the replies to any requests just sent. */
    private static void settle(int ms) {
        // ms / 10 rounds down, so settle(1005) sleeps 100 rounds of 10 ms.
        for (int i = 0; i < ms / 10; i++) {
            try {
                Thread.sleep(10);   // real time: Robolectric's SystemClock.sleep only moves its clock
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            // After each real 10 ms the looper is idled 10 ms, so replies that have arrived are
            // handled.
            TestUtil.idle(10);
        }
    }

    /** Wifi on or off, told to the app as Android does: a connectivity broadcast. */
    private void setWifi(ConnectivityManager cm, boolean on) {
        // Wi-Fi is set to connected or disconnected; mobile is set to null so that no other
        // network shows.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, on, on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        // The app learns of the change only through this broadcast; the idle lets its receivers
        // run.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestUtil.idle(100);
    }

    @Test
    public void concertShareButtonStartsItsShareActivity() {
        Fragment concert = open("16", R.id.concert_title, "灯塔巡回演唱会");
        concert.getView().findViewById(R.id.concert_weixin_share_iv).performClick();
        // The share button starts ShareWeixinActivity with the concert's id, title and share text
        // from the server.
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(ShareWeixinActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("16", share.getStringExtra("articleid"));
        assertEquals("林默「灯塔」巡演", share.getStringExtra("title"));
        assertEquals("林默首次全国巡演。", share.getStringExtra("shareText"));
        // Each week row has its own size (one shared LayoutParams gave all the last row's width).
        ViewGroup shows = (ViewGroup) concert.getView().findViewById(R.id.concert_info_linearLayout);
        // The server lists three shows for this concert.
        assertEquals(3, shows.getChildCount());
        assertNotSame(shows.getChildAt(0).findViewById(R.id.week_llt).getLayoutParams(),
                shows.getChildAt(2).findViewById(R.id.week_llt).getLayoutParams());
        // The week row shows the weekday's three characters.
        StringBuilder week = new StringBuilder();
        for (int id : new int[] {R.id.week_tv1, R.id.week_tv2, R.id.week_tv3}) {
            // Appending the three week TextViews of the first row gives the weekday as shown.
            week.append(((TextView) shows.getChildAt(0).findViewById(id)).getText());
        }
        assertEquals("星期六", week.toString());
        // A show without a weekday is listed, and so are the shows after it.
        ReflectionHelpers.callInstanceMethod(concert, "initData", ClassParameter.from(String.class,
                "{\"concertTitle\": \"t\", \"concertSubTitle\": \"s\", \"data\": "
                + "[{\"date\": \"05.01\", \"place\": \"西安\"}, {\"date\": \"05.02\", \"place\": \"重庆\", \"week\": \"星期二\"}]}"));
        View last = shows.getChildAt(shows.getChildCount() - 1);
        assertEquals("重庆", ((TextView) last.findViewById(R.id.place_tv)).getText().toString());
    }
}
