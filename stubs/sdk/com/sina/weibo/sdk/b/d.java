// Stand-in for the Sina Weibo SDK: b.d, its log helper (c = error).
package com.sina.weibo.sdk.b;

import android.util.Log;

public class d {

    public static void c(String tag, String msg) {
        Log.e(tag, msg);
    }
}
