/*
 * Stand-in for Mob's ShareSDK platform cn.sharesdk.wechat.moments.WechatMoments, which is not served. Own code: only
 * its NAME; the behaviour is the stand-in Platform's.
 */
package cn.sharesdk.wechat.moments;

import cn.sharesdk.framework.Platform;

public class WechatMoments extends Platform {

    public static final String NAME = "WechatMoments";

    @Override
    public String getName() {
        return NAME;
    }
}
