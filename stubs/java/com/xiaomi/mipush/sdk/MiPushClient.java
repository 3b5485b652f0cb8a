/*
 * Stand-in for com.xiaomi.mipush.sdk.MiPushClient of the Xiaomi MiPush SDK, which is not served.
 * Written for this project from its callers (SelviVoApp, SettingActivity); it has only the
 * members they call. No push service is run: registering does nothing, and pausing
 * keeps PushMessageReceiver from passing delivered messages on until push is resumed.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {

    private static volatile boolean sPaused = false;

    /**
     * There is no push server to register with, so this does nothing.
     */
    public static void registerPush(Context context, String appId, String appKey) {
    }

    /**
     * category null pauses every message.
     */
    public static void pausePush(Context context, String category) {
        sPaused = true;
    }

    public static void resumePush(Context context, String category) {
        sPaused = false;
    }

    static boolean isPaused() {
        return sPaused;
    }
}
