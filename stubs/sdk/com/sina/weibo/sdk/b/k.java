// Stand-in for the Sina Weibo SDK: b.k, its utility class (a = a new unique id).
package com.sina.weibo.sdk.b;

import java.util.UUID;

public class k {

    public static String a() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
