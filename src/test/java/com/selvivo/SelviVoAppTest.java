package com.selvivo;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.bumptech.glide.Glide;
import com.bumptech.glide.integration.volley.VolleyUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;
import com.selvivo.database.DB;
import com.selvivo.http.HttpDownloader;
import com.selvivo.http.Server;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class SelviVoAppTest {

    /** The manifest's Application is SelviVoApp, and its onCreate gets through every step. */
    @Test
    public void onCreateRunsWhole() {
        Application application = RuntimeEnvironment.getApplication();
        assertTrue(application instanceof SelviVoApp);
        SelviVoApp app = (SelviVoApp) application;
        assertNotNull(DB.get());
        assertNotNull(Server.get());
        assertNotNull(HttpDownloader.get());
        assertNotNull(app.getMusicController());
        // Image loads of Glide go through the app's Volley queue.
        assertTrue(Glide.buildModelLoader(GlideUrl.class, InputStream.class, app) instanceof VolleyUrlLoader);
        // The cached gene list was read after CacheUtils was set up (an empty cache gives none).
        assertNotNull(app.getMusicController().getGenePlayList());
        // The database answers through the provider.
        assertTrue(DB.get().queryAllGeneInfo() == -1);
    }
}
