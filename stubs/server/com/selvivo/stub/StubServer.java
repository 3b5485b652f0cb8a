/*
 * Test stand-in for the app's servers: replaces the hosts under musicsite.example (r.*:/api auth
 * and content API, api.*:8122 /geturl, counter.*:8190 /music and /event, reflux/stream02 static
 * files) and the literal hosts of FeedbackActivity (api.example) and SelectionFragment
 * (203.0.113.10). The JVM proxy setting sends every http:// request here, so it routes on method
 * and path whatever the host. State is kept in memory, seeded from seed.json beside this file.
 */
package com.selvivo.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class StubServer implements HttpHandler {

    public static final String SEED = "stubs/server/com/selvivo/stub/seed.json";
    private static final String IMG_HOST = "http://reflux.musicsite.example";
    private static final String STREAM_HOST = "http://stream02.musicsite.example";
    private static final String KEY_RUNNING = "selvivo.stub.server";
    private static final int PAGE = 20;

    private static StubServer instance;

    private static class User {
        String uid, phone, password, from, platformUid, username, accessToken;
        List<String> genes = new ArrayList<>();
        LinkedHashSet<String> songs = new LinkedHashSet<>();
        LinkedHashSet<String> articles = new LinkedHashSet<>();
    }

    private final Random random = new Random();
    private final JSONObject seed;
    private final JSONArray genes;
    private final Map<String, JSONObject> songs = new LinkedHashMap<>();
    private final List<JSONObject> articles = new ArrayList<>();
    private final Map<String, String> captchas = new HashMap<>();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final List<Map<String, String>> counterHits = new ArrayList<>();
    private final List<JSONObject> events = new ArrayList<>();
    private final List<String> feedbacks = new ArrayList<>();

    /** Starts the server once on 127.0.0.1:${http.proxyPort} (default 18089); later calls return it. */
    public static synchronized StubServer start() throws IOException {
        if (instance != null) {
            return instance;
        }
        // A copy of this class in another (Robolectric sandbox) class loader may hold the port.
        Object old = System.getProperties().get(KEY_RUNNING);
        if (old instanceof HttpServer) {
            ((HttpServer) old).stop(0);
        }
        StubServer stub = new StubServer();
        HttpServer server = HttpServer.create(
                new InetSocketAddress("127.0.0.1", Integer.getInteger("http.proxyPort", 18089)), 50);
        server.createContext("/", stub);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        System.getProperties().put(KEY_RUNNING, server);
        instance = stub;
        return stub;
    }

    public static StubServer get() {
        return instance;
    }

    private StubServer() throws IOException {
        InputStream in = StubServer.class.getResourceAsStream("seed.json");
        byte[] bytes = in != null ? readAll(in) : Files.readAllBytes(Paths.get(SEED));
        seed = JSON.parseObject(new String(bytes, StandardCharsets.UTF_8));
        genes = seed.getJSONArray("genes");
        for (Object o : seed.getJSONArray("songs")) {
            JSONObject s = (JSONObject) o;
            songs.put(s.getString("id"), s);
        }
        for (Object o : seed.getJSONArray("articles")) {
            articles.add((JSONObject) o);
        }
        // newest first
        Collections.sort(articles, (a, b) -> b.getString("date").compareTo(a.getString("date")));
    }

    // ---- read-only views for tests ----

    /** The captcha key currently issued for the phone (null if none or used). */
    public synchronized String captchaFor(String phone) {
        return captchas.get(phone);
    }

    public synchronized List<Map<String, String>> counterHits() {
        return new ArrayList<>(counterHits);
    }

    public synchronized List<JSONObject> events() {
        return new ArrayList<>(events);
    }

    public synchronized List<String> feedbacks() {
        return new ArrayList<>(feedbacks);
    }

    // ---- HTTP ----

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getRawPath();
            Map<String, String> query = form(ex.getRequestURI().getRawQuery());
            String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            if (path.startsWith("/img/")) {
                send(ex, 200, "image/png", png(path));
            } else if (path.startsWith("/audio/")) {
                audio(ex, path);
            } else if (path.startsWith("/lrc/")) {
                JSONObject song = songs.get(id(path));
                if (song == null) {
                    send(ex, 404, "text/plain", "not found".getBytes());
                } else {
                    send(ex, 200, "text/plain; charset=utf-8", lyric(song).getBytes(StandardCharsets.UTF_8));
                }
            } else if (path.startsWith("/api/choice/")) {
                String html = choicePage(id(path));
                send(ex, html == null ? 404 : 200, "text/html; charset=utf-8", (html == null ? "not found" : html).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/api/feedback") && method.equals("POST")) {
                String text = form(body).get("feedback");
                JSONObject reply = new JSONObject(true);
                synchronized (this) {
                    if (text == null || text.isEmpty()) {
                        reply.put("state", "1");
                        reply.put("msg", "反馈内容为空");
                    } else {
                        feedbacks.add(text);
                        System.out.println("[stub] feedback: " + text);
                        reply.put("state", "0");
                        reply.put("msg", "ok");
                    }
                }
                json(ex, reply);
            } else {
                JSONObject reply;
                synchronized (this) {
                    reply = api(method, path, query, body);
                }
                if (reply == null) {
                    send(ex, 404, "text/plain", ("no route " + method + " " + path).getBytes());
                } else {
                    json(ex, reply);
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private JSONObject api(String method, String path, Map<String, String> q, String body) {
        Map<String, String> p = form(body);
        boolean get = method.equals("GET");
        boolean post = method.equals("POST");
        if (get && path.equals("/api/auth/getRandKey")) {
            return captcha(q.get("phone"));
        } else if (post && path.equals("/api/auth/register")) {
            return register(p.get("phone"), p.get("password"), p.get("key"));
        } else if (post && path.equals("/api/auth/login")) {
            User u = userByPhone(p.get("phone"));
            if (u == null) {
                return fail(1, "用户不存在");
            }
            return u.password.equals(p.get("password")) ? login(u) : fail(1, "密码错误");
        } else if (post && path.equals("/api/auth/loginwithother")) {
            return loginWithOther(p);
        } else if (get && path.startsWith("/api/gene/getGene/")) {
            return geneList(users.get(id(path)));
        } else if (post && path.equals("/api/gene/storeGene")) {
            User u = users.get(p.get("uid"));
            if (u == null) {
                return fail(1, "用户不存在");
            }
            u.genes.clear();
            for (String g : p.get("geneId").split(",")) {
                if (!g.trim().isEmpty()) {
                    u.genes.add(g.trim());
                }
            }
            return ok(null);
        } else if (post && path.equals("/api/gene/songList")) {
            return geneSongs(users.get(p.get("uid")));
        } else if (post && path.equals("/api/favoriteMusic")) {
            User u = users.get(p.get("uid"));
            if (u == null) {
                return fail(1, "用户不存在");
            }
            if (songFor(p.get("musicId")) == null) {
                return fail(1, "歌曲不存在");
            }
            return toggle(u.songs, p.get("musicId"));
        } else if (get && path.startsWith("/api/favoriteMusicList/")) {
            return favouriteSongs(users.get(id(path)));
        } else if (post && path.equals("/api/favoriteArticle")) {
            User u = users.get(p.get("uid"));
            if (u == null) {
                return fail(1, "用户不存在");
            }
            if (article(p.get("aid")) == null) {
                return fail(1, "文章不存在");
            }
            return toggle(u.articles, p.get("aid"));
        } else if (get && path.startsWith("/api/favoriteArticleList/")) {
            return favouriteArticles(users.get(id(path)));
        } else if (get && path.equals("/api/category/tag")) {
            Map<String, Integer> count = new LinkedHashMap<>();
            for (JSONObject a : articles) {
                count.merge(a.getString("tag"), 1, Integer::sum);
            }
            JSONObject data = new JSONObject(true);
            for (Map.Entry<String, Integer> e : count.entrySet()) {
                data.put(e.getKey(), String.valueOf(e.getValue()));
            }
            return ok(data);
        } else if (get && path.equals("/api/article/list")) {
            return articleList(null, Integer.parseInt(q.get("sumPage")));
        } else if (post && path.equals("/api/category")) {
            return articleList(p.get("tag"), Integer.parseInt(p.get("sumPage")));
        } else if (get && path.equals("/api/article/details")) {
            JSONObject a = article(q.get("aid"));
            if (a == null) {
                return fail(1, "文章不存在");
            }
            JSONObject data = new JSONObject();
            data.put("ArticleDetails", details(a));
            return ok(data);
        } else if (get && path.equals("/api/launchPage")) {
            if (badToken(q)) {
                return fail(402, "登录已过期");
            }
            JSONObject page = new JSONObject(true);
            page.put("launchPage", IMG_HOST + seed.getJSONObject("launchPage").getString("image"));
            page.put("pageTag", seed.getJSONObject("launchPage").getString("tag"));
            JSONObject data = new JSONObject();
            data.put("launchPage", page);
            return ok(data);
        } else if (post && path.equals("/api/version")) {
            JSONObject info = seed.getJSONObject("versions").getJSONObject(p.get("appId"));
            return info == null ? fail(1, "未知应用") : ok(info);
        } else if (get && path.equals("/geturl")) {
            return songDetail(q);
        } else if (get && path.equals("/music")) {
            if (badToken(q)) {
                return fail(402, "登录已过期");
            }
            q.put("time", String.valueOf(System.currentTimeMillis()));
            counterHits.add(q);
            System.out.println("[stub] counter: " + q);
            return ok(null);
        } else if (post && path.equals("/event")) {
            if (badToken(q)) {
                return fail(402, "登录已过期");
            }
            JSONObject batch = JSON.parseObject(body);
            batch.put("token", q.get("token"));
            events.add(batch);
            System.out.println("[stub] events: " + batch);
            return ok(null);
        }
        return null;
    }

    // ---- accounts ----

    private JSONObject captcha(String phone) {
        if (phone == null || phone.isEmpty()) {
            return fail(1, "手机号码不能为空");
        }
        String key = String.format("%06d", random.nextInt(1000000));
        captchas.put(phone, key);
        System.out.println("[stub] captcha for " + phone + ": " + key);
        return ok(null);
    }

    private JSONObject register(String phone, String password, String key) {
        String issued = captchas.get(phone);
        if (issued == null || !issued.equals(key)) {
            return fail(1, "验证码错误");
        }
        captchas.remove(phone);
        if (userByPhone(phone) != null) {
            return fail(1, "该手机号已注册");
        }
        User u = newUser();
        u.phone = phone;
        u.password = password;
        return login(u);
    }

    private JSONObject loginWithOther(Map<String, String> p) {
        User found = null;
        for (User u : users.values()) {
            if (p.get("from").equals(u.from) && p.get("uid").equals(u.platformUid)) {
                found = u;
            }
        }
        if (found == null) {
            found = newUser();
            found.from = p.get("from");
            found.platformUid = p.get("uid");
        }
        found.username = p.get("username");
        found.accessToken = p.get("access_token");
        return login(found);
    }

    private User newUser() {
        User u = new User();
        u.uid = String.valueOf(10001 + users.size());
        users.put(u.uid, u);
        return u;
    }

    private User userByPhone(String phone) {
        for (User u : users.values()) {
            if (phone != null && phone.equals(u.phone)) {
                return u;
            }
        }
        return null;
    }

    private JSONObject login(User u) {
        String token = "t" + Long.toHexString(random.nextLong() & Long.MAX_VALUE);
        tokens.put(token, u.uid);
        JSONObject data = new JSONObject(true);
        data.put("token", token);
        data.put("uid", u.uid);
        return ok(data);
    }

    /** Only a token that was never issued is refused; "" and "null" mean logged out. */
    private boolean badToken(Map<String, String> q) {
        String t = q.get("token");
        return t != null && !t.isEmpty() && !t.equals("null") && !tokens.containsKey(t);
    }

    // ---- genes and songs ----

    private JSONObject geneList(User u) {
        JSONArray list = new JSONArray();
        for (int i = 0; i < genes.size(); i++) {
            JSONObject g = new JSONObject(true);
            g.put("geneId", String.valueOf(i + 1));
            g.put("geneName", genes.getString(i));
            list.add(g);
        }
        JSONArray like = new JSONArray();
        if (u == null || u.genes.isEmpty()) {
            like.add("");
        } else {
            like.addAll(u.genes);
        }
        JSONObject data = new JSONObject(true);
        data.put("geneList", list);
        data.put("geneLike", like);
        return ok(data);
    }

    private JSONObject geneSongs(User u) {
        JSONArray list = new JSONArray();
        for (JSONObject s : songs.values()) {
            if (u != null && u.genes.contains(s.getString("gene"))) {
                JSONObject e = songEntry(s.getString("id"), s);
                e.put("musicId", s.getString("id"));
                list.add(e);
            }
        }
        JSONObject data = new JSONObject();
        data.put("songLists", list);
        return ok(data);
    }

    /** A song id, or an article id standing for the article's (first) song. */
    private JSONObject songFor(String id) {
        JSONObject s = songs.get(id);
        JSONObject a = article(id);
        if (s == null && a != null) {
            if (a.containsKey("song")) {
                s = songs.get(a.getString("song"));
            } else if (a.containsKey("songs")) {
                s = songs.get(a.getJSONArray("songs").getString(0));
            }
        }
        return s;
    }

    private JSONObject songEntry(String musicId, JSONObject s) {
        JSONObject e = new JSONObject(true);
        e.put("musicId", Integer.parseInt(musicId));
        e.put("songName", s.getString("name"));
        e.put("singer", s.getString("singer"));
        e.put("musicImg", "/img/song/" + s.getString("id") + ".png");
        e.put("musicUrl", streamUrl(s));
        e.put("geneId", s.getIntValue("gene"));
        return e;
    }

    private String streamUrl(JSONObject s) {
        return STREAM_HOST + "/audio/" + s.getString("id") + ".wav";
    }

    private JSONObject songDetail(Map<String, String> q) {
        if (badToken(q)) {
            return fail(402, "登录已过期");
        }
        if (q.get("_h") == null || q.get("_h").isEmpty()) {
            return fail(1, "签名错误");
        }
        JSONObject s = songFor(q.get("music_id"));
        if (s == null) {
            return fail(1, "歌曲不存在");
        }
        JSONObject data = new JSONObject(true);
        data.put("file_path", streamUrl(s));
        data.put("lrc_path", STREAM_HOST + "/lrc/" + s.getString("id") + ".lrc");
        data.put("cover_path", IMG_HOST + "/img/song/" + s.getString("id") + ".png");
        data.put("lang_id", s.getIntValue("lang"));
        data.put("trans_path", "");
        data.put("listen_time", s.getIntValue("time"));
        data.put("cr_from", s.getString("from"));
        data.put("cr_jump", String.format("http://m.musicsite.example/song/%s.html", s.getString("id")));
        return ok(data);
    }

    // ---- favourites ----

    private JSONObject toggle(LinkedHashSet<String> set, String id) {
        JSONObject data = new JSONObject();
        if (set.remove(id)) {
            data.put("msg", "取消收藏");
        } else {
            set.add(id);
            data.put("msg", "成功收藏");
        }
        return ok(data);
    }

    private JSONObject favouriteSongs(User u) {
        if (u == null) {
            return fail(1, "用户不存在");
        }
        JSONArray list = new JSONArray();
        for (String id : u.songs) {
            list.add(0, songEntry(id, songFor(id)));
        }
        JSONObject data = new JSONObject();
        data.put("songLists", list.toJSONString());
        return ok(data);
    }

    private JSONObject favouriteArticles(User u) {
        if (u == null) {
            return fail(1, "用户不存在");
        }
        JSONArray list = new JSONArray();
        for (String aid : u.articles) {
            JSONObject a = article(aid);
            JSONObject e = new JSONObject(true);
            e.put("aid", aid);
            e.put("tag", a.getString("tag"));
            e.put("title", a.getString("title"));
            e.put("coverImg", img(a, "cover"));
            e.put("shareImg", img(a, "share"));
            list.add(0, e);
        }
        JSONObject data = new JSONObject();
        data.put("articleList", list.toJSONString());
        return ok(data);
    }

    // ---- articles ----

    private JSONObject article(String aid) {
        for (JSONObject a : articles) {
            if (a.getString("aid").equals(aid)) {
                return a;
            }
        }
        return null;
    }

    private static String img(JSONObject a, String kind) {
        return "/img/article/" + a.getString("aid") + "_" + kind + ".png";
    }

    /** tag null: the featured list (every article, banners on top); sumPage = items already loaded. */
    private JSONObject articleList(String tag, int sumPage) {
        List<JSONObject> all = new ArrayList<>();
        JSONArray top = new JSONArray();
        for (JSONObject a : articles) {
            if (tag == null || tag.equals(a.getString("tag"))) {
                all.add(a);
            }
            if (tag == null && a.getIntValue("top") == 1) {
                JSONObject e = new JSONObject(true);
                e.put("aid", a.getString("aid"));
                e.put("newBanner", img(a, "banner"));
                e.put("tag", a.getString("tag"));
                top.add(e);
            }
        }
        JSONArray list = new JSONArray();
        for (JSONObject a : all.subList(Math.min(sumPage, all.size()), Math.min(sumPage + PAGE, all.size()))) {
            JSONObject e = new JSONObject(true);
            e.put("aid", a.getString("aid"));
            e.put("coverImg", img(a, "cover"));
            if (tag == null) {
                e.put("tag", a.getString("tag"));
                e.put("top", a.getString("top"));
            }
            list.add(e);
        }
        JSONObject data = new JSONObject(true);
        if (tag == null) {
            data.put("TopArticles", top);
        }
        data.put("ArticleLists", list);
        return ok(data);
    }

    /** The shape the app's parser for the article's tag reads. */
    private JSONObject details(JSONObject a) {
        String tag = a.getString("tag");
        JSONObject d = new JSONObject(true);
        d.put("aid", a.getString("aid"));
        d.put("title", a.getString("title"));
        d.put("tag", tag);
        d.put("shareImg", img(a, "share"));
        if (tag.equals("choice")) {
            d.put("content", a.getJSONArray("content").toJSONString());
            d.put("top", a.getIntValue("top"));
            return d;
        }
        d.put("author", a.getString("author"));
        d.put("bgImg", img(a, "bg"));
        if (tag.equals("morningSong")) {
            d.put("published_at", a.getString("date"));
            d.put("subtitle", a.getString("subtitle"));
            d.put("content", a.getString("content"));
            JSONArray music = new JSONArray();
            for (Object id : a.getJSONArray("songs")) {
                JSONObject s = songs.get(String.valueOf(id));
                JSONObject e = new JSONObject(true);
                e.put("song", s.getString("name"));
                e.put("singer", s.getString("singer"));
                e.put("music_url", streamUrl(s));
                music.add(e);
            }
            d.put("musicList", music.toJSONString());
            return d;
        }
        d.put("coverImg", img(a, "cover"));
        d.put("top", a.getIntValue("top"));
        JSONArray subtitle = a.getJSONArray("subtitle");
        JSONArray imgs = new JSONArray();
        for (int i = 0; i < subtitle.size(); i++) {
            imgs.add("/img/article/" + a.getString("aid") + "_" + i + ".png");
        }
        d.put("subtitle", subtitle.toJSONString());
        d.put("content", a.getJSONArray("content").toJSONString());
        d.put("img", imgs.toJSONString());
        if (a.containsKey("buyUrl")) {
            d.put("buyUrl", a.getString("buyUrl"));
        }
        if (a.containsKey("song")) {
            JSONObject s = songs.get(a.getString("song"));
            JSONObject m = new JSONObject(true);
            m.put("song", s.getString("name"));
            m.put("singer", s.getString("singer"));
            m.put("cover", "/img/song/" + s.getString("id") + ".png");
            m.put("music_url", String.format("http://m.musicsite.example/song/%s.html", s.getString("id")));
            m.put("album_music", streamUrl(s));
            m.put("music_from", s.getString("from"));
            m.put("music_style", s.getIntValue("gene"));
            d.put("musicInfo", m.toJSONString());
        }
        if (a.containsKey("info")) {
            d.put("infoTitle", a.getJSONObject("info").toJSONString());
        }
        if (a.containsKey("concert")) {
            JSONObject c = a.getJSONObject("concert");
            JSONObject info = new JSONObject(true);
            info.put("concertTitle", c.getString("title"));
            info.put("concertSubTitle", c.getString("subTitle"));
            info.put("data", c.getJSONArray("shows").toJSONString());
            d.put("concertInfo", info.toJSONString());
        }
        return d;
    }

    private String choicePage(String aid) {
        JSONObject a = article(aid);
        if (a == null || !a.getString("tag").equals("choice")) {
            return null;
        }
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>")
                .append(esc(a.getString("title"))).append("</title></head><body><h1>")
                .append(esc(a.getString("title"))).append("</h1><p>").append(esc(a.getString("author"))).append("</p>");
        JSONArray content = a.getJSONArray("content");
        for (int i = 0; i < content.size(); i++) {
            html.append("<p>").append(esc(content.getString(i))).append("</p><img src=\"")
                    .append(IMG_HOST).append("/img/article/").append(aid).append("_").append(i).append(".png\">");
        }
        return html.append("</body></html>").toString();
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---- binary files ----

    private void audio(HttpExchange ex, String path) throws IOException {
        JSONObject s = songs.get(id(path));
        if (s == null) {
            send(ex, 404, "text/plain", "not found".getBytes());
            return;
        }
        byte[] wav = wav(Integer.parseInt(s.getString("id")));
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range == null) {
            send(ex, 200, "audio/wav", wav);
            return;
        }
        String[] r = range.replace("bytes=", "").split("-", -1);
        int from = Integer.parseInt(r[0].trim());
        int to = r[1].trim().isEmpty() ? wav.length - 1 : Math.min(Integer.parseInt(r[1].trim()), wav.length - 1);
        if (from >= wav.length || from > to) {
            ex.getResponseHeaders().set("Content-Range", "bytes */" + wav.length);
            send(ex, 416, "text/plain", new byte[0]);
            return;
        }
        ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + wav.length);
        byte[] part = new byte[to - from + 1];
        System.arraycopy(wav, from, part, 0, part.length);
        send(ex, 206, "audio/wav", part);
    }

    /** One second of 8 kHz 16-bit mono sine, its pitch taken from the song id. */
    static byte[] wav(int id) {
        int rate = 8000, n = rate;
        double freq = 220 + (id % 24) * 20;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeAscii(out, "RIFF");
        le(out, 36 + n * 2, 4);
        writeAscii(out, "WAVEfmt ");
        le(out, 16, 4);
        le(out, 1, 2);
        le(out, 1, 2);
        le(out, rate, 4);
        le(out, rate * 2, 4);
        le(out, 2, 2);
        le(out, 16, 2);
        writeAscii(out, "data");
        le(out, n * 2, 4);
        for (int i = 0; i < n; i++) {
            le(out, (int) (Math.sin(2 * Math.PI * freq * i / rate) * 8000), 2);
        }
        return out.toByteArray();
    }

    private static void le(ByteArrayOutputStream out, int v, int bytes) {
        for (int i = 0; i < bytes; i++) {
            out.write(v >> (8 * i));
        }
    }

    private static void writeAscii(ByteArrayOutputStream out, String s) {
        out.write(s.getBytes(StandardCharsets.US_ASCII), 0, s.length());
    }

    /** A 64x64 RGB PNG whose colours come from the path. */
    static byte[] png(String path) throws IOException {
        int w = 64, h = 64, c = path.hashCode();
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        DeflaterOutputStream z = new DeflaterOutputStream(raw);
        for (int y = 0; y < h; y++) {
            z.write(0);
            for (int x = 0; x < w; x++) {
                z.write((c >> 16) + x * 2);
                z.write((c >> 8) + y * 2);
                z.write(c + (x ^ y));
            }
        }
        z.close();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(ihdr);
        d.writeInt(w);
        d.writeInt(h);
        d.write(new byte[]{8, 2, 0, 0, 0});
        chunk(out, "IHDR", ihdr.toByteArray());
        chunk(out, "IDAT", raw.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        d.writeInt(data.length);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        d.write(t);
        d.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt((int) crc.getValue());
    }

    private String lyric(JSONObject s) {
        int time = s.getIntValue("time");
        return "[ti:" + s.getString("name") + "]\n[ar:" + s.getString("singer") + "]\n"
                + "[00:00.00]" + s.getString("name") + " - " + s.getString("singer") + "\n"
                + "[00:05.00]曲风：" + genes.getString(s.getIntValue("gene") - 1) + "\n"
                + String.format("[%02d:%02d.00]", time / 60, time % 60) + "（完）\n";
    }

    // ---- plumbing ----

    private static JSONObject ok(Object data) {
        JSONObject r = new JSONObject(true);
        r.put("state", 0);
        r.put("msg", "ok");
        r.put("data", data);
        return r;
    }

    private static JSONObject fail(int state, String msg) {
        JSONObject r = new JSONObject(true);
        r.put("state", state);
        r.put("msg", URLEncoder.encode(msg, StandardCharsets.UTF_8));
        r.put("data", null);
        return r;
    }

    /** Last path segment without its extension: /api/choice/22 gives 22, /audio/1001.wav gives 1001. */
    private static String id(String path) {
        String last = path.substring(path.lastIndexOf('/') + 1);
        return last.contains(".") ? last.substring(0, last.indexOf('.')) : last;
    }

    /** Form or query text; accepts "?&a=b", bare keys and "key=". */
    private static Map<String, String> form(String text) {
        Map<String, String> map = new LinkedHashMap<>();
        if (text == null) {
            return map;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return map;
    }

    private static void json(HttpExchange ex, JSONObject reply) throws IOException {
        // WriteMapNullValue keeps "data":null in the envelope
        send(ex, 200, "application/json; charset=utf-8",
                JSON.toJSONString(reply, com.alibaba.fastjson.serializer.SerializerFeature.WriteMapNullValue)
                        .getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Cache-Control", "no-store");
        if (ex.getRequestMethod().equals("HEAD")) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            ex.sendResponseHeaders(status, -1);
            return;
        }
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream os = ex.getResponseBody();
        os.write(body);
        os.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
