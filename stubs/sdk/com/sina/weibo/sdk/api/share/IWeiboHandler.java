// Stand-in for the Sina Weibo SDK: IWeiboHandler, whose Response receives share answers.
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {

    interface Response extends e.a {
    }
}
