// Stand-in for the Tencent QQ SDK: Tencent; QQ counts as not installed until a test calls authorizeForTest.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class Tencent {

    /**
     * openid, access token and nickname of the QQ user a test signed in; null while QQ counts as
     * not installed.
     */
    private static String[] testAccount;

    private final QQToken token = new QQToken();

    /**
     * Test hook: from now on QQ is installed with this user signed in, so login and share succeed.
     * A null openId makes QQ not installed again.
     */
    public static void authorizeForTest(String openId, String accessToken, String nickname) {
        testAccount = openId == null ? null : new String[] {openId, accessToken, nickname};
    }

    /**
     * The test user's nickname when token is that user's live session, else null.
     */
    public static String nicknameForTest(QQToken token) {
        if (testAccount != null && token.isSessionValid() && testAccount[0].equals(token.getOpenId())
                && testAccount[1].equals(token.getAccessToken()))
            return testAccount[2];
        return null;
    }

    /**
     * The appId and context are ignored here, while QQ's factory binds the instance to that app
     * id.
     */
    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    /**
     * Returns 1 when QQ's login starts; the listener then gets the login JSON (ret, openid,
     * access_token, expires_in). Without QQ nothing starts and -1 comes back.
     */
    public int login(Activity activity, String scope, final IUiListener listener) {
        // Without QQ the stub gives up at once, while QQ's SDK can fall back to a web login page.
        if (testAccount == null)
            return -1;
        Map<String, Object> response = new HashMap<String, Object>();
        response.put("ret", 0);
        response.put("msg", "");
        response.put("openid", testAccount[0]);
        response.put("access_token", testAccount[1]);
        response.put("expires_in", "7776000");
        complete(listener, new JSONObject(response));
        return 1;
    }

    /**
     * Without QQ the listener gets an error; with it the share completes with ret 0.
     */
    public void shareToQQ(Activity activity, Bundle params, final IUiListener listener) {
        if (testAccount == null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(new UiError(-6, "QQ is not installed", "QQ is not installed"));
                }
            });
        } else {
            // The activity and the params Bundle are never read, so any share succeeds here; QQ's
            // SDK passes them on to QQ's share screen.
            Map<String, Object> response = new HashMap<String, Object>();
            response.put("ret", 0);
            complete(listener, new JSONObject(response));
        }
    }

    /**
     * Hands the response to the listener on the main thread, as QQ's answer arrives.
     */
    private static void complete(final IUiListener listener, final Object response) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(response);
            }
        });
    }

    /**
     * QQ's screens answer through onActivityResult; the stand-in answers the listener directly
     * and starts no QQ screen, so no result here is QQ's.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    public boolean isSessionValid() {
        return token.isSessionValid();
    }

    public String getOpenId() {
        return token.getOpenId();
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken, expiresIn);
    }

    public QQToken getQQToken() {
        return token;
    }

    public void logout(Context context) {
        token.setOpenId(null);
        token.setAccessToken(null, "0");
    }

    /**
     * The stand-in holds no web views or other resources to free.
     */
    public void releaseResource() {
    }
}
