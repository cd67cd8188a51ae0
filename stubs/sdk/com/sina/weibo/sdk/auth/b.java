// Stand-in for the Sina Weibo SDK: auth.b, an OAuth2 access token (uid, token, refresh token, expiry time).
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

public class b {

    private String uid = "";
    private String token = "";
    private String refreshToken = "";
    private long expiresTime;

    /**
     * Reads Weibo's answer: uid, access_token, refresh_token and expires_in (seconds from now).
     */
    public static b a(Bundle values) {
        b result = new b();
        result.a(values.getString("uid", ""));
        result.b(values.getString("access_token", ""));
        result.c(values.getString("refresh_token", ""));
        String expiresIn = values.getString("expires_in");
        if (!TextUtils.isEmpty(expiresIn))
            result.a(System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000);
        return result;
    }

    /**
     * True while the token is set and not expired.
     */
    public boolean a() {
        return !TextUtils.isEmpty(token) && expiresTime != 0 && System.currentTimeMillis() < expiresTime;
    }

    public void a(String uid) {
        this.uid = uid;
    }

    public void b(String token) {
        this.token = token;
    }

    public void c(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public void a(long expiresTime) {
        this.expiresTime = expiresTime;
    }

    public String b() {
        return uid;
    }

    public String c() {
        return token;
    }

    public String d() {
        return refreshToken;
    }

    public long e() {
        return expiresTime;
    }

    @Override
    public String toString() {
        return "uid: " + uid + ", access_token: " + token + ", refresh_token: " + refreshToken + ", expires_in: "
                + expiresTime;
    }
}
