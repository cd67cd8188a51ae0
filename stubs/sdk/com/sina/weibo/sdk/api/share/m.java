// Stand-in for the Sina Weibo SDK: api.share.m, the share API factory.
package com.sina.weibo.sdk.api.share;

import android.content.Context;

public class m {

    public static f a(Context context, String appKey) {
        // The context and appKey are dropped here, while Weibo's own factory keeps the app key to
        // register the app.
        return new f();
    }
}
