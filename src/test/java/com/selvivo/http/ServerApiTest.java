/*
 * Calls HttpRequestManager and HttpDefaultRequest against StubServer. Each test goes through
 * TestUtil.send, which passes a Reply as the handler; the test then reads that Reply's result,
 * failed, message or code. Tests that need an account get one from TestUtil.logInNewUser, which
 * signs in a new user and returns its uid. The other tests cover register and login, collecting
 * articles, gene styles, error delivery and paging.
 */
package com.selvivo.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.selvivo.SelviVoApp;
import com.selvivo.TestUtil;
import com.selvivo.TestUtil.Reply;
import com.selvivo.http.request.HttpDefaultRequest;
import com.selvivo.models.ArticleInfo;
import com.selvivo.models.ArticleInfoList;
import com.selvivo.models.CollectArticle;
import com.selvivo.models.GeneInfo;
import com.selvivo.models.LoginResult;
import com.selvivo.stub.StubServer;
import com.selvivo.util.SettingUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

/** The app's request classes against the stand-in server (stubs/server). */
@RunWith(RobolectricTestRunner.class)
public class ServerApiTest {

    /**
     * Set in setUp and used to read back the phone number that TestUtil.logInNewUser stored in
     * settings.
     */
    private SelviVoApp app;

    @Before
    public void setUp() throws Exception {
        // The server is started before each test, ahead of any request.
        StubServer.start();
        app = (SelviVoApp) RuntimeEnvironment.getApplication();
    }

    @Test
    public void registerThenLoginGivesTokenAndUid() throws Exception {
        // Builds "138" plus eight zero-padded digits, so nextInt returning 42 gives "13800000042".
        // The random part keeps repeated runs from reusing a phone number that is already
        // registered.
        String phone = "138" + String.format("%08d", new Random().nextInt(100000000));
        // The captcha has to be requested first; captchaFor then reads the code the server issued
        // for that phone, which register needs.
        TestUtil.send((Reply<Void> h) -> HttpRequestManager.getCaptcha(phone, h));
        String key = StubServer.get().captchaFor(phone);
        LoginResult registered = TestUtil.send((Reply<LoginResult> h) -> HttpRequestManager.register(phone, "secret1", key, h)).result;
        assertFalse(TextUtils.isEmpty(registered.getToken()));
        Reply<LoginResult> login = TestUtil.send(h -> HttpRequestManager.login(phone, "secret1", h));
        assertFalse(TextUtils.isEmpty(login.result.getToken()));
        // Matching uids show that login finds the account that register created.
        assertEquals(registered.getUid(), login.result.getUid());
    }

    @Test
    public void wrongPasswordReachesOnErrorWithServerMessage() throws Exception {
        TestUtil.logInNewUser();
        String phone = SettingUtil.getPhone(app);
        // Logs in with a password other than the one logInNewUser registered.
        Reply<LoginResult> login = TestUtil.send(h -> HttpRequestManager.login(phone, "secret2", h));
        assertTrue(login.failed);
        assertEquals("密码错误", login.message);
    }

    @Test
    public void collectingAnArticleTwiceTogglesIt() throws Exception {
        String uid = TestUtil.logInNewUser();
        // The same call both adds and removes a collected article; the server's reply text tells
        // which one happened.
        assertEquals("成功收藏", TestUtil.send((Reply<String> h) -> HttpRequestManager.collectArticle(uid, "16", h)).result);
        ArrayList<CollectArticle> list = TestUtil.send((Reply<ArrayList<CollectArticle>> h) -> HttpRequestManager.getCollectArticleList(uid, h)).result;
        // The account is new, so the collected article is the only entry in the list.
        assertEquals("16", list.get(0).getAid());
        assertEquals("取消收藏", TestUtil.send((Reply<String> h) -> HttpRequestManager.collectArticle(uid, "16", h)).result);
        assertTrue(TestUtil.send((Reply<ArrayList<CollectArticle>> h) -> HttpRequestManager.getCollectArticleList(uid, h)).result.isEmpty());
    }

    @Test
    public void storedGenesComeBackLiked() throws Exception {
        String uid = TestUtil.logInNewUser();
        // The liked gene ids are sent as one comma-separated string.
        assertFalse(TestUtil.send((Reply<Void> h) -> HttpRequestManager.uploadGeneStyle(uid, "3,7", h)).failed);
        ArrayList<GeneInfo> genes = TestUtil.send((Reply<ArrayList<GeneInfo>> h) -> HttpRequestManager.getGeneStyleReslut(uid, h)).result;
        // All 18 genes come back. Type 1 marks the ids that were sent and type 2 marks every other
        // gene; the gene id is the failure message.
        assertEquals(18, genes.size());
        for (GeneInfo gene : genes) {
            boolean liked = gene.getGeneId().equals("3") || gene.getGeneId().equals("7");
            assertEquals(gene.getGeneId(), liked ? 1 : 2, gene.getType());
        }
    }

    /** An error status with an empty body (a 304 with no cache entry) reaches onError. */
    @Test
    public void emptyErrorBodyReachesOnError() {
        Reply<Void> reply = new Reply<>();
        // This anonymous subclass exposes the protected parseNetworkResponse. getParseResult
        // returns null because these tests parse only an error response.
        var request = new HttpDefaultRequest<Void>(Request.Method.GET, "http://x/", null, reply) {
            protected Response<Void> getParseResult(NetworkResponse response, JSONObject data) {
                return null;
            }

            Response<Void> parse(NetworkResponse response) {
                return parseNetworkResponse(response);
            }
        };
        // The response is a 304 with an empty body, null headers and notModified set to true. Its
        // parse result is expected to carry an error, and deliverError passes that error on to
        // `reply`.
        request.deliverError(request.parse(new NetworkResponse(304, new byte[0], null, true)).error);
        assertTrue(reply.failed);
        // The Reply's code carries the HTTP status of the failed response.
        assertEquals(304, reply.code);
    }

    @Test
    public void secondPageOfFeaturedListDiffersFromFirst() throws Exception {
        ArticleInfoList first = TestUtil.send((Reply<ArticleInfoList> h) -> HttpRequestManager.getArticleList(0, h)).result;
        // Offset 0 fetches the first page and offset Server.PAGE_COUNT fetches the next one; the
        // assertion below shows a full page holds PAGE_COUNT items.
        ArticleInfoList second = TestUtil.send((Reply<ArticleInfoList> h) -> HttpRequestManager.getArticleList(Server.PAGE_COUNT, h)).result;
        assertEquals(Server.PAGE_COUNT, first.getMainArticleList().size());
        assertFalse(second.getMainArticleList().isEmpty());
        Set<String> firstIds = new HashSet<>();
        for (ArticleInfo a : first.getMainArticleList()) {
            firstIds.add(a.getArticleId());
        }
        for (ArticleInfo a : second.getMainArticleList()) {
            // The article id serves as the failure message, so a repeated id shows up in the
            // report.
            assertFalse(a.getArticleId(), firstIds.contains(a.getArticleId()));
        }
    }
}
