package com.selvivo.models;

/**
 * Token and user id returned by login, register and third-party login.
 */
public class LoginResult {
    private final String token;
    private final String uid;

    public LoginResult(String token, String uid) {
        this.token = token;
        this.uid = uid;
    }

    public String getToken() {
        return token;
    }

    public String getUid() {
        return uid;
    }
}
