/*
 * Stand-in for Mob's ShareSDK platform cn.sharesdk.sina.weibo.SinaWeibo, which is not served. Own code: only
 * its NAME; the behaviour is the stand-in Platform's.
 */
package cn.sharesdk.sina.weibo;

import cn.sharesdk.framework.Platform;

public class SinaWeibo extends Platform {

    public static final String NAME = "SinaWeibo";

    @Override
    public String getName() {
        return NAME;
    }
}
