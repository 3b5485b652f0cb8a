/*
 * Keeps the app's persisted settings as getter and setter pairs grouped by store name. Each call
 * builds a new Setting for one store name and either reads a key with a fallback default or writes
 * a value, so no state is held here between calls. The same key string can live in different
 * stores without clashing, because the store name separates them. The defaults chosen here decide
 * what callers see before anything has been written.
 */
package com.selvivo.util;

import android.content.Context;

/**
 * 设置工具类
 */
public class SettingUtil {

    /**
     * Key constants declared here are used by sections further down, each under the store named
     * there.
     */
    private static final String KEY_SM_UPDATE_TIME = "update_time";
    private static final String KEY_FRIEND_UPDATE_TIME = "friend_update_time";
    private static final String KEY_EVENT_UPDATE_TIME = "event_update_time";
    private static final String KEY_FRIEND_NUMBER = "numbers";
    private static final String KEY_UUID = "uuid";
    private static final String KEY_STATISTIC_START_TIME = "statistic_start_time";
    private static final String KEY_STATISTIC_PET_TIME = "statistic_pet_time";
    private static final String KEY_NUMBER_UPDATE_TIME = "number_update_time";
    private static final String KEY_CROSSOVER_UPDATE_TIME = "crossover_update_time";
    private static final String KEY_IS_GUIDE_SHOW = "is_guide_show";
    private static final String KEY_IS_ASSETS_IMPORT = "is_assets_import";

    /**
     * Both the "unlike" and "down" stores use KEY_IS_HAS_SONG; the store name alone tells the two
     * flags apart.
     */
    private static final String NAME_UNLIKE = "unlike";
    private static final String NAME_DOWN = "down";
    private static final String KEY_IS_HAS_SONG = "is_has_song";

    public static boolean getShowTip(Context context) {
        // Reads KEY_IS_HAS_SONG from the "unlike" store, defaulting to false.
        return new Setting(context, NAME_UNLIKE).get(KEY_IS_HAS_SONG, false);
    }

    public static void setShowTip(Context context, boolean isShowTip) {
        // Writes the flag that getShowTip reads; no other method in this class touches the
        // "unlike" store.
        new Setting(context, NAME_UNLIKE).set(KEY_IS_HAS_SONG, isShowTip);
    }

    public static boolean getHasSong(Context context) {
        // Same key as getShowTip but in the "down" store, so the two values are independent of
        // each other.
        return new Setting(context, NAME_DOWN).get(KEY_IS_HAS_SONG, false);
    }

    public static void setHasSong(Context context, boolean hasSong) {
        new Setting(context, NAME_DOWN).set(KEY_IS_HAS_SONG, hasSong);
    }

    /**
     * User store keys; all four are read from and written to the "user" store.
     */
    private static final String NAME_USER = "user";
    private static final String KEY_PHONE = "phone";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_UID = "uid";
    private static final String KEY_TOKEN = "token";

    public static String getToken(Context context) {
        // Unlike the other user fields, the token defaults to an empty string instead of null.
        return new Setting(context, NAME_USER).get(KEY_TOKEN, "");
    }

    public static void setToken(Context context, String token) {
        new Setting(context, NAME_USER).set(KEY_TOKEN, token);
    }

    public static String getPhone(Context context) {
        // Null until set; UploadEventService replaces a null or empty phone with "0".
        return new Setting(context, NAME_USER).get(KEY_PHONE, null);
    }

    public static void setPhone(Context context, String phone) {
        new Setting(context, NAME_USER).set(KEY_PHONE, phone);
    }

    public static String getPassword(Context context) {
        return new Setting(context, NAME_USER).get(KEY_PASSWORD, null);
    }

    public static void setPassword(Context context, String password) {
        new Setting(context, NAME_USER).set(KEY_PASSWORD, password);
    }

    public static String getUid(Context context) {
        return new Setting(context, NAME_USER).get(KEY_UID, null);
    }

    public static void setUid(Context context, String uid) {
        new Setting(context, NAME_USER).set(KEY_UID, uid);
    }


    /**
     * Pet store; KEY_JOK_UPDATE_TIME also lives here rather than in a store of its own.
     */
    private static final String NAME_PET = "pet";
    private static final String KEY_PET_NAME = "pet_name";
    private static final String KEY_PET_EXP = "pet_exp";
    private static final String KEY_PET_NEW = "pet_new";
    private static final String KEY_PET_GIF_DOWNLOAD = "pet_gif_download";
    private static final String KEY_JOK_UPDATE_TIME = "jok_update_time";

    public static String getPetName(Context context) {
        return new Setting(context, NAME_PET).get(KEY_PET_NAME, null);
    }

    public static void setPetName(Context context, String name) {
        new Setting(context, NAME_PET).set(KEY_PET_NAME, name);
    }

    public static int getPetExp(Context context) {
        // Returns -1 while no experience value has been saved, which callers can tell apart from a
        // stored 0.
        return new Setting(context, NAME_PET).get(KEY_PET_EXP, -1);
    }

    public static void setPetExp(Context context, int exp) {
        new Setting(context, NAME_PET).set(KEY_PET_EXP, exp);
    }

    public static boolean isPetNew(Context context) {
        return new Setting(context, NAME_PET).get(KEY_PET_NEW, false);
    }

    public static void setPetNew(Context context, boolean isPetNew) {
        new Setting(context, NAME_PET).set(KEY_PET_NEW, isPetNew);
    }

    public static boolean isPetGifDownload(Context context) {
        return new Setting(context, NAME_PET).get(KEY_PET_GIF_DOWNLOAD, false);
    }

    public static void setPetGifDownload(Context context, boolean downloaded) {
        new Setting(context, NAME_PET).set(KEY_PET_GIF_DOWNLOAD, downloaded);
    }

    public static int getJokUpdateTime(Context context) {
        // Returns -1 until a time has been saved.
        return new Setting(context, NAME_PET).get(KEY_JOK_UPDATE_TIME, -1);
    }

    public static void setJokUpdateTime(Context context, int time) {
        new Setting(context, NAME_PET).set(KEY_JOK_UPDATE_TIME, time);
    }

    /**
     * Player store; every key here reads back as false or 0 while unset.
     */
    private static final String NAME_PLAYER = "player";
    private static final String KEY_RANDOM_TYPE = "random_type";
    private static final String KEY_WIFI_ONLY = "wifi_only";
    private static final String KEY_DESKTOP_LRC = "desktop_lrc";
    private static final String KEY_LRC_COLOR = "lrc_color";

    public static int getRandomType(Context context) {
        // The random type is an int defaulting to 0; the meaning of each value lies with the
        // caller.
        return new Setting(context, NAME_PLAYER).get(KEY_RANDOM_TYPE, 0);
    }

    public static void setRandomType(Context context, int randomType) {
        new Setting(context, NAME_PLAYER).set(KEY_RANDOM_TYPE, randomType);
    }

    public static boolean getWifiOnly(Context context) {
        return new Setting(context, NAME_PLAYER).get(KEY_WIFI_ONLY, false);
    }

    public static void setWifiOnly(Context context, boolean wifiOnly) {
        new Setting(context, NAME_PLAYER).set(KEY_WIFI_ONLY, wifiOnly);
    }

    public static boolean getDesktopLrc(Context context) {
        return new Setting(context, NAME_PLAYER).get(KEY_DESKTOP_LRC, false);
    }

    public static void setDesktopLrc(Context context, boolean isShow) {
        new Setting(context, NAME_PLAYER).set(KEY_DESKTOP_LRC, isShow);
    }

    public static int getLrcColor(Context context) {
        // The colour is kept as a plain int, and 0 comes back until one has been saved.
        return new Setting(context, NAME_PLAYER).get(KEY_LRC_COLOR, 0);
    }

    public static void setLrcColor(Context context, int color) {
        new Setting(context, NAME_PLAYER).set(KEY_LRC_COLOR, color);
    }

    /**
     * The store and the key share the name "theme"; the store also holds the first-start and tip
     * flags.
     */
    private static final String NAME_THEME = "theme";
    private static final String KEY_THEME = "theme";
    private static final String KEY_FIRST_START = "first_start";
    private static final String KEY_SHOW_TIP_PLAYER = "tip_player";
    private static final String KEY_SHOW_TIP_LRC = "tip_lrc";
    private static final String KEY_SHOW_TIP_MAIN = "tip_main";
    private static final String KEY_SHOW_TIP_PET = "tip_pet";
    private static final String KEY_SHOW_TIP_RADIO = "tip_radio";
    private static final String KEY_SHOW_TIP_SHARE = "tip_share";
    private static final String KEY_SHOW_TIP_LOGIN = "tip_login";

    public static int getTheme(Context context) {
        // Defaults to 0; UploadEventService reads this value to build its theme event.
        return new Setting(context, NAME_THEME).get(KEY_THEME, 0);
    }

    public static void setTheme(Context context, int theme) {
        new Setting(context, NAME_THEME).set(KEY_THEME, theme);
    }

    public static boolean isFirstStart(Context context) {
        // Reads true until setFirstStart stores false.
        return new Setting(context, NAME_THEME).get(KEY_FIRST_START, true);
    }

    public static void setFirstStart(Context context, boolean firstStart) {
        new Setting(context, NAME_THEME).set(KEY_FIRST_START, firstStart);
    }

    public static boolean isShowTipPlayer(Context context) {
        // Every tip flag read from this store defaults to true, so each tip reads as shown until
        // its setter stores false.
        return new Setting(context, NAME_THEME).get(KEY_SHOW_TIP_PLAYER, true);
    }

    public static void setShowTipPlayer(Context context, boolean show) {
        new Setting(context, NAME_THEME).set(KEY_SHOW_TIP_PLAYER, show);
    }

    public static boolean isShowTipMain(Context context) {
        return new Setting(context, NAME_THEME).get(KEY_SHOW_TIP_MAIN, true);
    }

    /**
     * Writes the same key that isShowTipRadio reads.
     */
    public static void setShowTipRadio(Context context, boolean show) {
        new Setting(context, NAME_THEME).set(KEY_SHOW_TIP_RADIO, show);
    }

    public static boolean isShowTipRadio(Context context) {
        return new Setting(context, NAME_THEME).get(KEY_SHOW_TIP_RADIO, true);
    }

    /**
     * Writes the key that isShowTipMain reads.
     */
    public static void setShowTipMain(Context context, boolean show) {
        new Setting(context, NAME_THEME).set(KEY_SHOW_TIP_MAIN, show);
    }

    public static boolean isShowTipShare(Context context) {
        return new Setting(context, NAME_THEME).get(KEY_SHOW_TIP_SHARE, true);
    }

    public static void setShowTipShare(Context context, boolean show) {
        new Setting(context, NAME_THEME).set(KEY_SHOW_TIP_SHARE, show);
    }

    public static boolean isShowTipPet(Context context) {
        return new Setting(context, NAME_THEME).get(KEY_SHOW_TIP_PET, true);
    }

    public static void setShowTipPet(Context context, boolean show) {
        new Setting(context, NAME_THEME).set(KEY_SHOW_TIP_PET, show);
    }

    public static boolean isShowTipLogin(Context context) {
        return new Setting(context, NAME_THEME).get(KEY_SHOW_TIP_LOGIN, true);
    }

    public static void setShowTipLogin(Context context, boolean show) {
        new Setting(context, NAME_THEME).set(KEY_SHOW_TIP_LOGIN, show);
    }

    /**
     * Counter store: a date string and two int counts, read back as null or 0 until written.
     */
    private static final String NAME_COUNTER = "counter";
    private static final String KEY_COUNTER_DATE = "date";
    private static final String KEY_COUNTER_TODAY = "count_today";
    private static final String KEY_COUNTER_OFFLINE = "count_offline";

    public static String getCounterDate(Context context) {
        // The date is kept as a String in whatever format the caller passed to setCounterDate.
        return new Setting(context, NAME_COUNTER).get(KEY_COUNTER_DATE, null);
    }

    public static void setCounterDate(Context context, String date) {
        new Setting(context, NAME_COUNTER).set(KEY_COUNTER_DATE, date);
    }

    public static int getCounterToday(Context context) {
        return new Setting(context, NAME_COUNTER).get(KEY_COUNTER_TODAY, 0);
    }

    public static void setCounterToday(Context context, int count) {
        new Setting(context, NAME_COUNTER).set(KEY_COUNTER_TODAY, count);
    }

    public static int getCounterOffline(Context context) {
        // The offline count defaults to 0 and is kept apart from today's count.
        return new Setting(context, NAME_COUNTER).get(KEY_COUNTER_OFFLINE, 0);
    }

    public static void setCounterOffline(Context context, int count) {
        new Setting(context, NAME_COUNTER).set(KEY_COUNTER_OFFLINE, count);
    }

    /**
     * Soulmate store; its only key is KEY_SM_UPDATE_TIME, stored as "update_time".
     */
    private static final String NAME_SOULMATE = "soulmate";

    public static int getSMUpdateTime(Context context) {
        // Returns -1 when no update time has been saved yet.
        return new Setting(context, NAME_SOULMATE).get(KEY_SM_UPDATE_TIME, -1);
    }

    public static void setSMUpdateTime(Context context, int time) {
        new Setting(context, NAME_SOULMATE).set(KEY_SM_UPDATE_TIME, time);
    }

    /**
     * Besides friend data, the friend store also holds the UUID, the statistic times and the event
     * upload time.
     */
    private static final String NAME_FRIEND = "friend";

    public static int getFriendUpdateTime(Context context) {
        return new Setting(context, NAME_FRIEND).get(KEY_FRIEND_UPDATE_TIME, -1);
    }

    public static void setFriendUpdateTime(Context context, int time) {
        new Setting(context, NAME_FRIEND).set(KEY_FRIEND_UPDATE_TIME, time);
    }

    public static int getNumberUpdateTime(Context context) {
        // An int time that is -1 when unset; the statistic times below are Strings instead and
        // default to null.
        return new Setting(context, NAME_FRIEND).get(KEY_NUMBER_UPDATE_TIME, -1);
    }

    public static void setNumberUpdateTime(Context context, int time) {
        new Setting(context, NAME_FRIEND).set(KEY_NUMBER_UPDATE_TIME, time);
    }

    public static String getStatisticStartTime(Context context) {
        return new Setting(context, NAME_FRIEND).get(KEY_STATISTIC_START_TIME, null);
    }

    public static void setStatisticStartTime(Context context, String time) {
        new Setting(context, NAME_FRIEND).set(KEY_STATISTIC_START_TIME, time);
    }

    public static String getStatisticPetTime(Context context) {
        return new Setting(context, NAME_FRIEND).get(KEY_STATISTIC_PET_TIME, null);
    }

    public static void setStatisticPetTime(Context context, String time) {
        new Setting(context, NAME_FRIEND).set(KEY_STATISTIC_PET_TIME, time);
    }

    public static String getFriendNumbers(Context context) {
        // One String holds all the friend numbers; any splitting is left to the caller.
        return new Setting(context, NAME_FRIEND).get(KEY_FRIEND_NUMBER, null);
    }

    public static void setFriendNumbers(Context context, String number) {
        new Setting(context, NAME_FRIEND).set(KEY_FRIEND_NUMBER, number);
    }

    public static String getUUID(Context context) {
        // Null until setUUID runs; UploadEventService sends whatever this returns.
        return new Setting(context, NAME_FRIEND).get(KEY_UUID, null);
    }

    public static void setUUID(Context context, String uuid) {
        new Setting(context, NAME_FRIEND).set(KEY_UUID, uuid);
    }

    public static int getEventUpdateTime(Context context) {
        // UploadEventService writes this value in seconds after a successful upload, so -1 means
        // no time has been recorded.
        return new Setting(context, NAME_FRIEND).get(KEY_EVENT_UPDATE_TIME, -1);
    }

    public static void setEventUpdateTime(Context context, int time) {
        new Setting(context, NAME_FRIEND).set(KEY_EVENT_UPDATE_TIME, time);
    }

    /**
     * The web store takes keys supplied by the caller, so any key string can be stored here.
     */
    private static final String NAME_WEB = "web";

    public static String getWebValue(Context context, String key) {
        // Null for a key that has never been written.
        return new Setting(context, NAME_WEB).get(key, null);
    }

    public static void setWebValue(Context context, String key, String value) {
        new Setting(context, NAME_WEB).set(key, value);
    }

    private static final String NAME_CROSSOVER = "crossover";

    public static String getCrossoverUpdateTime(Context context) {
        // Kept as a String, unlike the int update times in the soulmate and friend stores.
        return new Setting(context, NAME_CROSSOVER).get(KEY_CROSSOVER_UPDATE_TIME, null);
    }

    public static void setCrossoverUpdateTime(Context context, String value) {
        new Setting(context, NAME_CROSSOVER).set(KEY_CROSSOVER_UPDATE_TIME, value);
    }

    public static boolean getCrossoverIsGuideShow(Context context) {
        // Reads true until a value is saved, so the guide counts as shown by default.
        return new Setting(context, NAME_CROSSOVER).get(KEY_IS_GUIDE_SHOW, true);
    }

    public static void setCrossoverIsGuideShow(Context context, boolean value) {
        new Setting(context, NAME_CROSSOVER).set(KEY_IS_GUIDE_SHOW, value);
    }

    public static boolean getCrossoverIsAssetsImport(Context context) {
        // Reads false until setCrossoverIsAssetsImport stores true.
        return new Setting(context, NAME_CROSSOVER).get(KEY_IS_ASSETS_IMPORT, false);
    }

    public static void setCrossoverIsAssetsImport(Context context, boolean value) {
        new Setting(context, NAME_CROSSOVER).set(KEY_IS_ASSETS_IMPORT, value);
    }
}
