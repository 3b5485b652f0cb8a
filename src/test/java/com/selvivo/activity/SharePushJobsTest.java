/*
 * Drives the app's share, push, update-check, launch-image and event-upload paths under
 * Robolectric against StubServer, which is started once for the class and whose recorded requests
 * some tests read back. Each test builds the activity or service it exercises, then runs the
 * looper with TestUtil.idle or polls with TestUtil.waitUntil until the asynchronous work has
 * landed. It then checks started intents, shown dialogs, stored preferences, database rows or the
 * server's recorded events. TestUtil.cleanUp runs after each test, before the next one builds
 * anything.
 */
package com.selvivo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.selvivo.TestUtil;
import com.selvivo.database.DB;
import com.selvivo.event.EventUtil;
import com.selvivo.fragment.ParentManagerFragment;
import com.selvivo.fragment.SelectionConcertFragment;
import com.selvivo.receiver.XiaomiMessageReceiver;
import com.selvivo.service.UploadEventService;
import com.selvivo.stub.StubServer;
import com.selvivo.util.CacheUtils;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

/**
 * Jobs of issue 9: sharing, a push opening an article, the update check, the launch image and
 * the event upload.
 */
@RunWith(RobolectricTestRunner.class)
public class SharePushJobsTest {

    @After
    public void tearDown() {
        TestUtil.cleanUp();
    }

    /**
     * Started once, before any test builds an activity, so every test's HTTP requests find the
     * server already listening.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    @Test
    public void weixinShareShowsSuccessImage() {
        // The intent carries the article id, title, image path, tag, top flag and share text that
        // the share screen is started with; the test only checks what tapping the friends target
        // leads to.
        Intent intent = new Intent(app(), ShareWeixinActivity.class)
                .putExtra("articleid", "1").putExtra("title", "在晚风里听见灯塔")
                .putExtra("shareImg", "/img/article/1.png").putExtra("tag", "main")
                .putExtra("top", 1).putExtra("shareText", "每个晚归的人心里都有一座灯塔。");
        ShareWeixinActivity share = Robolectric.buildActivity(ShareWeixinActivity.class, intent).setup().get();
        share.findViewById(R.id.share_weixin_friends_tv).performClick();
        // Tapping a share target finishes the share screen at once; the outcome is shown
        // afterwards by a separate activity.
        assertTrue(share.isFinishing());

        // The result screen is started only after the looper runs, so idle before reading the next
        // started activity from the shadow application.
        TestUtil.idle(100);
        Intent shown = shadowOf(app()).getNextStartedActivity();
        assertEquals(ShareDialogActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals("成功", shown.getStringExtra("msg"));
        ShareDialogActivity dialog = Robolectric.buildActivity(ShareDialogActivity.class, shown).setup().get();
        ImageView image = (ImageView) dialog.findViewById(R.id.dialog_iv);
        // getCreatedFromResId ties the dialog's image to the drawable resource it came from, here
        // share_success.
        assertEquals(R.drawable.share_success, shadowOf(image.getDrawable()).getCreatedFromResId());
        // The result dialog closes itself after a delay; one second of idle time is enough for it
        // to be finishing.
        TestUtil.idle(1000);
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void deliveredPushOpensArticleOnce() {
        // A notified message with tag "concert" and articleid "16" is built as the push SDK would
        // hand it over.
        MiPushMessage message = new MiPushMessage();
        message.setNotified(true);
        message.getExtra().put("tag", "concert");
        message.getExtra().put("articleid", "16");
        // Sending the SDK's ACTION_RECEIVE_MESSAGE broadcast with the message as EXTRA_MESSAGE is
        // how the app's receiver gets it here.
        app().sendBroadcast(new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE)
                .putExtra(PushMessageReceiver.EXTRA_MESSAGE, message));
        TestUtil.idle(10);
        Intent started = shadowOf(app()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());

        // MainActivity picks the screen from the pending push: ParentManagerFragment's child
        // manager must hold a SelectionConcertFragment whose arguments name article 16.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, started).setup();
        TestUtil.idle(100);
        FragmentManager children = ((ParentManagerFragment) controller.get().getSupportFragmentManager()
                .findFragmentById(R.id.layout_fragment)).getChildFragmentManager();
        Fragment opened = children.findFragmentById(R.id.parent_fragment_container);
        assertTrue(opened instanceof SelectionConcertFragment);
        assertEquals("16", opened.getArguments().getString("articleid"));
        // The receiver's static pushTag and pushArticleid are emptied once the article is opened.
        assertEquals("", XiaomiMessageReceiver.pushTag);
        assertEquals("", XiaomiMessageReceiver.pushArticleid);

        // Coming back to the screen does not open the article a second time.
        controller.pause().resume();
        TestUtil.idle(100);
        // After pause and resume the back stack still has one entry and the same fragment instance
        // on top, so the push was acted on only once.
        assertEquals(1, children.getBackStackEntryCount());
        assertEquals(opened, children.findFragmentById(R.id.parent_fragment_container));
    }

    @Test
    public void newerServerVersionShowsUpdateDialog() {
        // Built without an intent, MainActivity still runs the update check; the server's answer
        // mentions 1.3.0, and the dialog's message must contain it.
        Robolectric.buildActivity(MainActivity.class).setup();
        // The check is answered over HTTP, so the test polls up to 10 seconds instead of idling a
        // fixed time.
        TestUtil.waitUntil("update dialog", 10000, () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertTrue(shadowOf(dialog).getMessage().toString().contains("1.3.0"));
    }

    @Test
    public void newPageTagStoresImageForNextLaunch() {
        // Deleting the cached launch image first makes the download observable: the file length
        // turns positive only once LaunchActivity has written it.
        File image = new File(LaunchActivity.parentPath + LaunchActivity.fileName);
        image.delete();
        Robolectric.buildActivity(LaunchActivity.class).setup();
        TestUtil.waitUntil("launch image file", 15000, () -> image.length() > 0);
        // The server's page tag is stored under "pageTag" in CacheUtils.
        assertEquals("spring2017", CacheUtils.getString("pageTag"));

        // A second launch finds the stored image: launch_iv is visible and default_launch_iv is
        // gone.
        LaunchActivity next = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        assertEquals(View.VISIBLE, next.findViewById(R.id.launch_iv).getVisibility());
        assertEquals(View.GONE, next.findViewById(R.id.default_launch_iv).getVisibility());
    }

    @Test
    public void storedEventsReachServerAndTableEmpties() {
        // Two identical listen events for item "5" are stored; the upload sends them as one entry
        // with event_times 2.
        DB.get().addEvent(EventUtil.EVENT_ID_LISTEN, "5", null);
        DB.get().addEvent(EventUtil.EVENT_ID_LISTEN, "5", null);
        // Counting the server's recorded posts first lets the test find the request this service
        // sent, at index before.
        int before = StubServer.get().events().size();
        UploadEventService service = Robolectric.buildService(UploadEventService.class).create().get();
        // The service stops itself when its upload is done, so isStoppedBySelf is the point at
        // which the results can be checked.
        TestUtil.waitUntil("events upload", 10000, () -> shadowOf(service).isStoppedBySelf());

        assertEquals(before + 1, StubServer.get().events().size());
        JSONObject sent = StubServer.get().events().get(before).getJSONArray("events").getJSONObject(0);
        assertEquals(EventUtil.EVENT_ID_LISTEN, sent.getIntValue("event_id"));
        assertEquals("5", sent.getString("p1"));
        assertEquals(2, sent.getIntValue("event_times"));
        // After the upload the event table is empty.
        assertTrue(DB.get().getAllEvent().isEmpty());
    }
}
