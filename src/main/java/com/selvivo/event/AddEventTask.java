/*
 * Writes one event off the UI thread. The constructor stores the id and two parameters, and
 * doInBackground passes them to DB.get().addEvent, ignoring its varargs.
 */
package com.selvivo.event;

import android.os.AsyncTask;

import com.selvivo.database.DB;

/**
 * 添加事件
 */
public class AddEventTask extends AsyncTask<String, Void, Void> {

    private int event_id;
    private String param1;
    private String param2;


    public AddEventTask(int event_id, String param1, String param2) {
        this.event_id = event_id;
        this.param1 = param1;
        this.param2 = param2;
    }

    @Override
    protected Void doInBackground(String... params) {
        DB.get().addEvent(event_id, param1, param2);
        return null;
    }

}
