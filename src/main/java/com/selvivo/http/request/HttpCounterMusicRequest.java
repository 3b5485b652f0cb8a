/*
 * Sends a GET with the given parameters to the music counter address, with a Void result.
 * getParseResult returns null, so a reply with a non-null "data" object makes parseNetworkResponse
 * return null instead of a Response. An envelope without data still succeeds with null.
 */
package com.selvivo.http.request;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.selvivo.http.HttpURLUtil;
import com.selvivo.http.OnHttpResultHandler;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpCounterMusicRequest extends HttpGetRequest<Void> {

    public HttpCounterMusicRequest(List<BasicNameValuePair> params,
                                   OnHttpResultHandler<Void> resultHandler) {
        super(HttpURLUtil.counterMusicURL(), params, resultHandler);
    }

    @Override
    protected Response<Void> getParseResult(NetworkResponse response, JSONObject jsonObject) throws JSONException {
        return null;
    }
}
