/*
 * Uploads the user's chosen gene styles as a form-encoded POST to the upload URL. The request is
 * typed Void because no response value is parsed into a model.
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

public class HttpUploadGeneStyleRequest extends HttpPostRequest<Void> {

    public HttpUploadGeneStyleRequest(List<BasicNameValuePair> params, OnHttpResultHandler<Void> resultHandler) {
        // The pairs travel in the request body, and the false overload leaves the URL as
        // uploadGeneRadioStyleURL returns it.
        super(HttpURLUtil.uploadGeneRadioStyleURL(), params, resultHandler,false);

    }

    @Override
    protected Response<Void> getParseResult(NetworkResponse response, JSONObject jsonObject) throws JSONException {

        return null;
    }
}
