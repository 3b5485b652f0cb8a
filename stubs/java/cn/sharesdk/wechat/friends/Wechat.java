/*
 * Stand-in for Mob's ShareSDK platform cn.sharesdk.wechat.friends.Wechat, which is not served. Own code: only
 * its NAME; the behaviour is the stand-in Platform's.
 */
package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;

public class Wechat extends Platform {

    public static final String NAME = "Wechat";

    @Override
    public String getName() {
        return NAME;
    }
}
