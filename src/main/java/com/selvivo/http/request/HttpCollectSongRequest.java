/*
 * Posts the given parameters to the song-collect address and turns a successful reply into a plain
 * string. The base request unwraps the envelope, so getParseResult only sees the inner "data"
 * object and reads its "msg" value.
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

public class HttpCollectSongRequest  extends HttpPostRequest<String>{
    public HttpCollectSongRequest(List<BasicNameValuePair> params, OnHttpResultHandler<String> resultHandler) {
        super(HttpURLUtil.collectSong(),params,resultHandler,false);
    }

    @Override
    protected Response<String> getParseResult(NetworkResponse response,JSONObject jsonObject) throws JSONException {
        // The default "" means that a data object lacking "msg", or holding null for it, still
        // yields a non-null success value.
        String data = "";
        if(!jsonObject.isNull("msg")) {
            data = jsonObject.getString("msg");
        }
        return Response.success(data, HttpHeaderParser.parseCacheHeaders(response));
    }
}
