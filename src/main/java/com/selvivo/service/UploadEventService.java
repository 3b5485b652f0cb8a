/*
 * Sends the events stored in the local database to the server, then stops itself. onCreate starts
 * LoadEventTask, which reads all events off the main thread and passes them to uploadEvent. That
 * method adds a theme event, packs the list and queues one request tagged with TAG; on success the
 * request stamps the upload time and clears the stored events. onDestroy cancels whatever request
 * still carries TAG.
 */
package com.selvivo.service;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.text.TextUtils;

import com.selvivo.SelviVoApp;
import com.selvivo.database.DB;
import com.selvivo.event.EventUtil;
import com.selvivo.http.HttpRequestManager;
import com.selvivo.http.OnHttpResultHandler;
import com.selvivo.models.Event;
import com.selvivo.util.SettingUtil;
import com.selvivo.util.VersionUtil;

import java.util.ArrayList;

/**
 * 上传event相关的service
 */
public class UploadEventService extends Service {

    private final static String TAG = UploadEventService.class.getSimpleName();

    private SelviVoApp app;

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Must run before app is cleared, so that no tagged request keeps running after the
        // service is gone.
        app.cancelRequest(TAG);
        app = null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        app = (SelviVoApp) getApplicationContext();
        new LoadEventTask().execute();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private class LoadEventTask extends AsyncTask<Void, Void, ArrayList<Event>> {

        @Override
        protected ArrayList<Event> doInBackground(Void... params) {
            return DB.get().getAllEvent();
        }

        @Override
        protected void onPostExecute(ArrayList<Event> list) {
            super.onPostExecute(list);

            uploadEvent(list);
        }
    }

    private void uploadEvent(final ArrayList<Event> list) {
        // A null or empty list skips the request entirely, so a lone theme event is never sent.
        if (list != null && list.size() > 0) {
            final String uuid = SettingUtil.getUUID(getApplicationContext());
            String phone = SettingUtil.getPhone(getApplicationContext());
            if (TextUtils.isEmpty(phone)) {
                phone = "0";
            }
            int theme = SettingUtil.getTheme(getApplicationContext());
            final String version = VersionUtil.getNowVersionName(this);

            String p1 = "" + EventUtil.getEventP1ByTheme(theme);
            // The theme event goes only into this in-memory list that is being uploaded.
            list.add(new Event(phone, EventUtil.EVENT_ID_THEME, p1, null, 1));

            final String content = EventUtil.getUploadString(this, uuid, version, list);

            app.addRequest(HttpRequestManager.event(content, new OnHttpResultHandler<Void>() {

                @Override
                public void onSuccess(Void obj) {
                    // Stored as whole seconds since the epoch, cast to int.
                    SettingUtil.setEventUpdateTime(getApplicationContext(), (int) (System.currentTimeMillis() / 1000));
                    DB.get().removeAllEvent();
                }

                @Override
                public void onError(int status, String error) {

                }

                @Override
                public void onFinish() {
                    stopSelf();
                }
            }).setTag(TAG));
        } else {
            // nothing to upload
            stopSelf();
        }
    }

}
