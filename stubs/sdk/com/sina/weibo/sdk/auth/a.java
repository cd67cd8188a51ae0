// Stand-in for the Sina Weibo SDK: auth.a, the app's authorization info (app key, redirect URL, scope).
package com.sina.weibo.sdk.auth;

import android.content.Context;

/**
 * Weibo checks these against the app's registration; the stand-in has no registration to check.
 */
public class a {

    public a(Context context, String appKey, String redirectUrl, String scope) {
    }
}
