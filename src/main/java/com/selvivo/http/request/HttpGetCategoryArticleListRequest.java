/*
 * Posts the parameters to the category article-list address and turns the "ArticleLists" array in
 * the reply's data into ArticleInfo entries. Each entry supplies only aid and coverImg. The tag
 * passed to the constructor is copied onto every entry, and top is null. Only the main list is
 * set, so the top-article list keeps ArticleInfoList's default.
 */
package com.selvivo.http.request;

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

public class HttpGetCategoryArticleListRequest extends HttpPostRequest<ArticleInfoList>{
    /**
     * Kept for getParseResult, because the reply's entries carry no tag of their own.
     */
    private String tag;
    public HttpGetCategoryArticleListRequest(List<BasicNameValuePair> params,String tag,
                                             OnHttpResultHandler<ArticleInfoList> resultHandler) {
        super(HttpURLUtil.getCategoryArticleList(), params, resultHandler,false);
        this.tag = tag;
    }

    @Override
    protected Response<ArticleInfoList> getParseResult(NetworkResponse response, JSONObject jsonObject) throws JSONException {
        ArticleInfoList articleInfoList = new ArticleInfoList();
        ArrayList<ArticleInfo> mainList = new ArrayList<>();
        if(!jsonObject.isNull("ArticleLists")) {
            JSONArray articles = jsonObject.getJSONArray("ArticleLists");
            for(int i = 0; i< articles.length(); i++) {
                JSONObject article = (JSONObject) articles.get(i);
                // A missing aid or coverImg throws JSONException, which fails the whole list.
                String aid = article.getString("aid");
                String coverImg = article.getString("coverImg");
                ArticleInfo articleInfo = new ArticleInfo(aid,coverImg,tag,null);
                mainList.add(articleInfo);
            }
        }
        articleInfoList.setMainArticleList(mainList);
        return Response.success(articleInfoList, HttpHeaderParser.parseCacheHeaders(response));
    }
}
