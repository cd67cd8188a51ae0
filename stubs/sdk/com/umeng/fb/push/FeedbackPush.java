// Stand-in for the Umeng feedback SDK: FeedbackPush; a feedback message's custom text is JSON with a "feedback" key holding the developers' reply.
package com.umeng.fb.push;

import android.content.Context;

import com.umeng.fb.FeedbackAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackPush {

    private final Context context;

    private FeedbackPush(Context context) {
        this.context = context.getApplicationContext();
    }

    public static FeedbackPush getInstance(Context context) {
        return new FeedbackPush(context);
    }

    /**
     * Names the screen a feedback notice opens and whether to show one; the stand-in shows no
     * notices of its own (the app's click handler opens the screen).
     */
    public void init(Class<?> activity, boolean notify) {
    }

    /**
     * True when the message is a feedback message, e.g. {"feedback":"reply text"}; its reply is
     * then added to the conversation as a developer reply.
     */
    public boolean dealFBMessage(FBMessage message) {
        if (message.custom == null)
            return false;
        try {
            JSONObject obj = new JSONObject(message.custom);
            if (!obj.has("feedback"))
                return false;
            new FeedbackAgent(context).getDefaultConversation().addDevReply(obj.getString("feedback"));
            return true;
        } catch (JSONException e) {
            return false;
        }
    }
}
