/*
 * Posts the given parameters to the article-collect address and turns a successful reply into a
 * plain string. The base request unwraps the server envelope, so getParseResult only sees the
 * inner "data" object and takes its "msg" value from there.
 */
package com.selvivo.http.request;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.selvivo.http.HttpURLUtil;
import com.selvivo.http.OnHttpResultHandler;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpCollectArticleRequest extends HttpPostRequest<String>{
    public HttpCollectArticleRequest(List<BasicNameValuePair> params, OnHttpResultHandler<String> resultHandler) {
        super(HttpURLUtil.collectArticle(),params,resultHandler,false);

    }

    @Override
    protected Response<String> getParseResult(NetworkResponse response,JSONObject jsonObject) throws JSONException {
        // The default "" means that a data object without "msg", or with "msg" set to null, still
        // yields a non-null success value.
        String data = "";
        if(!jsonObject.isNull("msg")) {
            data = jsonObject.getString("msg");
        }
        return Response.success(data, HttpHeaderParser.parseCacheHeaders(response));
    }
}
