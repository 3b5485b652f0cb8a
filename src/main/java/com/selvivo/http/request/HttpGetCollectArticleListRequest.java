/*
 * Fetches a user's saved articles with a GET request and turns the response's articleList array
 * into CollectArticle objects through fastjson. The list, with cache headers taken from the
 * response, is returned as a Volley success.
 */
package com.selvivo.http.request;

import com.alibaba.fastjson.JSON;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.selvivo.http.HttpURLUtil;
import com.selvivo.http.OnHttpResultHandler;
import com.selvivo.models.CollectArticle;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetCollectArticleListRequest extends HttpGetRequest<ArrayList<CollectArticle>> {

	public HttpGetCollectArticleListRequest(String uid,
			OnHttpResultHandler<ArrayList<CollectArticle>> resultHandler) {
		// The uid is concatenated straight onto the base path, so any separator has to be part of
		// what getCollectArticleList returns. The int overload with null values adds nothing after
		// it.
		super(HttpURLUtil.getCollectArticleList() + uid , null, resultHandler, 1);
	}

	@Override
	protected Response<ArrayList<CollectArticle>> getParseResult(
			NetworkResponse response, JSONObject jsonObject)
			throws JSONException {
		ArrayList<CollectArticle> collectArticleList = null;

		// A missing or JSON-null articleList leaves the list null, and success is still returned
		// with null as its value.
		if(!jsonObject.isNull("articleList")){
            String jsonString = jsonObject.getString("articleList");
			collectArticleList = (ArrayList<CollectArticle>) JSON.parseArray(jsonString, CollectArticle.class);
        }
		
		return Response.success(collectArticleList, HttpHeaderParser.parseCacheHeaders(response));
	}

}
