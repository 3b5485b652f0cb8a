/*
 * Checks that the home's category tabs still switch after the tab strip is rebuilt with fewer tabs
 * while a tab that then disappears was selected. The test starts the app as a returning user
 * (LaunchActivity, then MainActivity) against StubServer and reaches MainFragment through
 * ParentManagerFragment's child fragment manager.
 */
package com.selvivo.adapter;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.GridView;

import com.selvivo.SelviVoApp;
import com.selvivo.TestUtil;
import com.selvivo.activity.LaunchActivity;
import com.selvivo.activity.MainActivity;
import com.selvivo.activity.R;
import com.selvivo.fragment.MainFragment;
import com.selvivo.fragment.ParentManagerFragment;
import com.selvivo.models.Category;
import com.selvivo.stub.StubServer;
import com.selvivo.util.SettingUtil;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The home's category tabs (MyGridViewAdapter). */
@RunWith(RobolectricTestRunner.class)
public class HomeTabsTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    @After
    public void tearDown() {
        TestUtil.cleanUp();
    }

    @Test
    public void tabsStillSwitchAfterTheSelectedTabWasHidden() {
        // A returning user skips the guide, so the activity LaunchActivity starts next is
        // MainActivity.
        SettingUtil.setFirstStart((SelviVoApp) RuntimeEnvironment.getApplication(), false);
        Robolectric.buildActivity(LaunchActivity.class).setup();
        Intent next = TestUtil.nextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        FragmentManager children = ((ParentManagerFragment) main.getSupportFragmentManager()
                .findFragmentById(R.id.layout_fragment)).getChildFragmentManager();
        MainFragment home = (MainFragment) children.findFragmentById(R.id.parent_fragment_container);
        final GridView tabs = (GridView) home.getView().findViewById(R.id.main_top_gridview);
        // The adapter is set only once the category answer arrives, so the test polls for it
        // before touching any tab.
        TestUtil.waitUntil("tabs", 5000, () -> tabs.getAdapter() != null);
        // Selecting the sixth tab sets up the case: after the rebuild to four tabs, the selected
        // tab is no longer there.
        tabs.getChildAt(5).performClick();   // 早晚安曲
        TestUtil.idle(500);
        // A category answer without 产品测评 and 抢先购票 rebuilds the strip as initGridView does.
        tabs.setAdapter(new MyGridViewAdapter(main, home, tabs, new Category()));
        // Four columns match the four tabs left once the two categories are dropped.
        tabs.setNumColumns(4);
        TestUtil.idle(100);
        tabs.getChildAt(2).performClick();   // no tab was marked, so no line shrinks
        TestUtil.idle(500);
        tabs.getChildAt(1).performClick();
        // The indicator line of the tapped tab at index 1 must be visible, so selection still
        // works after the marked tab vanished.
        assertEquals(View.VISIBLE, tabs.getChildAt(1).findViewById(R.id.indicate_line).getVisibility());
    }
}
