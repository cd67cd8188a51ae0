// Stand-in for the Umeng feedback SDK: FBMessage, a pushed message's custom text for FeedbackPush.
package com.umeng.fb.push;

public class FBMessage {

    public String custom;

    public FBMessage(String custom) {
        this.custom = custom;
    }
}
