/*
 * Stand-in for Mob's ShareSDK (cn.sharesdk.framework.ShareSDK), which is not served. Own code,
 * written from the app's calls: initSDK and getPlatform by platform NAME. No sign-in or share
 * service is rebuilt; the platforms answer through Platform's stand-in callbacks.
 */
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class ShareSDK {

    public static void initSDK(Context context) {
    }

    /**
     * A new platform object per call, like the app expects from the SDK (it sets a listener on
     * each one it gets); null for an unknown name.
     */
    public static Platform getPlatform(String name) {
        if (SinaWeibo.NAME.equals(name)) {
            return new SinaWeibo();
        } else if (Wechat.NAME.equals(name)) {
            return new Wechat();
        } else if (WechatMoments.NAME.equals(name)) {
            return new WechatMoments();
        } else if (QQ.NAME.equals(name)) {
            return new QQ();
        } else if (QZone.NAME.equals(name)) {
            return new QZone();
        }
        return null;
    }
}
