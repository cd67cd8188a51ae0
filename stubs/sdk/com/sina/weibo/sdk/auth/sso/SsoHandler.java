// Stand-in for the Sina Weibo SDK: SsoHandler; Weibo counts as not installed until a test calls authorizeForTest.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.c;
import com.sina.weibo.sdk.exception.WeiboException;

public class SsoHandler {

    /**
     * uid, access token and screen name of the Weibo user a test signed in; null while Weibo
     * counts as not installed.
     */
    private static String[] testAccount;

    public SsoHandler(Activity activity, com.sina.weibo.sdk.auth.a authInfo) {
    }

    /**
     * Test hook: from now on Weibo is installed with this user (uid in digits) signed in, so
     * sign-in, share and users/show succeed. A null uid makes Weibo not installed again.
     */
    public static void authorizeForTest(String uid, String accessToken, String screenName) {
        testAccount = uid == null ? null : new String[] {uid, accessToken, screenName};
    }

    /**
     * Weibo's sign-in answer for the test user (uid, access_token, refresh_token, expires_in), or
     * null without Weibo.
     */
    public static Bundle testTokenValues() {
        if (testAccount == null)
            return null;
        Bundle values = new Bundle();
        values.putString("uid", testAccount[0]);
        values.putString("access_token", testAccount[1]);
        values.putString("refresh_token", "");
        values.putString("expires_in", "2592000");
        return values;
    }

    /**
     * The test user's screen name when uid and access token are that user's, else null.
     */
    public static String testScreenName(String uid, String accessToken) {
        if (testAccount != null && testAccount[0].equals(uid) && testAccount[1].equals(accessToken))
            return testAccount[2];
        return null;
    }

    /**
     * Signs in through Weibo; the listener gets the token values, or an exception without Weibo.
     */
    public void a(final c listener) {
        answer(listener);
    }

    /**
     * Tells the listener, on the main thread, what Weibo answers: the test user's token values, or
     * an exception without Weibo.
     */
    public static void answer(final c listener) {
        final Bundle values = testTokenValues();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (values == null)
                    listener.a(new WeiboException("Weibo is not installed"));
                else
                    listener.a(values);
            }
        });
    }

    /**
     * Weibo's screens answer through onActivityResult; the stand-in answers the listener directly
     * and starts no Weibo screen, so no result here is Weibo's.
     */
    public void a(int requestCode, int resultCode, Intent data) {
    }
}
