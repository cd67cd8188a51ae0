// Stand-in for the Sina Weibo SDK: auth.c, the authorization listener (a() cancel, a(Bundle) done, a(WeiboException) failed).
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

public interface c {

    void a();

    void a(Bundle values);

    void a(WeiboException e);
}
