/*
 * Covers the app's start: LaunchActivity sends a first start to GuideActivity and a later start
 * straight to MainActivity, and the guide reveals its enter button only on the last page. It also
 * checks Back inside MainActivity's ParentManagerFragment: a pushed article is popped first, and a
 * second Back finishes the activity. One StubServer serves the whole class, and TestUtil.cleanUp
 * runs after each test.
 */
package com.selvivo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.selvivo.TestUtil;
import com.selvivo.fragment.MainFragment;
import com.selvivo.fragment.ParentManagerFragment;
import com.selvivo.fragment.SelectionReviewFragment;
import com.selvivo.receiver.XiaomiMessageReceiver;
import com.selvivo.stub.StubServer;
import com.selvivo.util.SettingUtil;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start (splash, first-run guide, home) and Back inside the home's fragment container.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @After
    public void tearDown() {
        TestUtil.cleanUp();
    }

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once for the class and not kept, since these tests only need the app's requests
        // answered.
        StubServer.start();
    }

    private static String nextStarted() {
        Application app = RuntimeEnvironment.getApplication();
        // Each call removes one intent from Robolectric's queue, so repeated calls see successive
        // starts.
        Intent intent = shadowOf(app).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void firstStartGoesThroughGuideToMain() {
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        assertEquals(GuideActivity.class.getName(), TestUtil.nextStartedActivity().getComponent().getClassName());
        // The launch screen finishes as it hands over, so Back cannot return to it.
        assertTrue(launch.isFinishing());

        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_viewpager);
        View enter = guide.findViewById(R.id.guide_enter_tv);
        assertEquals(View.GONE, enter.getVisibility());
        // Jumping to the last page; idle lets the pager's change listener run before visibility is
        // read.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        TestUtil.idle(500);
        assertEquals(View.VISIBLE, enter.getVisibility());
        enter.performClick();
        assertEquals(MainActivity.class.getName(), nextStarted());
        assertTrue(guide.isFinishing());
    }

    @Test
    public void laterStartGoesStraightToMain() {
        // With the first-start flag cleared, the launch screen skips the guide.
        SettingUtil.setFirstStart(RuntimeEnvironment.getApplication(), false);
        Robolectric.buildActivity(LaunchActivity.class).setup();
        assertEquals(MainActivity.class.getName(), TestUtil.nextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backFromArticleReturnsToHomeList() {
        // A pushed article: MainActivity opens it in its ParentManagerFragment on resume.
        XiaomiMessageReceiver.pushTag = "main";
        XiaomiMessageReceiver.pushArticleid = "1";
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Resume opens the pushed article, which the looper must run to finish.
        TestUtil.idle(100);
        ParentManagerFragment parent = (ParentManagerFragment) main.getSupportFragmentManager()
                .findFragmentById(R.id.layout_fragment);
        FragmentManager children = parent.getChildFragmentManager();
        assertTrue(children.findFragmentById(R.id.parent_fragment_container) instanceof SelectionReviewFragment);

        main.onBackPressed();
        TestUtil.idle(100);
        assertFalse(main.isFinishing());
        // Back pops the article's back-stack entry instead of leaving, bringing MainFragment back.
        assertEquals(0, children.getBackStackEntryCount());
        MainFragment home = (MainFragment) children.findFragmentById(R.id.parent_fragment_container);
        assertTrue(home.isVisible());
        // isShown checks the list and all its parents are visible, not only the fragment.
        assertTrue(home.getView().findViewById(R.id.main_listview).isShown());

        // On the home list Back leaves the app.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
