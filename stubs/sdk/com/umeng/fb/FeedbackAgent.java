// Stand-in for the Umeng feedback SDK: FeedbackAgent, the app's entry to its feedback conversation.
package com.umeng.fb;

import android.content.Context;

import com.umeng.fb.model.Conversation;

public class FeedbackAgent {

    private final Context context;

    public FeedbackAgent(Context context) {
        this.context = context;
    }

    public Conversation getDefaultConversation() {
        return new Conversation(context);
    }

    public void sync() {
        getDefaultConversation().sync(null);
    }

    /**
     * Asks the feedback server to push developer replies; the stand-in gets them through
     * FeedbackPush.dealFBMessage, so there is nothing to register.
     */
    public void openFeedbackPush() {
    }
}
