/*
 * Builds Volley request objects for the app's server endpoints. Each static method turns its
 * arguments into a list of name/value form parameters, or passes them straight through, and hands
 * them with the caller's result handler to a dedicated request class that makes the call and
 * delivers the parsed result. The manager keeps no state, so every call works on its own fresh
 * parameter list. Login and registration hash the password with md5 before it becomes a parameter.
 * The song detail call also adds a signature computed over a query string built from its
 * arguments.
 */
package com.selvivo.http;

import com.android.volley.Request;
import com.chrrs.cherrymusic.utils.ChrrsUtils;
import com.selvivo.http.request.HttpCollectArticleRequest;
import com.selvivo.http.request.HttpCollectSongRequest;
import com.selvivo.http.request.HttpCounterMusicRequest;
import com.selvivo.http.request.HttpEventRequest;
import com.selvivo.http.request.HttpGeneSongListRequest;
import com.selvivo.http.request.HttpGetArticleDetailRequest;
import com.selvivo.http.request.HttpGetArticleListRequest;
import com.selvivo.http.request.HttpGetCaptchaRequest;
import com.selvivo.http.request.HttpGetCategoryArticleListRequest;
import com.selvivo.http.request.HttpGetCategoryRequest;
import com.selvivo.http.request.HttpGetChoiceArticleDetailRequest;
import com.selvivo.http.request.HttpGetCollectArticleListRequest;
import com.selvivo.http.request.HttpGetCollectSongListRequest;
import com.selvivo.http.request.HttpGetGeneRadioStyleRequest;
import com.selvivo.http.request.HttpGetMorningSongArticleDetailRequest;
import com.selvivo.http.request.HttpLanchPageRequest;
import com.selvivo.http.request.HttpLoginRequest;
import com.selvivo.http.request.HttpRegisterRequest;
import com.selvivo.http.request.HttpSongDetailRequest;
import com.selvivo.http.request.HttpThirdLoginRequest;
import com.selvivo.http.request.HttpUpdateVersionInfoRequest;
import com.selvivo.http.request.HttpUploadGeneStyleRequest;
import com.selvivo.models.ArticleDetailInfo;
import com.selvivo.models.ArticleInfoList;
import com.selvivo.models.Category;
import com.selvivo.models.CollectArticle;
import com.selvivo.models.CollectSong;
import com.selvivo.models.GeneInfo;
import com.selvivo.models.LaunchPage;
import com.selvivo.models.LoginResult;
import com.selvivo.models.RegisterResult;
import com.selvivo.models.Song;
import com.selvivo.models.SongDetail;
import com.selvivo.models.UpdateVersionInfo;
import com.selvivo.util.TextEncryptUtil;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

/**
 * Only static factories live here, so nothing is shared between calls and the class never needs an
 * instance.
 */
public class HttpRequestManager {

    /**
     * The two form parameters are sent as-is, and a third one, _h, carries a signature derived
     * from the same values.
     */
    public static Request<SongDetail>getSongDetail(String musicId,int music_type,OnHttpResultHandler<SongDetail> resultHandler){
        ArrayList<BasicNameValuePair>params = new ArrayList<>();
        params.add(new BasicNameValuePair("music_id",musicId));
        params.add(new BasicNameValuePair("music_type",""+music_type));

        //请求签名计算开始
        String url = "/geturl?" + Server.get().getExtra() + "&" + "music_id" + "=" + musicId;
        // The signed string must list its pieces in this order: path, server extra, music_id,
        // music_type. For musicId "42" and music_type 1 it reads
        // "/geturl?<extra>&music_id=42&music_type=1". Changing the order or the spelling of any
        // part changes the signature.
        url = url + "&" + "music_type" + "=" + music_type;
        // The signature covers the server extra string as well, even though that string is not
        // added to params here.
        String signature = ChrrsUtils.Signature(url);
        // It is added after the other parameters, so it is computed over values that are already
        // fixed.
        params.add(new BasicNameValuePair("_h",signature));
        //结束
        return  new HttpSongDetailRequest(musicId,params,resultHandler);
    }

    /**
     * 事件上传
     * @param content 事件内容
     * @param resultHandler 响应Handler
     */
    public static Request<Void> event(String content, OnHttpResultHandler<Void> resultHandler){
        // The event content goes to the request class unchanged, with no parameter list built
        // here.
        return new HttpEventRequest(content,resultHandler);
    }

    /**
     * 歌曲统计上传接口
     * @param id 小于0时不上传
     * @param music_id 歌曲的id
     * @param artist_id 歌曲的乐手id
     * @param channel 频道id
     * @param lang_id 语言id
     */
    public static Request<Void> counterMusic(int id,String music_id,String artist_id,int channel,int lang_id,OnHttpResultHandler<Void> resultHandler){
        ArrayList<BasicNameValuePair>params = new ArrayList<>();
        // A negative id leaves the id parameter out, so -1 yields four parameters. Zero is still
        // sent, which makes five.
        if(id >= 0){
            params.add(new BasicNameValuePair("id",""+id));
        }
        params.add(new BasicNameValuePair("music_id",music_id));
        params.add(new BasicNameValuePair("artist_id",artist_id));
        params.add(new BasicNameValuePair("channel",""+channel));
        params.add(new BasicNameValuePair("lang_id",""+lang_id));
        return  new HttpCounterMusicRequest(params,resultHandler);
    }
    /**
     * Only the phone number is sent, under the key "phone".
     */
    public static  Request<Void> getCaptcha(String number, OnHttpResultHandler<Void> resultHandler){
        ArrayList<BasicNameValuePair>params = new ArrayList<>();
        params.add(new BasicNameValuePair("phone",number));
        return new HttpGetCaptchaRequest(params, resultHandler);
    }


    public static Request<RegisterResult> register1(String number,String password,String authcode,OnHttpResultHandler<RegisterResult>resultHandler){
        String passwordHash =  TextEncryptUtil.md5(password);
        ArrayList<BasicNameValuePair>params = new ArrayList<>();
        params.add(new BasicNameValuePair("phone",number));
        params.add(new BasicNameValuePair("password",passwordHash));
        params.add(new BasicNameValuePair("key",authcode));
        return  null;
    }

    /**
     * The md5 of the password is sent under "password". The same hashing is used by register, so
     * both calls submit the password in the same form.
     */
    public static Request<LoginResult> login(String number,String password,OnHttpResultHandler<LoginResult> resultHandler){
        String passwordHash = TextEncryptUtil.md5(password);
        ArrayList<BasicNameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("phone",number));
        params.add(new BasicNameValuePair("password",passwordHash));
        return new HttpLoginRequest(params,resultHandler);
    }

    /**
     * The captcha is sent under the key "key" next to the phone number and hashed password. This
     * is the same layout of three parameters that register1 assembles.
     */
    public static Request<LoginResult> register(String phonenum,String passwd,String captcha,OnHttpResultHandler<LoginResult> resultHandler){
        String passwordHash = TextEncryptUtil.md5(passwd);
        ArrayList<BasicNameValuePair>params = new ArrayList<>();
        params.add(new BasicNameValuePair("phone", phonenum));
        params.add(new BasicNameValuePair("password", passwordHash));
        params.add(new BasicNameValuePair("key",captcha));
        return  new HttpRegisterRequest(params,resultHandler);
    }

    /**
     * The uid goes straight into the request class, which handles it itself.
     */
    public static Request<ArrayList<GeneInfo>> getGeneStyleReslut(String uid,OnHttpResultHandler<ArrayList<GeneInfo>> resultHandler){
        return new HttpGetGeneRadioStyleRequest(uid,resultHandler);
    }

    /**
     * 检测升级信息
     */
    public static Request<UpdateVersionInfo>getUpdateVersionInfo(String appId,String version,OnHttpResultHandler<UpdateVersionInfo> resultHandler){
        // Both values are sent as strings under "appId" and "version".
        ArrayList<BasicNameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("appId", appId));
        params.add(new BasicNameValuePair("version", version));
        return  new HttpUpdateVersionInfoRequest(params,resultHandler);
    }

    /**
     * 上传用户喜欢的风格
     * @param uid 用户id
     * @param likeGeneIds 用户喜欢的风格id
     */
    public static Request<Void> uploadGeneStyle(String uid,String likeGeneIds,OnHttpResultHandler<Void> resultHandler){
        ArrayList<BasicNameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("uid",uid));
        params.add(new BasicNameValuePair("geneId",likeGeneIds));
        return  new HttpUploadGeneStyleRequest(params,resultHandler);
    }

    /**
     * 获取根据用户喜欢风格推荐的歌曲列表
     */
    public static Request<ArrayList<Song>>getGeneSongList(String uid,OnHttpResultHandler<ArrayList<Song>> resultHandler){
        // Only the uid is sent; the recommended songs come back as a list of Song.
        ArrayList<BasicNameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("uid",uid));
        return new HttpGeneSongListRequest(params,resultHandler);
    }

    /**
     * The uid and the song id are sent under "uid" and "musicId". The handler receives the
     * response as a String.
     */
    public static Request<String> collectSong(String uid,String musicId,OnHttpResultHandler<String> resultHandler){
        ArrayList<BasicNameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("uid",uid));
        params.add(new BasicNameValuePair("musicId", musicId));
        return  new HttpCollectSongRequest(params,resultHandler);
    }

    public static Request<ArrayList<CollectSong>> getCollectSongList(String uid,OnHttpResultHandler<ArrayList<CollectSong>> resultHandler){
        // As with the gene style result, the uid goes directly to the request class rather than
        // into a parameter list.
        return new HttpGetCollectSongListRequest(uid, resultHandler);
    }

    /**
     * The article is named by "aid", the same key the article detail calls use.
     */
    public static Request<String> collectArticle(String uid,String aid,OnHttpResultHandler<String> resultHandler){
        ArrayList<BasicNameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("uid",uid));
        params.add(new BasicNameValuePair("aid", aid));
        return new HttpCollectArticleRequest(params,resultHandler);
    }

    public static Request<ArrayList<CollectArticle>> getCollectArticleList(String uid,OnHttpResultHandler<ArrayList<CollectArticle>> resultHandler){
        return new HttpGetCollectArticleListRequest(uid, resultHandler);
    }

    /**
     * No arguments are sent; the request class alone decides what is fetched.
     */
    public static Request<Category>getCategory(OnHttpResultHandler<Category> resultHandler){
        return  new HttpGetCategoryRequest(resultHandler);
    }


    /**
     * The offset becomes the "sumPage" parameter as decimal text, so 2 is sent as "2".
     */
    public static Request<ArticleInfoList>getArticleList(int offset,OnHttpResultHandler<ArticleInfoList> resultHandler){
        ArrayList<BasicNameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("sumPage",String.valueOf(offset)));
        return  new HttpGetArticleListRequest(params,resultHandler);
    }

    /**
     * The tag is sent both as a form parameter and as a constructor argument, so the request class
     * has it apart from the parameter list.
     */
    public static Request<ArticleInfoList>getCategoryArticleList(int offset,String tag,OnHttpResultHandler<ArticleInfoList> resultHandler){
        ArrayList<BasicNameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("tag",tag));
        params.add(new BasicNameValuePair("sumPage",String.valueOf(offset)));
        return  new HttpGetCategoryArticleListRequest(params,tag,resultHandler);
    }

    /**
     * This call, getMoringSongArticleDetailInfo and getChoiceArticleDetailInfo all send only "aid"
     * and all return ArticleDetailInfo. They differ only in which request class they build.
     */
    public static  Request<ArticleDetailInfo>getArticleDetailInfo(String articleId,OnHttpResultHandler<ArticleDetailInfo> resultHandler){
        ArrayList<BasicNameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("aid",articleId));
        return  new HttpGetArticleDetailRequest(params,resultHandler);
    }

    /**
     * The parameters are the same as in getArticleDetailInfo; only the request class differs.
     */
    public static Request<ArticleDetailInfo> getMoringSongArticleDetailInfo(String articleId, OnHttpResultHandler<ArticleDetailInfo>resultHandler){
        ArrayList<BasicNameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("aid",articleId));
        return new HttpGetMorningSongArticleDetailRequest(params,resultHandler);
    }


    /**
     * The parameters are again only "aid"; the choice request class decides how they are used.
     */
    public static  Request<ArticleDetailInfo>getChoiceArticleDetailInfo(String articleId,OnHttpResultHandler<ArticleDetailInfo >resultHandler){
        ArrayList<BasicNameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("aid",articleId));
        return  new HttpGetChoiceArticleDetailRequest(params,resultHandler);
    }
    /**
     * All four values are sent verbatim, and the token is sent under "access_token". Like login,
     * the result is a LoginResult.
     */
    public static Request<LoginResult> loginThirdParty(String uid,String username,String token,String from,OnHttpResultHandler<LoginResult> resultHandler){
        ArrayList<BasicNameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("uid",uid));
        params.add(new BasicNameValuePair("username",username));
        params.add(new BasicNameValuePair("access_token",token));
        params.add(new BasicNameValuePair("from",from));
        return  new HttpThirdLoginRequest(params,resultHandler);
    }
    public static Request getLanchPage(OnHttpResultHandler<LaunchPage> resultHandler){
        // A null parameter list is passed, so this request sends no form parameters from here.
        return new HttpLanchPageRequest(null,resultHandler);
    }
}
