/*
 * GETs the same article-detail address as HttpGetArticleDetailRequest but reads a smaller set of
 * fields from "ArticleDetails": aid, title, content, tag, top and an optional shareImg. Content
 * arrives as a string holding a JSON array and is parsed with fastjson into the content list.
 * Author, images, music and title-info fields are never read, so they keep ArticleDetailInfo's
 * defaults. A missing "ArticleDetails" yields an empty detail object.
 */
package com.selvivo.http.request;

import com.alibaba.fastjson.JSON;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.selvivo.http.HttpURLUtil;
import com.selvivo.http.OnHttpResultHandler;
import com.selvivo.models.ArticleDetailInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetChoiceArticleDetailRequest extends HttpGetRequest<ArticleDetailInfo> {
    public HttpGetChoiceArticleDetailRequest(List<BasicNameValuePair> params, OnHttpResultHandler<ArticleDetailInfo> resultHandler) {
        super(HttpURLUtil.getArticleDetail(), params, resultHandler, false);
    }

    @Override
    protected Response<ArticleDetailInfo> getParseResult(NetworkResponse response, JSONObject jsonObject) throws JSONException {
        ArticleDetailInfo detailInfo = new ArticleDetailInfo();
        if (!jsonObject.isNull("ArticleDetails")) {
            JSONObject data = jsonObject.getJSONObject("ArticleDetails");
            // aid, title, content, tag and top are required. A missing one throws JSONException
            // and fails the request through the base class.
            String aid = data.getString("aid");
            String title = data.getString("title");
            String content = data.getString("content");
            detailInfo.setContent((ArrayList<String>) JSON.parseArray(content, String.class));
            String tag = data.getString("tag");
            int top = data.getInt("top");
            // Defaults to "" when the key is missing or null, so setShareImg never receives null.
            String shareImg = "";
            if (!data.isNull("shareImg")) {
                shareImg = data.getString("shareImg");
            }
            detailInfo.setArticleId(aid);
            detailInfo.setTitle(title);
            detailInfo.setTag(tag);
            detailInfo.setTop(top);
            detailInfo.setShareImg(shareImg);

        }
        return Response.success(detailInfo, HttpHeaderParser.parseCacheHeaders(response));
    }
}
