/*
 * Builds SlidingLayout and SlidingUpLayout inside a bare Activity, binds a ListView or plain View
 * as the scroll target, and feeds synthetic touch events to that target. Each test checks the
 * target's top margin afterwards. Events are timed from `t` in 10 ms steps. TestUtil.idle and
 * finishAsyncTasks let layout passes and scroll tasks finish before the assertions.
 */
package com.selvivo.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.selvivo.TestUtil;
import com.selvivo.fragment.MainFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Drags on the list bound to SlidingLayout (a 400 px carousel over the list, which starts shown)
 * and on the radio layout bound to SlidingUpLayout.
 */
@RunWith(RobolectricTestRunner.class)
public class SlidingLayoutsTest {

    /**
     * JUnit builds a new instance for each test, so each test gets its own activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Base time for the synthetic events; the 10 ms steps between them give each move a time
     * difference.
     */
    private final long t = SystemClock.uptimeMillis();

    @After
    public void tearDown() {
        // Runs TestUtil.cleanUp after each test.
        TestUtil.cleanUp();
    }

    private static void touch(View v, int action, long time, float y) {
        // x is fixed at 100; downTime and eventTime both take `time`, and metaState is 0.
        v.dispatchTouchEvent(MotionEvent.obtain(time, time, action, 100, y, 0));
    }

    /** A carousel of 4 pages at page 1, whose views the caller puts in the map. */
    private SlidingLayout slidingLayout(ListView list) {
        SlidingLayout layout = new SlidingLayout(activity, null);
        ViewPager pager = new ViewPager(activity);
        pager.setAdapter(new PagerAdapter() {
            public int getCount() {
                return 4;
            }

            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            public Object instantiateItem(ViewGroup container, int position) {
                View page = new View(activity);
                container.addView(page);
                return page;
            }
        });
        // Starting at page 1 gives the carousel a page on each side.
        pager.setCurrentItem(1);
        // The pager is 400 px high and the list fills the layout.
        layout.addView(pager, new RelativeLayout.LayoutParams(-1, 400));
        layout.addView(list, new RelativeLayout.LayoutParams(-1, -1));
        activity.setContentView(layout);
        layout.setViewPager(pager);
        layout.setScrollEvent(list);
        LocalBroadcastManager.getInstance(activity);
        layout.setMainFragment(new MainFragment());
        // Lets the layout run so that margins are set before any touch.
        TestUtil.idle(10);
        return layout;
    }

    private static int margin(View v) {
        return ((ViewGroup.MarginLayoutParams) v.getLayoutParams()).topMargin;
    }

    @Test
    public void dragUpOverAPageWhoseNextPageIsNotInTheMap() {
        ListView list = new ListView(activity);
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
                new String[] {"a", "b"}));
        SlidingLayout layout = slidingLayout(list);
        // The map has pages 0, 1 and 3 but not 2, the page after the current one.
        layout.getViewMap().put(0, new View(activity));
        layout.getViewMap().put(1, new View(activity));
        layout.getViewMap().put(3, new View(activity));
        touch(list, MotionEvent.ACTION_DOWN, t, 300);
        touch(list, MotionEvent.ACTION_MOVE, t + 10, 100);
        // The list starts 400 px down and the drag goes from y 300 to y 100, 200 px upward, so the
        // expected margin is 400 - 200 = 200.
        assertEquals(200, margin(list));
    }

    @Test
    public void dragUpOnAnEmptyList() {
        ListView list = new ListView(activity);
        // The list has no adapter. The same 200 px drag is expected to give the same 200 px
        // margin.
        slidingLayout(list);
        touch(list, MotionEvent.ACTION_DOWN, t, 300);
        touch(list, MotionEvent.ACTION_MOVE, t + 10, 100);
        assertEquals(200, margin(list));
    }

    /**
     * Set by slidingUpLayout and read by the tests on SlidingUpLayout.
     */
    private View radio;

    /** The radio layout (child 1) is also the bound view. */
    private SlidingUpLayout slidingUpLayout() {
        SlidingUpLayout layout = new SlidingUpLayout(activity, null);
        radio = new View(activity);
        // Child 0 is a filler view and child 1 is the radio view.
        layout.addView(new View(activity), new RelativeLayout.LayoutParams(-1, -1));
        layout.addView(radio, new RelativeLayout.LayoutParams(-1, -1));
        activity.setContentView(layout);
        layout.setScrollEvent(radio);
        TestUtil.idle(10);
        return layout;
    }

    /** Waits until the scroll tasks started so far have ended. */
    private static void finishScroll() {
        // Runs the pending scroll tasks to their end, then idles so their margin updates are
        // applied.
        TestUtil.finishAsyncTasks();
        TestUtil.idle(10);
    }

    @Test
    public void radioLayoutScrolledDownFollowsAnUpwardDrag() {
        SlidingUpLayout layout = slidingUpLayout();
        // The margin is recorded before scrolling to the bottom.
        int bottom = margin(radio);
        layout.scrollToBottomLayout();
        finishScroll();
        touch(radio, MotionEvent.ACTION_DOWN, t, 1000);
        touch(radio, MotionEvent.ACTION_MOVE, t + 10, 700);
        // The drag goes from y 1000 to y 700, 300 px upward, so the radio view is expected to sit
        // 300 px above the recorded margin.
        assertEquals(bottom - 300, margin(radio));
    }

    @Test
    public void shortFastUpwardFlingOpensTheRadioLayout() {
        SlidingUpLayout layout = slidingUpLayout();
        layout.scrollToBottomLayout();
        finishScroll();
        touch(radio, MotionEvent.ACTION_DOWN, t, 1000);
        touch(radio, MotionEvent.ACTION_MOVE, t + 10, 950);
        // The drag covers only 100 px, in two 50 px steps 10 ms apart, so it is short but fast.
        touch(radio, MotionEvent.ACTION_UP, t + 20, 900);
        finishScroll();
        // At Robolectric's default density of 1, 60dp is 60 px.
        assertEquals(-60, margin(radio));   // radio_height is 60dp
    }
}
