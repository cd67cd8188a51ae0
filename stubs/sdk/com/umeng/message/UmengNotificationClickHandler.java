// Stand-in for the Umeng push SDK: UmengNotificationClickHandler, the app's handler for a clicked notice.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public abstract class UmengNotificationClickHandler {

    public abstract void openActivity(Context context, UMessage msg);
}
