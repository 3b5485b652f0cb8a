/*
 * Stand-in for Mob's ShareSDK platform cn.sharesdk.tencent.qq.QQ, which is not served. Own code: only
 * its NAME; the behaviour is the stand-in Platform's.
 */
package cn.sharesdk.tencent.qq;

import cn.sharesdk.framework.Platform;

public class QQ extends Platform {

    public static final String NAME = "QQ";

    @Override
    public String getName() {
        return NAME;
    }
}
