/*
 * Stand-in for Mob's ShareSDK platform cn.sharesdk.tencent.qzone.QZone, which is not served. Own code: only
 * its NAME; the behaviour is the stand-in Platform's.
 */
package cn.sharesdk.tencent.qzone;

import cn.sharesdk.framework.Platform;

public class QZone extends Platform {

    public static final String NAME = "QZone";

    @Override
    public String getName() {
        return NAME;
    }
}
