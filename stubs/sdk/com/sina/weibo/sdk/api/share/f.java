// Stand-in for the Sina Weibo SDK: api.share.f, the share API; Weibo counts as not installed until SsoHandler.authorizeForTest.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.api.j;
import com.sina.weibo.sdk.auth.c;
import com.sina.weibo.sdk.auth.sso.SsoHandler;

/**
 * A share answer reaches the app as an Intent with "weibo.errCode" and "weibo.errMsg".
 */
public class f {

    private static j lastShared;

    /**
     * Test hook: the message of the last share Weibo took, e.g. its web page part; null before one.
     */
    public static j lastShareForTest() {
        return lastShared;
    }

    f() {
    }

    /**
     * Registers the app with Weibo; false without Weibo.
     */
    public boolean a() {
        return SsoHandler.testTokenValues() != null;
    }

    /**
     * Shares with the user's token; the listener gets the token values once it is shared, or an
     * exception without Weibo.
     */
    public boolean a(Activity activity, i request, com.sina.weibo.sdk.auth.a authInfo, String token, c listener) {
        if (SsoHandler.testTokenValues() != null)
            lastShared = request.c;
        SsoHandler.answer(listener);
        return SsoHandler.testTokenValues() != null;
    }

    /**
     * True when the intent carries a share answer, which the handler then gets.
     */
    public boolean a(Intent intent, e.a handler) {
        if (intent == null || !intent.hasExtra("weibo.errCode"))
            return false;
        BaseResponse response = new BaseResponse();
        response.errCode = intent.getIntExtra("weibo.errCode", 0);
        response.errMsg = intent.getStringExtra("weibo.errMsg");
        handler.onResponse(response);
        return true;
    }
}
