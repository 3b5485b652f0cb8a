/*
 * Holds the integer and string codes used for events, and turns a list of Event objects into the
 * JSON text sent for upload. getUploadString reads the app channel through MetaUtil and wraps
 * device-level fields around an array with one object per event. It returns null if building the
 * JSON fails.
 */
package com.selvivo.event;

import android.content.Context;
import android.text.TextUtils;

import com.selvivo.models.Event;
import com.selvivo.util.MetaUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 事件工具类
 */
public class EventUtil {

    public final static int EVENT_THEME_PINK = 1;
    public final static int EVENT_THEME_ORANGE = 2;
    public final static int EVENT_THEME_BLUE = 3;
    public final static int EVENT_THEME_GREEN = 4;
    public final static int EVENT_THEME_DBLUE = 5;

    public final static String EVENT_SHARE_SELECTION = "1";
    public final static String EVENT_SHARE_BEST_TOP = "2";
    public final static String EVENT_SHARE_COLUMN = "3";
    public final static String EVENT_SHARE_SONG = "4";
    public final static String EVENT_SHARE_LRC = "5";
    public final static String EVENT_SHARE_CROSSOVER = "6";
    public final static String EVENT_SHARE_PET = "7";

    /**
     * The EVENT_ID_* values are event kinds; AddEventTask takes one as its first argument.
     */
    public final static int EVENT_ID_START =  1;

    public final static int EVENT_ID_PET =  2;       //宠物
    public final static int EVENT_ID_INVITE =  3;
    public final static int EVENT_ID_LISTEN =  4;    //听歌
    public final static int EVENT_ID_THEME =  5;
    public final static int EVENT_ID_ERROR =  6;     //失败 1.音频格式错误 2.图片获取失败
    public final static int EVENT_ID_SHARE = 9;
    public final static int EVENT_ID_SINGER = 8;


    public final static int EVENT_ERROR_MP3 = 1;
    public final static int EVENT_ERROR_PIC = 2;

    //听歌 事件id
    public final static int EVENT_LISTEN_DOWNLOAD = 1;
    /**
     * These values run from 1 to 16 without gaps, one for each listening source.
     */
    public final static int EVENT_LISTEN_MYLIKE = 2;
    public final static int EVENT_LISTEN_SDCARD = 3;
    public final static int EVENT_LISTEN_SELECTION = 4;
    public final static int EVENT_LISTEN_RADIO = 5;
    public final static int EVENT_LISTEN_RANK = 6;
    public final static int EVENT_LISTEN_SEARCH = 7;
    public final static int EVENT_LISTEN_SHARE = 8;
    public final static int EVENT_LISTEN_COMMEND = 9;
    public final static int EVENT_LISTEN_RECOMMEND = 10;
    public final static int EVENT_LISTEN_HISTORY = 11;
    public final static int EVENT_LISTEN_BESTTOP = 12;
    public final static int EVENT_LISTEN_COLUMN = 13;
    public final static int EVENT_LISTEN_SINGER = 14;
    public final static int EVENT_LISTEN_ALBUM = 15;
    public final static int EVENT_LISTEN_EXTRA = 16;

    /**
     * 格式化数据为请求（json）字符串
     * @param events    所有事件
     * @return json字符串，出错时为null
     */
    public static String getUploadString(final Context context, String uuid, String appVersion, ArrayList<Event> events) {
        // events must not be null: a null list throws NullPointerException in the loop, and the
        // catch below does not handle it.
        try {
            JSONObject res = new JSONObject();
            res.put("uuid", uuid);
            res.put("version", appVersion);
            // phone_type is always sent as 1.
            res.put("phone_type", 1);
            String channel = MetaUtil.getMetaChannel(context);
            res.put("market", channel);
            JSONArray arr = new JSONArray();
            // An empty list still yields a valid body whose "events" value is [].
            for (Event e : events) {
                JSONObject obj = new JSONObject();
                obj.put("uid", e.getPhone());
                obj.put("event_id", e.getEvent_id());
                // TextUtils.isEmpty is true for both null and "", so a blank p1 or p2 leaves its
                // key out. For example, p1 "3" with p2 "" yields
                // {"uid":...,"event_id":...,"p1":"3","event_times":...}.
                if (!TextUtils.isEmpty(e.getP1())) {
                    obj.put("p1", e.getP1());
                }
               if(!TextUtils.isEmpty(e.getP2())) {
                   obj.put("p2", e.getP2());
               }
                obj.put("event_times", e.getEvent_times());
                arr.put(obj);
            }
            res.put("events", arr);
            return res.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 根据主题id获取p1，目前固定为1
     */
    public static int getEventP1ByTheme(int themeId) {
        // themeId is never read, so every theme maps to 1.
        return 1;
    }
}
