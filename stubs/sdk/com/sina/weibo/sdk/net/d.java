// Stand-in for the Sina Weibo SDK: net.d, the Open API request listener (a(String) answer, a(WeiboException) failed).
package com.sina.weibo.sdk.net;

import com.sina.weibo.sdk.exception.WeiboException;

public interface d {

    void a(String response);

    void a(WeiboException e);
}
