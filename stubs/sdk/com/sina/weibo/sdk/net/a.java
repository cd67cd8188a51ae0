// Stand-in for the Sina Weibo SDK: net.a, the Open API runner; it answers users/show for the user a test signed in (SsoHandler.authorizeForTest).
package com.sina.weibo.sdk.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class a {

    public a(Context context) {
    }

    /**
     * The listener gets the answer on the main thread. users/show of the test user gives id,
     * idstr, screen_name, name and avatar_hd (empty: the stand-in has no picture); any other call
     * fails, as Weibo's server is out of reach.
     */
    public void a(String url, f params, String httpMethod, final d listener) {
        final String uid = params.params.get("uid");
        final String name = SsoHandler.testScreenName(uid, params.params.get("access_token"));
        final boolean usersShow = url.endsWith("/users/show.json");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (name == null || !usersShow) {
                    listener.a(new WeiboException("Weibo server unreachable"));
                } else {
                    Map<String, Object> user = new HashMap<String, Object>();
                    user.put("id", Long.parseLong(uid));
                    user.put("idstr", uid);
                    user.put("screen_name", name);
                    user.put("name", name);
                    user.put("avatar_hd", "");
                    listener.a(new JSONObject(user).toString());
                }
            }
        });
    }
}
