/*
 * Builds the URLs the app uses: gateway roots for test and production, endpoint paths appended to
 * those roots, absolute links for images, streams and share pages, and javascript: snippets. The
 * getUrl* getters pick a root by TEST_VERSION at call time, and most endpoint methods call one of
 * them, so that one constant moves those endpoints between environments. The getFull* helpers join
 * a relative resource path to a fixed host and leave empty or already absolute paths alone.
 * Templates are filled with String.format, either here or, for URL_EXTRA_FORMAT, in
 * Server.getExtra.
 */
package com.selvivo.http;

import android.text.TextUtils;

public class HttpURLUtil {

    /**
     * 测试网关
     */
    public static final String URL_AUTH_TEST = "http://auth.test.musicsite.example:8122";
    public static final String URL_API_TEST = "http://api.test.musicsite.example:8122";
    public static final String URL_COUNTER_TEST = "http://counter.test.musicsite.example:8190";
    public static final String URL_UPLOAD_TEST = "http://upload.test.musicsite.example";
    public static final String URL_CROSSOVER_TEST = "http://cross.test.musicsite.example:8122";

    /**
     * 正式网关
     */
    public static final String URL_AUTH = "http://r.musicsite.example/api";
    /**
     * URL_AUTH already ends in an /api path segment, so auth endpoints resolve beneath it, while
     * URL_AUTH_MAIN below is the same host without that segment.
     */
    public static final String URL_API = "http://api.musicsite.example:8122";
    public static final String URL_COUNTER = "http://counter.musicsite.example:8190";
    public static final String URL_UPLOAD = "http://upload.musicsite.example";
    public static final String URL_CROSSOVER = "http://cross.musicsite.example:8122";

    /**
     * 主网关
     */
    public static final String URL_AUTH_MAIN = "http://r.musicsite.example";

    /**
     * 流网关
     */
    public static final String GENE_SONG_DEFAULT = "http://stream02.musicsite.example";

    /**
     * 通用图片网关
     */
    public static final String URL_IMG_DEFAULT = "http://reflux.musicsite.example";

    /**
     * 分享图片网关
     */
    public static final String URL_COVER_SHARE = "http://image02.cdn.musicsite.example";
    /**
     * 特辑封面图片网关
     */
    public static final String URL_SELECTION_IMAGE_SHARE = "http://image01.cdn.musicsite.example";

    //串烧模式封面图片网关
    public static final String URL_CO_SHARE_COVER = "http://image03.cdn.musicsite.example";

    /**
     * Same host as URL_COVER_SHARE, and as the literal written out inside artistPicURL.
     */
    public static final String URL_SINGER = "http://image02.cdn.musicsite.example";

    /**
     * Suffix that getFullSmallPicURL appends after the whole image URL, file extension included,
     * so it is not a path segment.
     */
    public static final String URL_EXTRA_PIC = "_80";

    /**
     * Has a single %s placeholder, filled with one argument through String.format.
     */
    public static final String URL_SHARE = "http://m.musicsite.example/song/%s.html";

    //精选专题分享
    public static final String URL_SELECTION_SHARE = "http://m.musicsite.example/collection_%s.html";

    /**
     * Takes a string and then an integer. Passing a non-integer for %d makes String.format throw
     * IllegalFormatConversionException. The #!/index fragment stays after the .html page.
     */
    public static final String URL_CROSSOVER_SHARE = "http://m.musicsite.example/cross/%s/%d.html#!/index";

    public static final String URL_BESTTOP_SHARE = "http://m.musicsite.example/ad/%s.html";

    public static final String URL_INDEPMUSICIAN_SHARE = "http://m.musicsite.example/column/%s.html";
    /**
     * The first argument goes inside double quotes as a JavaScript string. The second is inserted
     * as it stands, so it must already be a valid JavaScript expression, such as a JSON object or
     * a quoted string.
     */
    public static final String URL_WEB_CALLBACK = "javascript:window.chrrs.callback(\"%s\",%s);";

    public static final String URL_WEB_TOUCH_CALLBACK = "javascript:window.chrrs.touch(\"%s\");";


    /**
     * Both arguments become quoted JavaScript strings, filled in key then value order by
     * getUrlWebConfig.
     */
    public static final String URL_WEB_CONFIG = "javascript:window.chrrs.appConfig(\"%s\", \"%s\")";

    //平台, 版本, 市场号, 手机型号, token(登陆成功之后才有效), uuid, 是否是测试
    public static final String URL_EXTRA_FORMAT = "platform=%s&version=%s&market=%s&model=%s&token=%s&uuid=%s&test=%s";

    //调宠物的模块
    public static final String URL_PET_MODULE = "http://image01.cdn.musicsite.example/petskill/%s/index.html?token=%s&test=%d";

    /**
     * getUrlWebButtonImage fills %s with a file name stem, and the template adds the btn folder
     * and the .png extension.
     */
    public static final String URL_WEB_BUTTON = "http://image02.cdn.musicsite.example/btn/%s.png";

    //强制设置为正式环境
    public static final boolean TEST_VERSION = false;


    /**
     * With TEST_VERSION false this yields URL_AUTH. Changing that constant moves every endpoint
     * built on getUrlAuth to the test host. The four getters below use the same switch for their
     * own gateways.
     */
    public static String getUrlAuth() {

        return TEST_VERSION ? HttpURLUtil.URL_AUTH_TEST : HttpURLUtil.URL_AUTH;

    }

    public static String getUrlApi() {

        return TEST_VERSION ? HttpURLUtil.URL_API_TEST : HttpURLUtil.URL_API;

    }

    public static String getUrlCounter() {

        return TEST_VERSION ? HttpURLUtil.URL_COUNTER_TEST : HttpURLUtil.URL_COUNTER;

    }

    public static String getUrlCrossover() {
        return TEST_VERSION ? HttpURLUtil.URL_CROSSOVER_TEST : HttpURLUtil.URL_CROSSOVER;
    }

    /**
     * Only getUploadCrossFileURL builds on this gateway.
     */
    public static String getUrlUploadd() {
        return TEST_VERSION ? HttpURLUtil.URL_UPLOAD_TEST : HttpURLUtil.URL_UPLOAD;
    }


    /**
     * Fills the template in the order action, token, then 1 or 0 for the test flag. For example,
     * with TEST_VERSION false, action "feed" and token "t" end in
     * /petskill/feed/index.html?token=t&test=0.
     */
    public static String getUrlPetModule(String action, String token) {

        return String.format(URL_PET_MODULE, action, token, TEST_VERSION ? 1 : 0);

    }

    public static String getUrlWebConfig(String key, String value) {
        return String.format(URL_WEB_CONFIG, key, value);
    }

    public static String getUrlWebTouchCallback(String token) {
        return String.format(URL_WEB_TOUCH_CALLBACK, token);
    }

    /**
     * Returns a javascript: URL that passes action as a string and message as a raw expression
     * (see URL_WEB_CALLBACK).
     */
    public static String getUrlWebCallback(String action, String message) {
        return String.format(URL_WEB_CALLBACK, action, message);
    }

    /**
     * weburl supplies only the file name stem; the folder and ".png" come from the template.
     */
    public static String getUrlWebButtonImage(String weburl) {
        return String.format(URL_WEB_BUTTON, weburl);
    }

    //新版本路径
    public static String getFullURL(String path) {
        // A null or empty path comes back unchanged, and so does anything starting with http,
        // which also covers https. Any other path is appended to URL_IMG_DEFAULT with no
        // separator, so a relative path needs its own leading slash. For example, "/a/b.jpg"
        // becomes URL_IMG_DEFAULT + "/a/b.jpg".
        return TextUtils.isEmpty(path) || path.startsWith("http") ? path : URL_IMG_DEFAULT + path;
    }

    //旧版本路径
    public static String getOldFullURL(String path) {
        // Uses the same rule and the same host as getFullURL.
        return TextUtils.isEmpty(path) || path.startsWith("http") ? path : URL_IMG_DEFAULT + path;
    }

    //获得流地址
    public static String getGeneFullURL(String path) {
        // Uses the same rule as getFullURL, but joins stream paths to GENE_SONG_DEFAULT.
        return TextUtils.isEmpty(path) || path.startsWith("http") ? path : GENE_SONG_DEFAULT + path;
    }

    //分享图片的路径
    public static String getFullShareURL(String path) {
        // Uses the same rule as getFullURL, joined to URL_COVER_SHARE.
        return TextUtils.isEmpty(path) || path.startsWith("http") ? path : URL_COVER_SHARE + path;
    }

    //串烧模式获取图片的地址
    public static String getCOFullCoverURL(String path) {
        // Uses the same rule as getFullURL, joined to URL_CO_SHARE_COVER.
        return TextUtils.isEmpty(path) || path.startsWith("http") ? path : URL_CO_SHARE_COVER + path;
    }

    //最佳榜单分享图片
    public static String getBestTopImgFullURL(String path) {
        // Joins to URL_SELECTION_IMAGE_SHARE, the same host that getFullShareSelectionImgURL uses.
        return TextUtils.isEmpty(path) || path.startsWith("http") ? path : URL_SELECTION_IMAGE_SHARE + path;
    }

    //精选专题分享图片地址
    public static String getFullShareSelectionImgURL(String path) {

        return TextUtils.isEmpty(path) || path.startsWith("http") ? path : URL_SELECTION_IMAGE_SHARE + path;
    }

    public static String getFullShareSelectionURL(String feedid) {

        // feedid fills the single %s of URL_SELECTION_SHARE. String.format prints a null id as the
        // text "null".
        return String.format(URL_SELECTION_SHARE, feedid);

    }

    public static String getFullSmallPicURL(String path) {
        // Builds the full image URL first and then appends URL_EXTRA_PIC, so "/x/y.jpg" becomes
        // URL_IMG_DEFAULT + "/x/y.jpg_80". The suffix is added even when getFullURL returned the
        // path untouched.
        return getFullURL(path) + URL_EXTRA_PIC;
    }

    public static String getCaptchaURL() {
        // The auth endpoints from here on append a fixed path to getUrlAuth(), so they follow
        // TEST_VERSION. With the production root they sit under its /api segment.
        // getShareWeixinURL is the one exception.
        return getUrlAuth() + "/auth/getRandKey";
    }

    public static String registerURL() {
        return getUrlAuth() + "/auth/register";
    }

    public static String geneRadioStyleURL() {
        return getUrlAuth() + "/gene/getGene";
    } //获取曲风

    public static String uploadGeneRadioStyleURL() {
        return getUrlAuth() + "/gene/storeGene";
    }//上报曲风

    public static String forgotURL() {
        return getUrlAuth() + "/forgot";
    }

    public static String loginURL() {
        return getUrlAuth() + "/auth/login";
    }

    public static String thirdLoginURL() {
        return getUrlAuth() + "/auth/loginwithother";
    }

    public static String getGeneSongList() {
        return getUrlAuth() + "/gene/songList";
    }

    //收藏歌曲
    public static String collectSong() {
        return getUrlAuth() + "/favoriteMusic";
    }

    //收藏文章
    public static String collectArticle() {
        return getUrlAuth() + "/favoriteArticle";
    }

    //收藏的歌曲列表
    public static String getCollectSongList() {
        // The trailing slash is part of the returned string, as it is in getCollectArticleList.
        return getUrlAuth() + "/favoriteMusicList/";
    }

    //收藏的文章列表
    public static String getCollectArticleList() {
        return getUrlAuth() + "/favoriteArticleList/";
    }

    public static String getArticleList() {
        return getUrlAuth() + "/article/list";
    }

    //分类的文章列表
    public static String getCategoryArticleList() {
        return getUrlAuth() + "/category";
    }

    public static String getArticleDetail() {
        return getUrlAuth() + "/article/details";
    }

    public static String getShareWeixinURL() {
        // Built on URL_AUTH_MAIN rather than getUrlAuth, so it ignores TEST_VERSION and writes the
        // /api segment itself. It ends with a slash.
        return URL_AUTH_MAIN + "/api/articleShare/";
    }

    /**
     * 微博登陆
     */
    public static String loginWeiboURL() {
        return getUrlAuth() + "/login/weibo";
    }

    /**
     * 微信登陆
     */
    public static String loginWeixinURL() {
        return getUrlAuth() + "/login/weixin";
    }

    public static String logoutURL() {
        return getUrlAuth() + "/logout";
    }

    public static String iLikeURL() {
        return getUrlAuth() + "/ilike";
    }

    public static String iFavURL() {
        return getUrlAuth() + "/ifav";
    }

    public static String petURL() {
        return getUrlAuth() + "/pet";
    }//获取宠物信息

    public static String petModifyURL() {
        return getUrlAuth() + "/petmodify";
    }

    public static String petModifyDecURL() {
        return getUrlAuth() + "/petmodifydec";
    }

    public static String petDecURL() {
        return getUrlAuth() + "/petdec";
    }

    public static String getFriendURL() {
        return getUrlAuth() + "/myfriends";
    }//获取好友列表

    public static String addFriendURL() {
        return getUrlAuth() + "/addfriend";
    }//添加朋友

    public static String delFriendURL() {
        return getUrlAuth() + "/delfriend";
    }//删除朋友

    public static String uuidURL() {
        return getUrlAuth() + "/uuid";
    }

    public static String iFavListURL() {
        return getUrlAuth() + "/ifav/bests";
    }

    public static String iFavArtistListURL() {
        return getUrlAuth() + "/ifav/artists";
    }

    public static String notificationURL() {
        return getUrlAuth() + "/notification";
    }

    public static String counterListenURL() {
        // Counter endpoints go to the counter gateway, whose port differs from the auth and API
        // gateways in both environments.
        return getUrlCounter() + "/listen";
    }

    public static String counterMusicURL() {
        return getUrlCounter() + "/music";
    }

    public static String statisticURL() {
        return getUrlCounter() + "/statistic";
    }

    public static String eventURL() {
        return getUrlCounter() + "/event";
    }

    public static String checkVersionURL() {
        // API endpoints start here, and each appends a fixed path to getUrlApi(), running through
        // columnListURL.
        return getUrlApi() + "/checkversion";
    }//检查版本

    public static String petDecLevelURL() {
        return getUrlApi() + "/pet/emotions";
    }

    public static String petDecSpecialURL() {
        // petDecURL reaches a /petdec path on the auth gateway. This one sends the same path to
        // the API gateway.
        return getUrlApi() + "/petdec";
    }

    public static String iLikeListURL() {
        return getUrlApi() + "/ilikelist";
    }

    public static String searchURL() {
        return getUrlApi() + "/search";
    }

    public static String artistSongsURL() {
        return getUrlApi() + "/artist/songs";
    }

    public static String artistAlbumsURL() {
        return getUrlApi() + "/artist/albums";
    }

    public static String getURL() {
        return getUrlApi() + "/geturl";
    }

    public static String bestListURL() {
        return getUrlApi() + "/bestlist";
    }

    public static String bestListSongURL() {
        return getUrlApi() + "/bestmusic";
    }

    public static String rankMainURL() {
        return getUrlApi() + "/rank/main";
    }//全部热门榜单

    public static String rankArtistsURL() {
        return getUrlApi() + "/rank/artists";
    }//个别热门榜单

    public static String rankSongsURL() {
        return getUrlApi() + "/rank/songs";
    } //全部热门榜单下的歌曲

    public static String radioListURL() {
        return getUrlApi() + "/radiolist";
    }

    public static String radioMusicURL() {
        return getUrlApi() + "/radiomusic";
    }

    public static String radioPictureURL() {
        return getUrlApi() + "/radiopicture";
    }

    public static String lyric() {
        return getUrlApi() + "/query/lyric";
    }

    public static String feedBackURL() {
        return getUrlApi() + "/feedback/v2";
    }//增加反馈

    public static String CommendMusicURL() {
        return getUrlApi() + "/commandmusic";
    }

    public static String barrageCountURL() {
        return getUrlApi() + "/barragecount";
    }

    public static String postBarrageURL() {
        return getUrlApi() + "/barragepost";

    }

    public static String getBarrageListURL() {
        return getUrlApi() + "/barragelist";
    }

    public static String getTaskListURL() {
        return getUrlApi() + "/tasklist";
    }//获得任务列表

    public static String taskBonusURL() {
        return getUrlApi() + "/taskbonus";
    }//领取任务奖励

    public static String soulmatefeedURL() {
        return getUrlApi() + "/soulmatefeed";
    }//获取说说

    public static String soulmaterandomshareURL() {
        return getUrlApi() + "/soulmaterandomshare";
    }//获取心情

    public static String soulmatedirectshareURL() {
        return getUrlApi() + "/soulmatedirectshare";
    } //发送安慰语

    public static String soulmateShareSongURL() {
        return getUrlApi() + "/soulmateshare";
    } // 分享歌曲

    public static String inviteURL() {
        return getUrlApi() + "/inviteaddress";
    }//获得邀请好友的地址

    public static String batchNumberURL() {
        return getUrlApi() + "/batchphonenum";
    }//批量查询手机号

    public static String soulmateReadFeedURL() {
        return getUrlApi() + "/soulmatereadfeed";
    }//标记已经读了说说

    public static String soulmateClearFeedURL() {
        return getUrlApi() + "/soulmateclearfeed";
    }//清空说说

    public static String petJokesURL() {
        return getUrlApi() + "/petjokes";
    }//获取宠物笑话

    public static String topContentURL() {
        return getUrlApi() + "/ad";
    }

    public static String columnContentURL() {
        return getUrlApi() + "/column";
    }

    public static String getMusicInfoURL() {
        return getUrlApi() + "/getmusicinfo";
    }

    public static String getArtistInfoURL() {
        return getUrlApi() + "/artist/info";
    }

    public static String getAlbumInfoURL() {
        return getUrlApi() + "/album";
    }

    public static String getSuggestionURL() {
        return getUrlApi() + "/suggestion";
    }

    public static String getSuggestionWordURL() {
        return getUrlApi() + "/suggestion/words";
    }

    public static String getSongExtraURL() {
        return getUrlApi() + "/relative/songobjects";
    }

    public static String getFirstPageURL() {
        return getUrlApi() + "/firstpage";
    }

    public static String columnListURL() {
        return getUrlApi() + "/column/list";
    }

    //获取最新专题列表
    public static String getCrossHotNewURL() {

        // Crossover endpoints append to getUrlCrossover(), apart from the file upload, which uses
        // the upload gateway.
        return getUrlCrossover() + "/com/hotnew";
    }

    //获取用户专题
    public static String getUserCrossURL() {
        return getUrlCrossover() + "/get/usercross";
    }

    //获取关注专题
    public static String getMyFavCrossURL() {
        return getUrlCrossover() + "/get/fav";
    }

    //获取赞过的专题
    public static String getMyZanCrossURL() {
        return getUrlCrossover() + "/get/myzan";
    }

    //入口专题详情
    public static String getCrossoDetailURL() {
        return getUrlCrossover() + "/com/info";

    }

    //获取推荐用户
    public static String getRecommendURL() {

        return getUrlCrossover() + "/get/recommend";
    }

    //用户上报节目的操作状态
    public static String getReportCrossoURL() {
        return getUrlCrossover() + "/set/report";
    }

    //用户操作发布节目.
    public static String getPublishCrossoURL() {
        return getUrlCrossover() + "/set/publish";
    }

    //用户操作删除节目.
    public static String getDeleteCrossoURL() {
        return getUrlCrossover() + "/set/delete";
    }

    //用户赞节目.
    public static String getZanCrossURL() {
        return getUrlCrossover() + "/set/zan";
    }

    //用户关注节目.
    public static String getFavCrossURL() {
        return getUrlCrossover() + "/set/fav";
    }

    //查询文件
    public static String getQueryCrossFileURL() {
        return getUrlCrossover() + "/query_file";
    }

    //上传文件
    public static String getUploadCrossFileURL() {
        // Goes to getUrlUploadd, a different host from the one getQueryCrossFileURL uses.
        return getUrlUploadd() + "/upload_file";
    }

    //主题列表
    public static String getCrossTopicListURL() {
        return getUrlCrossover() + "/com/TopicList";
    }

    // 以歌手id的倒数第二位和最后一位作为目录
    public static String artistPicURL(String artistId) {

        // Three placeholders: the first folder, the second folder and the full id as the file
        // name.
        String format = "http://image02.cdn.musicsite.example/%s/%s/%s.jpg";

        // A null id throws NullPointerException here. An id shorter than two characters makes the
        // substring calls below throw StringIndexOutOfBoundsException.
        int len = artistId.length();

        // The second-to-last character becomes the first folder and the last character the second.
        // For "12345", len is 5, first is "4" and second is "5", which gives .../4/5/12345.jpg.
        String first = artistId.substring(len - 2, len - 1);

        String second = artistId.substring(len - 1);

        return String.format(format, first, second, artistId);
    }

    public static String getCopyrightUrl() {
        // A fixed production address that TEST_VERSION does not switch.
        return "http://www.musicsite.example/copyright.html";
    }

    public static String getUpdateVersionInfoURL() {
        // Same host and /api prefix as URL_AUTH, but written out here, so it stays the same
        // whatever TEST_VERSION is.
        return "http://r.musicsite.example/api/version";
    }

    /**
     * 分类标签
     */
    public static String getCategory() {
        return getUrlAuth() + "/category/tag";

    }

    public static String getLaunchPage() {
        return getUrlAuth() + "/launchPage";
    }


}
