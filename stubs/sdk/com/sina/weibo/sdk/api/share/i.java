// Stand-in for the Sina Weibo SDK: api.share.i, a share request (a = transaction, c = message).
package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.j;

public class i {

    public String a;
    public j c;
}
