/*
 * Stand-in for Mob's ShareSDK listener interface (cn.sharesdk.framework.PlatformActionListener),
 * which is not served. Own code, the three callbacks the app implements.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {

    void onComplete(Platform platform, int action, HashMap<String, Object> res);

    void onError(Platform platform, int action, Throwable throwable);

    void onCancel(Platform platform, int action);
}
