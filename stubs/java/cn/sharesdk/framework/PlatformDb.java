/*
 * Stand-in for Mob's ShareSDK account store (cn.sharesdk.framework.PlatformDb), which is not
 * served. Own code: the token and user id of the account a platform signed in with.
 */
package cn.sharesdk.framework;

public class PlatformDb {

    private String token;
    private String userId;

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    void set(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }
}
