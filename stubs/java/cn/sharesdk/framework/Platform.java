/*
 * Stand-in for Mob's ShareSDK platform base class (cn.sharesdk.framework.Platform) with its
 * ShareParams, which are not served. Own code, written from the app's calls. It is no sign-in or
 * share service: every call answers later on the main thread with onComplete. A sign-in
 * (showUser) gives a user id, token and name made from the platform's name; a share gives an
 * empty result. Clients count as installed.
 */
package cn.sharesdk.framework;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public abstract class Platform {

    public static final int SHARE_WEBPAGE = 4;
    public static final int ACTION_USER_INFOR = 8;
    public static final int ACTION_SHARE = 9;

    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;

    public abstract String getName();

    public PlatformDb getDb() {
        return db;
    }

    public boolean isClientValid() {
        return true;
    }

    /** True once an account is signed in on this platform object. */
    public boolean isValid() {
        return db.getToken() != null;
    }

    public void removeAccount() {
        db.set(null, null);
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void SSOSetting(boolean disabled) {
    }

    /**
     * Signs in and reads the user's profile. The account is made from the platform's name.
     */
    public void showUser(String account) {
        final String userId = getName().toLowerCase() + "_user";
        db.set(getName() + "-token-" + userId, userId);
        final HashMap<String, Object> res = new HashMap<String, Object>();
        res.put("name", getName() + "用户");
        res.put("nickname", getName() + "用户");
        callBack(ACTION_USER_INFOR, res);
    }

    public void share(ShareParams params) {
        callBack(ACTION_SHARE, new HashMap<String, Object>());
    }

    private void callBack(final int action, final HashMap<String, Object> res) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onComplete(Platform.this, action, res);
                }
            }
        });
    }

    /**
     * What to share. Kept only as values; nothing is sent anywhere.
     */
    public static class ShareParams {
        private final HashMap<String, Object> values = new HashMap<String, Object>();

        public void setTitle(String title) {
            values.put("title", title);
        }

        public void setTitleUrl(String titleUrl) {
            values.put("titleUrl", titleUrl);
        }

        public void setText(String text) {
            values.put("text", text);
        }

        public void setImageUrl(String imageUrl) {
            values.put("imageUrl", imageUrl);
        }

        public void setImagePath(String imagePath) {
            values.put("imagePath", imagePath);
        }

        public void setImageData(Bitmap imageData) {
            values.put("imageData", imageData);
        }

        public void setUrl(String url) {
            values.put("url", url);
        }

        public void setComment(String comment) {
            values.put("comment", comment);
        }

        public void setSite(String site) {
            values.put("site", site);
        }

        public void setSiteUrl(String siteUrl) {
            values.put("siteUrl", siteUrl);
        }

        public void setShareType(int shareType) {
            values.put("shareType", shareType);
        }
    }
}
