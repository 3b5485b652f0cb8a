/*
 * Stand-in for com.xiaomi.mipush.sdk.PushMessageReceiver of the Xiaomi MiPush SDK, which is not
 * served. Written for this project from XiaomiMessageReceiver, its one subclass. Delivering a push
 * is a broadcast to the receiver: action ACTION_RECEIVE_MESSAGE with the MiPushMessage under
 * EXTRA_MESSAGE. A message that was shown as a notification reaches onNotificationMessageClicked;
 * nothing is passed on while push is paused (MiPushClient.pausePush).
 */
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {

    public static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    public static final String EXTRA_MESSAGE = "key_message";

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (MiPushClient.isPaused() || !ACTION_RECEIVE_MESSAGE.equals(intent.getAction())) {
            return;
        }
        MiPushMessage message = (MiPushMessage) intent.getSerializableExtra(EXTRA_MESSAGE);
        if (message != null && message.isNotified()) {
            onNotificationMessageClicked(context, message);
        }
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }
}
