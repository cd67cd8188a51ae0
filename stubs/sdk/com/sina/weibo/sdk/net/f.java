// Stand-in for the Sina Weibo SDK: net.f, the parameters of an Open API request (a = put).
package com.sina.weibo.sdk.net;

import java.util.LinkedHashMap;
import java.util.Map;

public class f {

    final Map<String, String> params = new LinkedHashMap<String, String>();

    /**
     * The appKey is ignored here; Weibo's parameters keep it.
     */
    public f(String appKey) {
    }

    public void a(String key, String value) {
        params.put(key, value);
    }
}
