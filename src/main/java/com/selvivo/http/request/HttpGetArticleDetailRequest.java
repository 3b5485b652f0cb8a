/*
 * GETs one article's details and maps the "ArticleDetails" object in the reply's data onto an
 * ArticleDetailInfo. The list fields subtitle, content and img arrive as strings holding JSON
 * arrays and are parsed with fastjson. The "musicInfo" and "infoTitle" fields arrive as strings
 * holding JSON objects, which are parsed with org.json and turned into a Song by getSongInfo. A
 * missing "ArticleDetails" still succeeds, with an empty ArticleDetailInfo.
 */
package com.selvivo.http.request;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.selvivo.http.HttpURLUtil;
import com.selvivo.http.OnHttpResultHandler;
import com.selvivo.models.ArticleDetailInfo;
import com.selvivo.models.Song;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetArticleDetailRequest extends HttpGetRequest<ArticleDetailInfo>{
    public HttpGetArticleDetailRequest(List<BasicNameValuePair> params, OnHttpResultHandler<ArticleDetailInfo> resultHandler) {
        super(HttpURLUtil.getArticleDetail(), params, resultHandler,false);
    }

    @Override
    protected Response<ArticleDetailInfo> getParseResult(NetworkResponse response, JSONObject jsonObject) throws JSONException {
        ArticleDetailInfo detailInfo = new ArticleDetailInfo();
        if(!jsonObject.isNull("ArticleDetails")) {
            JSONObject data = jsonObject.getJSONObject("ArticleDetails");
            // aid, title, author, subtitle, content, img, bgImg, coverImg, tag and top are
            // required. A missing one throws JSONException, and the whole request fails through
            // the base class.
            String aid = data.getString("aid");
            String title = data.getString("title");
            String author = data.getString("author");
            String subTitle = data.getString("subtitle");
            // The value is a string holding a JSON array: for example, "[\"a\",\"b\"]" becomes a
            // list holding a and b.
            detailInfo.setSubtitle((ArrayList<String>) JSON.parseArray(subTitle,String.class));
            String content = data.getString("content");
            detailInfo.setContent((ArrayList<String>)JSON.parseArray(content,String.class));
            String img = data.getString("img");
            // img is set only when the string is non-empty, so an empty value leaves the detail's
            // img at its default.
            if(!TextUtils.isEmpty(img)) {
                detailInfo.setImg((ArrayList<String>)JSON.parseArray(img,String.class));
            }
            String bgImg = data.getString("bgImg");
            String coverImg = data.getString("coverImg");
            String tag = data.getString("tag");
            int top = data.getInt("top");
            String shareImg = "";
            if(!data.isNull("shareImg")) {
                shareImg = data.getString("shareImg");
            }
            // When these keys are absent, concertUrl stays null, shareImg stays "", and buyUrl is
            // never set.
            String concertUrl = null;
            if(!data.isNull("concertInfo")) {
                concertUrl = data.getString("concertInfo");
            }
            if(!data.isNull("buyUrl")){
                String buyUrl = data.getString("buyUrl");
                detailInfo.setBuyUrl(buyUrl);
            }

            // musicInfo is itself a JSON string, so it is parsed twice: first read as text, then
            // turned into a JSONObject.
            if(!data.isNull("musicInfo")) {
                String jsonInfo = data.getString("musicInfo");
                if(!TextUtils.isEmpty(jsonInfo)) {
                    JSONObject musicInfo = new JSONObject(jsonInfo);
                    Song song = getSongInfo(aid,musicInfo,1);
                    detailInfo.setMusicInfo(song);
                }
            }


            // This block runs after musicInfo, so a song taken from infoTitle replaces any song
            // set above. Text that is blank after trimming is skipped entirely.
            if(!data.isNull("infoTitle")) {
                String jsonTitle = data.getString("infoTitle");
                if(!TextUtils.isEmpty(jsonTitle.trim())){
                    JSONObject titleInfo = new JSONObject(jsonTitle);
                    // When album_music is missing, null or empty, the object is treated as an
                    // interview heading and supplies title and subtitle. Otherwise the object is
                    // read as a song.
                    if(titleInfo.isNull("album_music") || TextUtils.isEmpty(titleInfo.getString("album_music"))) {
                        detailInfo.setInterviewTitle(titleInfo.getString("title"));
                        detailInfo.setInterviewSubTitle(titleInfo.getString("subtitle"));
                    } else {
                        Song song = getSongInfo(aid,titleInfo,1);
                        detailInfo.setMusicInfo(song);
                    }
                }
            }

            // The required scalar fields are applied only after every optional part has parsed.
            // Any earlier throw fails the request as a whole.
            detailInfo.setArticleId(aid);
            detailInfo.setTitle(title);
            detailInfo.setAuthor(author);
            detailInfo.setBgImg(bgImg);
            detailInfo.setCoverImg(coverImg);
            detailInfo.setTag(tag);
            detailInfo.setTop(top);
            detailInfo.setConcernInfo(concertUrl);
            detailInfo.setShareImg(shareImg);

        }
        return Response.success(detailInfo, HttpHeaderParser.parseCacheHeaders(response));
    }

    /**
     * The aid becomes the Song's id. song, singer, cover, music_url, album_music and music_from
     * are required, and music_style defaults to -1. If any required key is missing, the exception
     * is printed and null is returned, so setMusicInfo may receive null instead of the request
     * failing.
     */
    private Song getSongInfo(String aid,JSONObject songObject,int type){
        Song song = null;
        try{
            String musicName = songObject.getString("song");
            String singer = songObject.getString("singer");
            String musicImg = songObject.getString("cover");
            String musicUrl = songObject.getString("music_url");
            String treble_url = songObject.getString("album_music");
            int musicStyle = -1;
            if(!songObject.isNull("music_style")) {
                musicStyle = songObject.getInt("music_style");
            }
            String from = songObject.getString("music_from");
            song = new Song(aid,musicName,singer,musicImg,musicUrl,treble_url,musicStyle,from,type);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return song;
    }


}
