/*
 * GETs the captcha address with the given parameters, with a Void result, so callers learn the
 * outcome only through onSuccess or onError. getParseResult returns null, so a reply with a
 * non-null "data" object makes parseNetworkResponse return null instead of a success.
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

public class HttpGetCaptchaRequest extends HttpGetRequest<Void>{

    public HttpGetCaptchaRequest(List<BasicNameValuePair> params, OnHttpResultHandler<Void> resultHandler) {
        super(HttpURLUtil.getCaptchaURL(), params, resultHandler,false);
    }

    @Override
    protected Response<Void> getParseResult(NetworkResponse response, JSONObject jsonObject) throws JSONException {

        return null;
    }
}
