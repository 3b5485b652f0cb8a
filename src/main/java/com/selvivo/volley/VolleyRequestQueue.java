package com.selvivo.volley;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BaseHttpStack;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;

import java.io.File;

/**
 * The app's one Volley queue: JSON requests and Glide's image loads both go through it.
 */
public class VolleyRequestQueue extends RequestQueue {

    private static final String CACHE_DIR = "volley";

    private VolleyRequestQueue(File cacheDir, BaseHttpStack stack) {
        super(new DiskBasedCache(cacheDir), new BasicNetwork(stack));
    }

    /**
     * Returns a started queue that caches responses in the app's cache dir and sends requests
     * through stack.
     */
    public static VolleyRequestQueue newRequestQueue(Context context, BaseHttpStack stack) {
        File cacheDir = new File(context.getCacheDir(), CACHE_DIR);
        VolleyRequestQueue queue = new VolleyRequestQueue(cacheDir, stack);
        queue.start();
        return queue;
    }
}
