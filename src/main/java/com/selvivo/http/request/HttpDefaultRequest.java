/*
 * Base for the app's JSON requests: it sends a fixed header set, inflates gzip replies, reads the
 * server envelope and reports results to an OnHttpResultHandler. Volley calls parseNetworkResponse
 * with the raw bytes, which are turned into text by getRealString. On a "state" of 0, the non-null
 * "data" object goes to the subclass's getParseResult, and its Response is returned to Volley
 * unchanged. Any other state, or unparsable JSON, becomes a VolleyError carrying a synthetic
 * NetworkResponse: the state is its status code and the decoded "msg" is its body. The error
 * listener unpacks these for onError, and onFinish follows both onSuccess and onError.
 */
package com.selvivo.http.request;

import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.selvivo.http.OnHttpResultHandler;
import com.selvivo.http.Server;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class HttpDefaultRequest<T> extends JsonRequest<T> {

    private static final String HEAD_UA = "User-Agent";
    private static final String VALUE_UA = "ChrrsMusic/Android";

    /**
     * Milliseconds; getRetryPolicy uses this as the initial socket timeout.
     */
    private static final int REQUEST_TIMEOUT = 10000;
    private static final int SO_TIMEOUT = 10000;

    public HttpDefaultRequest(int method, String url, String requestBody,
            final OnHttpResultHandler<T> resultHandler) {
        // Both listeners capture resultHandler, and a null handler makes both callbacks do
        // nothing.
        super(method, url, requestBody, new Response.Listener<T>() {
            @Override
            public void onResponse(T response) {
                if (resultHandler != null) {
                    resultHandler.onSuccess(response);
                    resultHandler.onFinish();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (resultHandler != null) {
                    // -1 and null are what onError receives when the error carries no network
                    // response, such as a failure before any reply arrived.
                    int errorCode = -1;
                    String errorMsg = null;
                    if (error != null && error.networkResponse != null) {
                        errorCode = error.networkResponse.statusCode;
                        // For errors built in parseNetworkResponse, statusCode is the server's
                        // "state" and data is the decoded "msg", so onError receives those rather
                        // than real HTTP values. The bytes are decoded with the platform default
                        // charset.
                        errorMsg = new String(error.networkResponse.data);
                    }
                    resultHandler.onError(errorCode, errorMsg);
                    resultHandler.onFinish();
                }
            }
        });

    }

    /**
     * Appends Server's extra query string, choosing the separator by whether a query already
     * exists: "a/b" becomes "a/b?" + extra, and "a/b?x=1" becomes "a/b?x=1&" + extra.
     */
    public static String formatUrlString(String url){
        String extra = Server.get().getExtra();
        String start = url.contains("?") ? "&" : "?";
        return url + start + extra;
    }

    /**
     * Appends only the separator, without any extra string: "a/b" becomes "a/b?" and "a/b?x=1"
     * becomes "a/b?x=1&".
     */
    public static String formatUrlString(String url,boolean support){
        String start = url.contains("?") ? "&" : "?";
        return url + start;
    }

    @Override
    public Map<String, String> getHeaders() {
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("Charset", "UTF-8");
        hashMap.put("Accept-Encoding", "gzip,deflate");
        hashMap.put(HEAD_UA, VALUE_UA);
        return hashMap;
    }

    /**
     * Combines two bytes big-endian; & binds tighter than |. For 0x1f, 0x8b: 0x1f << 8 = 0x1f00,
     * and 0x8b & 0xff = 0x8b, giving 0x1f8b. The first byte is not masked, so a first byte of 0x80
     * or above gives a negative result.
     */
    private int getShort(byte[] data) {
        return (data[0] << 8) | data[1] & 0xff;
    }

    /**
     * Returns the body as text and joins the lines without their line breaks. Any exception is
     * printed and returns what was read so far. A body shorter than two bytes fails on the header
     * read and yields "".
     */
    private String getRealString(byte[] data) {

        StringBuilder result = new StringBuilder();
        try {

            boolean hasGZIP = false;

            byte[] header = new byte[] {
                    data[0], data[1]
            };

            // The gzip magic check decides whether the stream is wrapped in a GZIPInputStream.
            // Bodies that are not gzip are read as they are.
            hasGZIP = getShort(header) == 0x1f8b;
            ByteArrayInputStream is = new ByteArrayInputStream(data);
            InputStream in = is;

            if (hasGZIP) {
                in = new GZIPInputStream(is);
            }

            // InputStreamReader uses the platform default charset here.
            BufferedReader read = new BufferedReader(new InputStreamReader(in), 1000);
            String line = read.readLine();
            while (line != null) {
                result.append(line);
                line = read.readLine();
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result.toString();
    }
    
    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {

        String respString = getRealString(response.data);
        int code = -1;
        Response<T> result = null;
        JSONObject jsonObject = null;
        // Empty text, which includes a failed read, gives success with null when the HTTP status
        // is below 300. Otherwise it gives an error carrying that status and an empty body.
        if (TextUtils.isEmpty(respString)) {
            if (response.statusCode < 300) {
                result = Response.success(null, HttpHeaderParser.parseCacheHeaders(response));
            } else {
                result = Response.error(new VolleyError(new NetworkResponse(
                        response.statusCode, new byte[0], null, true)));
            }
        } else {
            String errorMsg;
            try {
                jsonObject = new JSONObject(respString);
                // If "state" is missing, getInt throws, and the catch reports the exception text
                // with code still -1.
                code = jsonObject.getInt("state");

                // The subclass result is returned even if it is null. A JSONException thrown
                // inside getParseResult falls into the catch below and becomes an error.
                if (code == 0) {
                    if (!jsonObject.isNull("data")) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        return getParseResult(response,data);
                    } else {
                        result = Response.success(null,
                                HttpHeaderParser.parseCacheHeaders(response));
                    }
                    return result;
                } else if(code == Server.CODE_TOKEN_OUT_OF_DATE){//Token过期
                    Server.get().onTokenOutOfDate();
                }
                // A missing "msg" throws here, so the exception message becomes the error text
                // while code keeps the state already read.
                String msg = jsonObject.getString("msg");
                try{
                    // URL-decoding turns "a%20b" into "a b" and also turns "+" into a space.
                    msg = URLDecoder.decode(msg,"utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                errorMsg = msg;
            } catch (JSONException e) {
                e.printStackTrace();
                errorMsg = e.getMessage();
            }

            // code is the server state, or -1 when it could not be read, and the error listener
            // reports it as errorCode.
            result = Response
                    .error(new VolleyError(new NetworkResponse(code, errorMsg.getBytes(), null, true)));
        }

        return result;
    }

    protected abstract Response<T> getParseResult(NetworkResponse response,JSONObject jsonObject) throws JSONException;

    @Override
    public RetryPolicy getRetryPolicy() {

        // With zero retries each request is attempted once with a 10000 ms timeout. The backoff
        // multiplier only matters on retries, so it has no effect here.
        return new DefaultRetryPolicy(REQUEST_TIMEOUT, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
    }

}
