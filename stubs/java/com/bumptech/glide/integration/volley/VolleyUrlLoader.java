/*
 * Stand-in for com.bumptech.glide.integration.volley.VolleyUrlLoader of Glide 3's
 * volley-integration library, which is not served. Written for this project from its caller
 * (SelviVoApp registers Factory(RequestQueue) for GlideUrl -> InputStream): Glide's image loads
 * are fetched through the app's Volley queue, and the fetched bytes are handed to Glide as a
 * stream.
 */
package com.bumptech.glide.integration.volley;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

public class VolleyUrlLoader implements ModelLoader<GlideUrl, InputStream> {

    public static class Factory implements ModelLoaderFactory<GlideUrl, InputStream> {
        private final RequestQueue requestQueue;

        public Factory(RequestQueue requestQueue) {
            this.requestQueue = requestQueue;
        }

        @Override
        public ModelLoader<GlideUrl, InputStream> build(Context context, GenericLoaderFactory factories) {
            return new VolleyUrlLoader(requestQueue);
        }

        @Override
        public void teardown() {
        }
    }

    private final RequestQueue requestQueue;

    public VolleyUrlLoader(RequestQueue requestQueue) {
        this.requestQueue = requestQueue;
    }

    @Override
    public DataFetcher<InputStream> getResourceFetcher(GlideUrl url, int width, int height) {
        return new VolleyStreamFetcher(requestQueue, url);
    }

    /**
     * Glide calls loadData on one of its own threads, so it waits there for the Volley reply.
     */
    static class VolleyStreamFetcher implements DataFetcher<InputStream> {
        private final RequestQueue requestQueue;
        private final GlideUrl url;
        private final CountDownLatch done = new CountDownLatch(1);
        private volatile byte[] data;
        private volatile VolleyError error;
        private volatile BytesRequest request;

        VolleyStreamFetcher(RequestQueue requestQueue, GlideUrl url) {
            this.requestQueue = requestQueue;
            this.url = url;
        }

        @Override
        public InputStream loadData(Priority priority) throws Exception {
            request = new BytesRequest(this, priority);
            requestQueue.add(request);
            done.await();
            if (data == null) {
                throw error != null ? error : new IOException("Cancelled: " + url.toStringUrl());
            }
            return new ByteArrayInputStream(data);
        }

        @Override
        public void cleanup() {
        }

        @Override
        public String getId() {
            return url.getCacheKey();
        }

        @Override
        public void cancel() {
            if (request != null) {
                request.cancel();
            }
            done.countDown();
        }

        private class BytesRequest extends Request<byte[]> {
            // Inside a Volley Request, Priority names Volley's own enum.
            private final com.bumptech.glide.Priority priority;

            BytesRequest(final VolleyStreamFetcher fetcher, com.bumptech.glide.Priority priority) {
                super(Method.GET, url.toStringUrl(), new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        fetcher.error = volleyError;
                        fetcher.done.countDown();
                    }
                });
                this.priority = priority;
            }

            @Override
            public Map<String, String> getHeaders() {
                return url.getHeaders();
            }

            @Override
            public Request.Priority getPriority() {
                switch (priority) {
                    case IMMEDIATE:
                        return Request.Priority.IMMEDIATE;
                    case HIGH:
                        return Request.Priority.HIGH;
                    case LOW:
                        return Request.Priority.LOW;
                    default:
                        return Request.Priority.NORMAL;
                }
            }

            @Override
            protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
                return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
            }

            @Override
            protected void deliverResponse(byte[] response) {
                data = response;
                done.countDown();
            }
        }
    }
}
