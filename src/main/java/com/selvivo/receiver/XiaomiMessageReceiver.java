package com.selvivo.receiver;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.selvivo.activity.MainActivity;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.Map;

/**
 * Receives MiPush messages. A clicked notification that names an article ("tag" and
 * "articleid" in its extras) leaves them in pushTag and pushArticleid, and MainActivity, brought
 * up here, opens that article on its next resume and clears both.
 */
public class XiaomiMessageReceiver extends PushMessageReceiver {

    public static String pushTag = "";
    public static String pushArticleid = "";

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        Map<String, String> extra = message.getExtra();
        String tag = extra.get("tag");
        String articleid = extra.get("articleid");
        if (!TextUtils.isEmpty(tag) && !TextUtils.isEmpty(articleid)) {
            pushTag = tag;
            pushArticleid = articleid;
        }
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }
}
