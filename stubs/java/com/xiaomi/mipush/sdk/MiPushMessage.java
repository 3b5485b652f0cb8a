/*
 * Stand-in for com.xiaomi.mipush.sdk.MiPushMessage of the Xiaomi MiPush SDK, which is not served.
 * Written for this project: a pushed message with its key/value extras and
 * whether it was shown as a notification (and so reached the app by a click).
 */
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class MiPushMessage implements Serializable {

    private boolean notified;
    private HashMap<String, String> extra = new HashMap<String, String>();

    public boolean isNotified() {
        return notified;
    }

    public void setNotified(boolean notified) {
        this.notified = notified;
    }

    public Map<String, String> getExtra() {
        return extra;
    }
}
