package com.valvolor.ms.auth.session;

import android.content.Context;
import android.text.TextUtils;

import com.sina.weibo.sdk.net.d;
import com.sina.weibo.sdk.net.f;

/**
 * Description : 已授权 API 的基类。已授权 API 需要 AccessToken 才能调用。
 */
public abstract class BaseAuthApi {
    private static final String LOG_TAG = BaseAuthApi.class.getName();

    /** 授权信息 */
    protected com.sina.weibo.sdk.auth.b token;

    /** 应用信息 */
    protected String appKey;

    /** 上下文 */
    protected Context context;

    /**
     * BaseAuthApi 的构造函数
     *
     * @param context 上下文
     * @param appKey  应用信息
     * @param token   授权信息
     */
    public BaseAuthApi(Context context, String appKey,
                       com.sina.weibo.sdk.auth.b token) {
        // token may be null here; sendAuthedRequest then refuses every request.
        this.context = context;
        this.appKey = appKey;
        this.token = token;
    }

    /**
     * 请求已授权的 API 接口
     *
     * @param url        请求 URL 地址
     * @param params     请求参数，access_token 会被加入其中
     * @param httpMethod HTTP请求方法
     * @param listener   异步请求的回调接口对象
     */
    protected void sendAuthedRequest(String url, f params,
                                     String httpMethod, d listener) {
        // 检查参数
        if (token == null || TextUtils.isEmpty(url) || params == null
                || TextUtils.isEmpty(httpMethod) || listener == null) {
            // Bad arguments are only logged: nothing is sent and listener is never called.
            com.sina.weibo.sdk.b.d.c(LOG_TAG, "Argument error!");
            return;
        }

        // This writes into the caller's params object, so the token remains in it after the call.
        params.a(
                "access_token",
                token.c());

        new com.sina.weibo.sdk.net.a(context).a(url, params,
                httpMethod, listener);
    }
}
