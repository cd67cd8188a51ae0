// Stand-in for the Umeng feedback SDK: FeedbackPush; a feedback message's custom text is JSON with a "feedback" key holding the developers' reply.
package com.umeng.fb.push;

import android.content.Context;
import android.content.SharedPreferences;

import com.umeng.fb.FeedbackAgent;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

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
     * then added to the conversation as a developer reply, once per message: a message is known by
     * its custom text, so the same message handed on again (on arrival and on its notice's click)
     * adds nothing more.
     */
    public boolean dealFBMessage(FBMessage message) {
        if (message.custom == null)
            return false;
        try {
            JSONObject obj = new JSONObject(message.custom);
            if (!obj.has("feedback"))
                return false;
            SharedPreferences prefs = context.getSharedPreferences("umeng_feedback", Context.MODE_PRIVATE);
            Set<String> dealt = new HashSet<String>(prefs.getStringSet("pushed", new HashSet<String>()));
            if (dealt.add(message.custom)) {
                prefs.edit().putStringSet("pushed", dealt).apply();
                new FeedbackAgent(context).getDefaultConversation().addDevReply(obj.getString("feedback"));
            }
            return true;
        } catch (JSONException e) {
            return false;
        }
    }
}
