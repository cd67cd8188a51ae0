/*
 * Holds the platform credentials in static fields that the login and share code reads. The set
 * methods must run before any of that code, since until then every field is null.
 */
package com.valvolor.ms.auth;

/**
 * App ids and keys of the sign-in and share platforms, set once in MyApplication.onCreate.
 */
public class AuthConfig
{

    public static String WECHAT_APP_ID;
    public static String WECHAT_APP_SECRET;
    /**
     * Weibo app key.
     */
    public static String appKey;
    public static String QQ_APP_ID;

    public static void setWeixin(String appId, String appSecret)
    {
        WECHAT_APP_ID = appId;
        WECHAT_APP_SECRET = appSecret;
    }

    /**
     * Only the app key is read: the Weibo calls take no secret.
     */
    public static void setSinaWeibo(String key, String appSecret)
    {
        appKey = key;
    }

    /**
     * Only the app id is read: the QQ calls take no app key.
     */
    public static void setQQ(String appId, String qqAppKey)
    {
        QQ_APP_ID = appId;
    }

}
