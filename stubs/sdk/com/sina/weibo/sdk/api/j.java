// Stand-in for the Sina Weibo SDK: api.j, a Weibo message of text (a), image (b) and web page (c) parts.
package com.sina.weibo.sdk.api;

public class j {

    public e a;
    public c b;
    public h c;
}
