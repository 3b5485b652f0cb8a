/*
 * Adapts Volley's BaseHttpStack to an OkHttpClient. executeRequest clones the shared client and
 * applies the request's timeout to the clone. It then copies the URL and merged headers, and lets
 * setConnectionParametersForRequest pick the method and body. It runs the call synchronously and
 * hands the status, headers and body stream back to Volley as an HttpResponse.
 */
package com.selvivo.okhttp;

import com.android.volley.AuthFailureError;
import com.android.volley.Header;
import com.android.volley.Request;
import com.android.volley.toolbox.BaseHttpStack;
import com.android.volley.toolbox.HttpResponse;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Volley's HTTP stack on OkHttp: each Volley request is sent as one OkHttp call with the request's
 * method, headers, body and timeout. The request's own headers are sent unchanged; a request that
 * asks for gzip itself (HttpDefaultRequest) gets the compressed body, which it inflates.
 */
public class OkHttpStack extends BaseHttpStack {

    private final OkHttpClient client;

    public OkHttpStack(OkHttpClient client) {
        this.client = client;
    }

    @Override
    public HttpResponse executeRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws IOException, AuthFailureError {
        // Cloning matters because the timeout setters below would otherwise change the shared
        // client for every later request; only this call's copy is altered.
        OkHttpClient callClient = client.clone();
        // Volley's one timeout value is used for connect, read and write alike. At 2500 ms, for
        // example, each phase gets its own 2500 ms, so the whole call can run longer than that.
        int timeoutMs = request.getTimeoutMs();
        callClient.setConnectTimeout(timeoutMs, TimeUnit.MILLISECONDS);
        callClient.setReadTimeout(timeoutMs, TimeUnit.MILLISECONDS);
        callClient.setWriteTimeout(timeoutMs, TimeUnit.MILLISECONDS);

        com.squareup.okhttp.Request.Builder builder = new com.squareup.okhttp.Request.Builder();
        builder.url(request.getUrl());
        // additionalHeaders is put after the request's own headers, so when both use the same
        // name, the additional value wins. Keys are compared case-sensitively, so names that
        // differ only in case are both sent.
        Map<String, String> headers = new HashMap<String, String>();
        headers.putAll(request.getHeaders());
        headers.putAll(additionalHeaders);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            builder.addHeader(header.getKey(), header.getValue());
        }
        setConnectionParametersForRequest(builder, request);

        // This blocks until the response headers arrive. An IOException from connecting or sending
        // propagates out of executeRequest to the caller.
        Response response = callClient.newCall(builder.build()).execute();

        List<Header> responseHeaders = new ArrayList<Header>();
        com.squareup.okhttp.Headers okHeaders = response.headers();
        // The headers are walked by index, so a name that repeats, such as several Set-Cookie
        // lines, becomes a separate Header entry for each occurrence.
        for (int i = 0; i < okHeaders.size(); i++) {
            responseHeaders.add(new Header(okHeaders.name(i), okHeaders.value(i)));
        }
        ResponseBody body = response.body();
        // contentLength is -1 when the server sends no length, and that -1 is passed on as is. The
        // body stream is left open for Volley to read.
        return new HttpResponse(response.code(), responseHeaders, (int) body.contentLength(), body.byteStream());
    }

    @SuppressWarnings("deprecation")
    private static void setConnectionParametersForRequest(com.squareup.okhttp.Request.Builder builder,
                                                          Request<?> request) throws AuthFailureError {
        switch (request.getMethod()) {
            // The legacy method becomes POST only when getPostBody is non-null; otherwise the
            // builder keeps OkHttp's default of GET.
            case Request.Method.DEPRECATED_GET_OR_POST:
                byte[] postBody = request.getPostBody();
                if (postBody != null) {
                    builder.post(RequestBody.create(MediaType.parse(request.getPostBodyContentType()), postBody));
                }
                break;
            case Request.Method.GET:
                builder.get();
                break;
            case Request.Method.DELETE:
                builder.delete();
                break;
            case Request.Method.POST:
                builder.post(createRequestBody(request));
                break;
            case Request.Method.PUT:
                builder.put(createRequestBody(request));
                break;
            case Request.Method.HEAD:
                builder.head();
                break;
            case Request.Method.OPTIONS:
                // OPTIONS and TRACE carry no body, so null is passed as the body.
                builder.method("OPTIONS", null);
                break;
            case Request.Method.TRACE:
                builder.method("TRACE", null);
                break;
            case Request.Method.PATCH:
                builder.patch(createRequestBody(request));
                break;
            // A method code outside Volley's constants fails the request here, before any network
            // call is made.
            default:
                throw new IllegalStateException("Unknown method type.");
        }
    }

    /**
     * OkHttp needs a body for POST, PUT and PATCH, so a request without one sends an empty body.
     */
    private static RequestBody createRequestBody(Request<?> request) throws AuthFailureError {
        byte[] body = request.getBody();
        if (body == null) {
            body = new byte[0];
        }
        return RequestBody.create(MediaType.parse(request.getBodyContentType()), body);
    }
}
