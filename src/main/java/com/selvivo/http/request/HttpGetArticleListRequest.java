/*
 * GETs the article list and splits the reply's data into the two lists of an ArticleInfoList,
 * filled from "TopArticles" and "ArticleLists". Top entries use "newBanner" as their cover image,
 * pass "" as top, and are dropped when aid, banner or tag is empty. Main entries are kept as they
 * come, with "top" read as text. A missing array leaves its list empty, never null.
 */
package com.selvivo.http.request;

import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.selvivo.http.HttpURLUtil;
import com.selvivo.http.OnHttpResultHandler;
import com.selvivo.models.ArticleInfo;
import com.selvivo.models.ArticleInfoList;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetArticleListRequest extends HttpGetRequest<ArticleInfoList>{
    public HttpGetArticleListRequest(List<BasicNameValuePair> params, OnHttpResultHandler<ArticleInfoList> resultHandler) {
        super(HttpURLUtil.getArticleList(), params, resultHandler,false);
    }

    @Override
    protected Response<ArticleInfoList> getParseResult(NetworkResponse response, JSONObject jsonObject) throws JSONException {
        ArticleInfoList articleInfoList = new ArticleInfoList();
        ArrayList<ArticleInfo> topList = new ArrayList<>();
        ArrayList<ArticleInfo> mainList = new ArrayList<>();
        if(!jsonObject.isNull("TopArticles")) {
            JSONArray articles = jsonObject.getJSONArray("TopArticles");
            for(int i = 0; i< articles.length(); i++) {
                JSONObject article = (JSONObject) articles.get(i);
                // A missing key throws and fails the whole request. The filter below only drops
                // values that are present but empty.
                String aid = article.getString("aid");
                String coverImg = article.getString("newBanner");
                String tag = article.getString("tag");
                // For example, {"aid":"7","newBanner":"","tag":"x"} is skipped silently.
                if(!TextUtils.isEmpty(coverImg)&& !TextUtils.isEmpty(aid)
                        && !TextUtils.isEmpty(tag)) {
                    ArticleInfo articleInfo = new ArticleInfo(aid,coverImg,tag,"");
                    topList.add(articleInfo);
                }
            }
        }

        if(!jsonObject.isNull("ArticleLists")) {
            JSONArray articles = jsonObject.getJSONArray("ArticleLists");
            for(int i = 0; i< articles.length(); i++) {
                JSONObject article = (JSONObject) articles.get(i);
                String aid = article.getString("aid");
                String coverImg = article.getString("coverImg");
                String tag = article.getString("tag");
                // Read with getString, so a numeric 1 from the server becomes "1".
                String top = article.getString("top");
                ArticleInfo articleInfo = new ArticleInfo(aid,coverImg,tag,top);
                mainList.add(articleInfo);
            }
        }
        // Both setters always run, so callers get empty lists rather than null when an array is
        // absent.
        articleInfoList.setTopArticleList(topList);
        articleInfoList.setMainArticleList(mainList);
        return Response.success(articleInfoList, HttpHeaderParser.parseCacheHeaders(response));
    }
}
