// Stand-in for the Sina Weibo SDK: api.share.e, the handler types (a = the response handler).
package com.sina.weibo.sdk.api.share;

public interface e {

    interface a {
        void onResponse(BaseResponse response);
    }
}
