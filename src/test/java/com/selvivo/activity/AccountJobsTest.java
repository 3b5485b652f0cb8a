/*
 * Drives the account, settings and personal-list screens with Robolectric: each test builds an
 * activity, clicks its views and runs the looper with TestUtil.waitUntil while the app's requests
 * go to a StubServer started in setUp. The private helpers read the outcome. nextStarted takes the
 * next started activity, and dialogImage and dialogMessage read the latest dialog the app built.
 * send issues one HttpRequestManager request directly, to set up server data or check it
 * afterwards. TestUtil.cleanUp runs after every test.
 */
package com.selvivo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.Base64;
import android.text.method.HideReturnsTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.selvivo.SelviVoApp;
import com.selvivo.TestUtil;
import com.selvivo.database.DB;
import com.selvivo.fragment.SelectionConcertFragment;
import com.selvivo.http.HttpRequestManager;
import com.selvivo.http.OnHttpResultHandler;
import com.selvivo.models.CollectArticle;
import com.selvivo.models.CollectSong;
import com.selvivo.models.LoginResult;
import com.selvivo.models.Song;
import com.selvivo.stub.StubServer;
import com.selvivo.util.SettingUtil;
import com.selvivo.util.StorageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.function.Function;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.ReflectionHelpers;

/**
 * Account, settings and the personal lists (issue 8), each run from its screen against the
 * stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * The Robolectric application cast to SelviVoApp; it holds the login state and is the context
     * passed to SettingUtil.
     */
    private SelviVoApp app;
    /**
     * Kept so tests can read the captcha it issued for a phone and the feedback entries it
     * received.
     */
    private StubServer server;

    @After
    public void tearDown() {
        TestUtil.cleanUp();
    }

    @Before
    public void setUp() throws Exception {
        // A server is started before each test, before any activity is built, so the screens'
        // first requests already reach it.
        server = StubServer.start();
        app = (SelviVoApp) RuntimeEnvironment.getApplication();
    }

    /** Sends a request of the app straight to the server and returns what it hands onSuccess. */
    private <T> T send(Function<OnHttpResultHandler<T>, Request<T>> call) {
        // Only the reply's result is read; unlike RadioJobsTest.call, a failed request is not
        // turned into an assertion error here.
        return TestUtil.send(call).result;
    }

    private String nextStarted() {
        // Each call removes one intent from Robolectric's queue of started activities, so two
        // calls in a row see two different starts.
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Gives null when nothing was started, so assertEquals against a class name fails with a
        // readable message instead of a NullPointerException.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /** The image of ToastUtils.showDialog's latest dialog. */
    private static int dialogImage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Expects the image to be the first child of the dialog's content view; another layout
        // would throw ClassCastException here.
        View image = ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        // The drawable's source resource id, so tests compare it with R.drawable constants.
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }

    private static String dialogMessage() {
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message_tv);
        // Null when the latest dialog has no message_tv, as with the image-only dialogs checked by
        // dialogImage.
        return message == null ? null : message.getText().toString();
    }

    private static void type(View view, String text) {
        ((EditText) view).setText(text);
    }

    @Test
    public void registerAfterCaptchaLogsInAndStoresToken() throws Exception {
        // Downloads of the user before stay only while the same uid logs in.
        SettingUtil.setUid(app, "other");
        // A download row and its file that belong to uid "other"; after a different uid registers,
        // both must be gone.
        DB.get().addDownLoad(new Song("7", "歌", "歌手", "c.png", "http://x/7.mp3", 1, 0), 100, 1);
        File file = new File(StorageUtil.getMusicDir(), "7.mp3");
        assertTrue(file.createNewFile());

        LoginRegisterActivity login = Robolectric.buildActivity(LoginRegisterActivity.class).setup().get();
        ShadowView.clickOn(login.findViewById(R.id.login_register_tv));
        // Pads a random number to eight digits (4207 becomes "00004207"), giving an 11-digit phone
        // that is unlikely to be registered already.
        String phone = "137" + String.format("%08d", (int) (Math.random() * 100000000));
        type(login.findViewById(R.id.phone_num_et), phone);
        TextView sendCode = (TextView) login.findViewById(R.id.send_identifying_code_tv);
        ShadowView.clickOn(sendCode);
        // The countdown shows 59 straight after the tap, before the looper has run a second,
        // followed by the retry label.
        assertEquals("59" + login.getString(R.string.get_identifying_code_again), sendCode.getText().toString());
        // The captcha request answers asynchronously, so the looper runs for up to 10 s until the
        // server holds a code for this phone.
        TestUtil.waitUntil("captcha", 10000, () -> server.captchaFor(phone) != null);

        // Five characters are refused by the length check with a toast, before any register
        // request is sent.
        type(login.findViewById(R.id.password_et), "12345");
        type(login.findViewById(R.id.identifying_code_et), server.captchaFor(phone));
        ShadowView.clickOn(login.findViewById(R.id.register_tv));
        assertEquals(login.getString(R.string.password_size_not_less), ShadowToast.getTextOfLatestToast());

        type(login.findViewById(R.id.password_et), "secret1");
        ShadowView.clickOn(login.findViewById(R.id.register_tv));
        // Registering logs in as well; the token the app holds must also be saved in the settings.
        TestUtil.waitUntil("login", 10000, app::isLogined);
        assertEquals(app.getToken(), SettingUtil.getToken(app));
        // Only a salted hash of the password is kept, not a readable form of it.
        String stored = SettingUtil.getPassword(app);
        assertFalse(TextUtils.isEmpty(stored));
        assertFalse(stored.contains(Base64.encodeToString("secret1".getBytes(), Base64.NO_WRAP)));
        assertFalse(TextUtils.isEmpty(SettingUtil.getUid(app)));
        assertFalse("other".equals(SettingUtil.getUid(app)));
        // The test expects -1 from queryAllDownload once the previous user's rows have been
        // removed.
        assertEquals(-1, DB.get().queryAllDownload());
        assertFalse(file.exists());
        // No genes yet: choosing them comes next, and the login page closes.
        TestUtil.idle(2000);
        assertEquals(GeneRaidoActivity.class.getName(), nextStarted());
        assertTrue(login.isFinishing());
    }

    @Test
    public void wrongPasswordStaysLoggedOut() {
        // A fresh user provides a phone the server knows; logging out straight after makes the
        // login screen start logged out.
        TestUtil.logInNewUser();
        String phone = SettingUtil.getPhone(app);
        app.onLogout();

        LoginRegisterActivity login = Robolectric.buildActivity(LoginRegisterActivity.class).setup().get();
        EditText password = (EditText) login.findViewById(R.id.password_et);
        // The eye toggle switches the field to plain text, which HideReturnsTransformationMethod
        // shows.
        ShadowView.clickOn(login.findViewById(R.id.hide_show_password_iv));
        assertTrue(password.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        type(login.findViewById(R.id.phone_num_et), phone);
        type(password, "secret2");
        ShadowView.clickOn(login.findViewById(R.id.login_tv));
        // The progress dialog is up while the request runs; any other latest dialog means the
        // answer arrived.
        TestUtil.waitUntil("failure", 10000, () -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        // The failure dialog shows the wrong-password image, and the screen stays open for another
        // try.
        assertEquals(R.drawable.number_password_error, dialogImage());
        assertFalse(app.isLogined());
        assertTrue(TextUtils.isEmpty(SettingUtil.getToken(app)));
        assertFalse(login.isFinishing());
    }

    @Test
    public void thirdPartyLoginStoresServerUid() {
        LoginRegisterActivity login = Robolectric.buildActivity(LoginRegisterActivity.class).setup().get();
        // The third-party login button signs in without any typed phone or password.
        ShadowView.clickOn(login.findViewById(R.id.qq_login_iv));
        TestUtil.waitUntil("login", 10000, app::isLogined);
        // The server gives the same uid again for the QQ account the stand-in SDK signed in with.
        LoginResult again = send(h -> HttpRequestManager.loginThirdParty("qq_user", "QQ用户", "t", "QQ", h));
        assertEquals(again.getUid(), SettingUtil.getUid(app));
        assertEquals(again.getUid(), SettingUtil.getPhone(app));
        assertTrue(login.isFinishing());
    }

    @Test
    public void clearCacheEmptiesMusicDirAndDownloadRows() throws Exception {
        // A music file, its download row and the hasSong flag give the clean something to remove.
        File file = new File(StorageUtil.getMusicDir(), "7.mp3");
        assertTrue(file.createNewFile());
        DB.get().addDownLoad(new Song("7", "歌", "歌手", "c.png", "http://x/7.mp3", 1, 0), 100, 1);
        SettingUtil.setHasSong(app, true);

        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ShadowView.clickOn(setting.findViewById(R.id.delete_cache_tv));
        // The dialog with the cache_clean image shows at once, before the clean finishes in the
        // background.
        assertEquals(R.drawable.cache_clean, dialogImage());
        // The clean counts as done when the hasSong flag is cleared; only then are the file and
        // the rows checked.
        TestUtil.waitUntil("clean", 10000, () -> !SettingUtil.getHasSong(app));
        assertFalse(file.exists());
        assertEquals(-1, DB.get().queryAllDownload());
    }

    @Test
    public void logoutClearsTokenAndButtonWorksAfterNewLogin() {
        TestUtil.logInNewUser();
        // The controller is kept so the same screen can be paused and resumed after the second
        // login.
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
        View logout = controller.get().findViewById(R.id.loginout_tv);
        ShadowView.clickOn(logout);
        assertFalse(app.isLogined());
        assertTrue(TextUtils.isEmpty(SettingUtil.getToken(app)));
        // Logging out shows the exit_login image at once, without waiting for the server.
        assertEquals(R.drawable.exit_login, dialogImage());

        TestUtil.logInNewUser();
        // Resuming the screen after a new login must make the logout button clickable again.
        controller.pause().resume();
        // clickOn refuses a disabled view, as a real tap would.
        ShadowView.clickOn(logout);
        // Logged out a second time, which shows the button was enabled for the new session.
        assertFalse(app.isLogined());
    }

    @Test
    public void loggedOutListLeadsThroughTipToLogin() {
        // A small bitmap cached as the radio background; assertSame later proves the tip shows
        // this same object.
        Bitmap cover = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        app.setmCacheRaidoBg(cover);
        // A logged-out user opening the liked list is sent to UnLoginTipActivity instead.
        Robolectric.buildActivity(RedHeartRadioActivity.class).setup();
        Intent tip = shadowOf(app).getNextStartedActivity();
        assertEquals(UnLoginTipActivity.class.getName(), tip.getComponent().getClassName());

        // Built from the intent the app sent, so it sees the same extras.
        UnLoginTipActivity unlogin = Robolectric.buildActivity(UnLoginTipActivity.class, tip).setup().get();
        ImageView background = (ImageView) unlogin.findViewById(R.id.unlogin_bg_iv);
        assertSame(cover, ((BitmapDrawable) background.getDrawable()).getBitmap());
        ShadowView.clickOn(unlogin.findViewById(R.id.unlogin_sure_tv));
        assertEquals(LoginRegisterActivity.class.getName(), nextStarted());
    }

    @Test
    public void redHeartListShowsServerSongsAndDeleteRemovesOne() {
        String uid = TestUtil.logInNewUser();
        // Two songs collected on the server before the screen loads its list.
        send((OnHttpResultHandler<String> h) -> HttpRequestManager.collectSong(uid, "1001", h));
        send((OnHttpResultHandler<String> h) -> HttpRequestManager.collectSong(uid, "1002", h));

        RedHeartRadioActivity redHeart = Robolectric.buildActivity(RedHeartRadioActivity.class).setup().get();
        ListView list = (ListView) redHeart.findViewById(R.id.listView);
        // The adapter is filled when the server's list arrives, up to 10 s later.
        TestUtil.waitUntil("songs", 10000, () -> list.getAdapter().getCount() == 2);
        // Lays out the rows so getChildAt returns views for the items.
        shadowOf(list).populateItems();
        // The server lists the later-collected song first: 1002 is row 0 and 1001 is row 1.
        assertEquals("城南旧事", ((TextView) list.getChildAt(0).findViewById(R.id.song_name_tv)).getText());
        assertEquals("晚风里的灯塔", ((TextView) list.getChildAt(1).findViewById(R.id.song_name_tv)).getText());
        // Tapping row 1 hands its song, 1001, to the music controller.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals("1001", app.getMusicController().getCurrentSongID());

        // Deleting row 0 removes 1002 on the server as well, leaving only 1001.
        ShadowView.clickOn(list.getChildAt(0).findViewById(R.id.delete_iv));
        TestUtil.waitUntil("removed", 10000, () -> list.getAdapter().getCount() == 1);
        ArrayList<CollectSong> left = send(h -> HttpRequestManager.getCollectSongList(uid, h));
        assertEquals(1, left.size());
        assertEquals(1001, left.get(0).getMusicId());
    }

    @Test
    public void collectedListOpensTheArticle() {
        String uid = TestUtil.logInNewUser();
        // One article collected on the server; the screen loads it on its own.
        send((OnHttpResultHandler<String> h) -> HttpRequestManager.collectArticle(uid, "16", h));

        CollectionRadioActivity collection = Robolectric.buildActivity(CollectionRadioActivity.class).setup().get();
        ListView list = (ListView) collection.findViewById(R.id.listView);
        TestUtil.waitUntil("articles", 10000, () -> list.getAdapter().getCount() == 1);
        // Loading the list also marks the article as collected in the local database.
        assertTrue(DB.get().queryCollectArticleById("16"));
        shadowOf(list).populateItems();
        View row = list.getChildAt(0);
        assertEquals("林默「灯塔」巡演", ((TextView) row.findViewById(R.id.title_tv)).getText());
        // The tap opens the detail screen, passing the article's tag and id as extras.
        list.performItemClick(row, 0, 0);
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals("concert", open.getStringExtra("tag"));
        assertEquals("16", open.getStringExtra("articleid"));
        DetailCollectActivity detail = Robolectric.buildActivity(DetailCollectActivity.class, open).setup().get();
        // A "concert" tag makes the detail screen show SelectionConcertFragment.
        assertTrue(detail.getSupportFragmentManager().findFragmentById(R.id.layout_fragment)
                instanceof SelectionConcertFragment);

        // The row view laid out earlier still holds the delete button for article 16.
        ShadowView.clickOn(row.findViewById(R.id.delete_iv));
        TestUtil.waitUntil("uncollected", 10000, () -> list.getAdapter().getCount() == 0);
        // The article's own screen no longer shows it collected.
        assertFalse(DB.get().queryCollectArticleById("16"));
        ArrayList<CollectArticle> left = send(h -> HttpRequestManager.getCollectArticleList(uid, h));
        assertTrue(left.isEmpty());
    }

    @Test
    public void feedbackPostsOnceAndRefusesTheRepeat() {
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        // The same button is clicked three times: with empty input, with text, and with the same
        // text again.
        View sendTv = feedback.findViewById(R.id.feedback_send_tv);
        ShadowView.clickOn(sendTv);
        // Empty input shows the feedback_empty image and sends nothing.
        assertEquals(R.drawable.feedback_empty, dialogImage());

        // The nanoTime suffix makes the text unique, so the server count below sees only this
        // post.
        String text = "希望多一些爵士乐 " + System.nanoTime();
        type(feedback.findViewById(R.id.feedback_input), text);
        ShadowView.clickOn(sendTv);
        // String.valueOf turns a missing message into "null" rather than throwing while the thanks
        // are awaited.
        TestUtil.waitUntil("thanks", 10000, () -> String.valueOf(dialogMessage()).startsWith("您的反馈已提交"));
        ShadowView.clickOn(sendTv);
        assertEquals("请不要重复提交！", dialogMessage());
        // The repeat was refused on the client, so the server holds exactly one entry ending with
        // this text.
        assertEquals(1, server.feedbacks().stream().filter(f -> f.endsWith("用户反馈:" + text)).count());

        // Leaving before the thanks appear: the answer shows nothing on the closed screen.
        FeedbackActivity left = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        String other = "多一些古典 " + System.nanoTime();
        type(left.findViewById(R.id.feedback_input), other);
        // A second screen sends and is finished before the answer arrives.
        left.findViewById(R.id.feedback_send_tv).performClick();   // clickOn would run the looper
        left.finish();
        // tempContent takes the sent text once the request has been answered.
        TestUtil.waitUntil("answer", 10000, () -> other.equals(ReflectionHelpers.getField(left, "tempContent")));
        TestUtil.idle(3000);
        // After 3 s more the latest dialog still holds the text shown while sending, so the
        // finished screen opened no thanks dialog.
        assertEquals("正在提交您的反馈,请稍等...", dialogMessage());
    }
}
