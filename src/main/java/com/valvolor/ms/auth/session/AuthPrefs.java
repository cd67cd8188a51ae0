/*
 * Saves one Weibo token object to a SharedPreferences file under four keys and rebuilds it from
 * that file. saveToken writes uid, access_token, refresh_token and expires_in, and loadToken reads
 * the same keys back, so both methods must use the same key names.
 */
package com.valvolor.ms.auth.session;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Description : 微博授权信息的获取和存储.
 */
public class AuthPrefs {
    /**
     * SharedPreferences文件名
     */
    private static final String PREFERENCES_NAME = "com_weibo_sdk_android";

    /**
     * 读取当前保存的Token
     * 当token有效（未过期）时,即可直接读取使用
     *
     * @see com.sina.weibo.sdk.auth.b#a()
     */
    public static com.sina.weibo.sdk.auth.b loadToken(
            Context context) {
        if (context == null) {
            return null;
        }

        // Missing entries become empty strings or 0, so a token object is returned even when
        // nothing was ever saved.
        com.sina.weibo.sdk.auth.b token = new com.sina.weibo.sdk.auth.b();

        SharedPreferences pref = context.getSharedPreferences(
                PREFERENCES_NAME,
                Context.MODE_APPEND);
        token.a(pref
                .getString("uid", ""));
        token.b(pref.getString("access_token",
                ""));
        token.c(pref.getString(
                "refresh_token", ""));
        token.a(pref.getLong("expires_in",
                0));

        return token;
    }

    /**
     * 保存AccessToken到SharedPreferences
     *
     * @param token Token相关信息
     */
    public static void saveToken(Context context,
                                 com.sina.weibo.sdk.auth.b token) {
        // A null context or a null token writes nothing and leaves earlier values in place.
        if (context == null || token == null) {
            return;
        }

        // 获取SharedPreferences对象
        SharedPreferences.Editor editor = context
                .getSharedPreferences(PREFERENCES_NAME,
                        Context.MODE_APPEND).edit();
        editor.putString("uid", token.b());
        editor.putString("access_token", token.c());
        editor.putString("refresh_token",
                token.d());
        editor.putLong("expires_in", token.e());

        // 调用apply方法保存数据
        editor.apply();
    }

}
