/*
 * Posts a caller-supplied JSON string as the raw request body to the event address, with a Void
 * result and no form parameters. getParseResult returns null, so a reply with a non-null "data"
 * object yields null from parseNetworkResponse. A data-less success still reaches onSuccess with
 * null.
 */
package com.selvivo.http.request;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.selvivo.http.HttpURLUtil;
import com.selvivo.http.OnHttpResultHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpEventRequest extends HttpPostRequest<Void>{

    private String jsonStr;

    public HttpEventRequest(String json, OnHttpResultHandler<Void> resultHandler) {
        super(HttpURLUtil.eventURL(), null, resultHandler);
        jsonStr = json;
    }

    @Override
    public byte[] getBody(){
        // Uses the platform default charset. A null json string throws here when the body is read.
        return jsonStr.getBytes();
    }

    @Override
    protected Response<Void> getParseResult(NetworkResponse response, JSONObject jsonObject) throws JSONException {
        return null;
    }
}
