/*
 * Fetches one Weibo user's profile. requestUserInfo adds the uid to the request and passes it,
 * with the users/show endpoint and the GET method, to sendAuthedRequest of the base class; the
 * answer comes back through the listener.
 */
package com.valvolor.ms.auth.session;

import android.content.Context;

import com.sina.weibo.sdk.net.d;
import com.sina.weibo.sdk.net.f;

/**
 * Description : Weibo user info API (users/show).
 */
public class UserInfoApi extends BaseAuthApi {
    private static final String USERS_SHOW_URL = "https://api.weibo.com/2/users/show.json";

    public UserInfoApi(Context context, String appKey,
                       com.sina.weibo.sdk.auth.b token) {
        super(context, appKey, token);
    }

    /**
     * Asks for the user's profile; listener gets it as a JSON string.
     *
     * @param uid      Weibo user id
     * @param listener callback of the asynchronous request
     */
    public void requestUserInfo(long uid, d listener) {
        f params = new f(appKey);
        // The uid goes as decimal text, e.g. 1234567890 gives "1234567890".
        params.a("uid", String.valueOf(uid));
        sendAuthedRequest(USERS_SHOW_URL, params, "GET", listener);
    }
}
