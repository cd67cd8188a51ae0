// Stand-in for the Sina Weibo SDK: api.e, a text part of a Weibo message (g = the text).
package com.sina.weibo.sdk.api;

public class e {

    public String g;
}
