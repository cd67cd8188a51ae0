// Stand-in for the Umeng push SDK: UmengMessageHandler, the app's handler for custom (not shown) messages.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public abstract class UmengMessageHandler {

    public abstract void dealWithCustomMessage(Context context, UMessage msg);
}
