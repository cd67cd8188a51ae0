// Stand-in for the Tencent QQ SDK: UserInfo; answers for the user a test signed in with Tencent.authorizeForTest.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class UserInfo {

    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    /**
     * The listener gets ret 0 with nickname and figureurl_qq_2 (empty: the stand-in has no
     * picture); a session that is not the test user's gets an error, as QQ's server is out of
     * reach.
     */
    public void getUserInfo(final IUiListener listener) {
        final String nickname = Tencent.nicknameForTest(token);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (nickname == null) {
                    listener.onError(new UiError(-1, "QQ server unreachable", "QQ server unreachable"));
                } else {
                    Map<String, Object> response = new HashMap<String, Object>();
                    response.put("ret", 0);
                    response.put("msg", "");
                    response.put("nickname", nickname);
                    response.put("figureurl_qq_2", "");
                    listener.onComplete(new JSONObject(response));
                }
            }
        });
    }
}
