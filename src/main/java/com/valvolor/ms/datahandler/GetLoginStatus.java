/*
 * Restores saved account identifiers into the shared MyDB fields when auto-login is enabled, and
 * reports whether that restore ran; the result is true whenever the flag is set, even if every
 * stored value is empty.
 */
package com.valvolor.ms.datahandler;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import com.valvolor.ms.config.MyDB;

public class GetLoginStatus {
    public static final String TAG = "GetLoginStatus";

    // 开启自动登录时，从SharedPreferences读取保存的账号信息
    @SuppressLint("WorldReadableFiles")
    public static boolean getLogin(Context context) {
        boolean loggedIn = false;
        boolean autoLogin;
        autoLogin = MyDB.getUserPrefs(context).getBoolean("AUTO_ISCHECK", false);
        // Each missing key falls back to an empty string, so these MyDB fields are always
        // overwritten rather than left at earlier values.
        if (autoLogin) {
            try {
                MyDB.userId = MyDB.getUserPrefs(context).getString("userUid", "");
                MyDB.wxOpenid = MyDB.getUserPrefs(context).getString("wxUid", "");
                MyDB.qqOpenid = MyDB.getUserPrefs(context).getString("qqUid", "");
                MyDB.wbOpenid = MyDB.getUserPrefs(context).getString("wbUid", "");
                MyDB.userPassword = MyDB.getUserPrefs(context).getString("userPas", "");
                loggedIn = true;
            } catch (Exception e) {
                loggedIn = false;
                Log.e(TAG, "崩溃了:getLogin()");
            }
        } else {
            loggedIn = false;
        }
        return loggedIn;
    }
}
