// Stand-in for the Umeng feedback SDK: Conversation, the app's one feedback thread, kept in its preferences.
package com.umeng.fb.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.umeng.fb.SyncListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Every call reads and writes the preferences "umeng_feedback": "replies" (a JSON array) and
 * "synced" (how many of them the last sync covered), so all instances of an app see one thread.
 */
public class Conversation {

    private final SharedPreferences prefs;

    public Conversation(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("umeng_feedback", Context.MODE_PRIVATE);
    }

    public List<Reply> getReplyList() {
        List<Reply> replies = new ArrayList<Reply>();
        try {
            JSONArray array = new JSONArray(prefs.getString("replies", "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                replies.add(new Reply(obj.getString("content"), obj.getString("reply_id"), obj.getString("type"),
                        obj.getLong("created_at")));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return replies;
    }

    public void addUserReply(String content) {
        addReply(content, "user_reply");
    }

    /**
     * A reply of the developers, as the feedback server hands it on (see FeedbackPush).
     */
    public void addDevReply(String content) {
        addReply(content, "dev_reply");
    }

    private void addReply(String content, String type) {
        try {
            JSONArray array = new JSONArray(prefs.getString("replies", "[]"));
            JSONObject obj = new JSONObject();
            obj.put("content", content);
            obj.put("reply_id", UUID.randomUUID().toString());
            obj.put("type", type);
            obj.put("created_at", System.currentTimeMillis());
            array.put(obj);
            prefs.edit().putString("replies", array.toString()).apply();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Sends the user's new replies and takes the developers' new ones; the listener, if any, is
     * told both (the lists may be empty).
     */
    public void sync(SyncListener listener) {
        // The stub syncs at once on the caller's thread and sends nothing, while Umeng's sync
        // exchanges the replies with its feedback server.
        List<Reply> replies = getReplyList();
        List<Reply> fresh = replies.subList(prefs.getInt("synced", 0), replies.size());
        prefs.edit().putInt("synced", replies.size()).apply();
        if (listener != null) {
            List<Reply> sent = new ArrayList<Reply>();
            List<Reply> received = new ArrayList<Reply>();
            for (Reply reply : fresh) {
                if ("dev_reply".equals(reply.type))
                    received.add(reply);
                else
                    sent.add(reply);
            }
            listener.onSendUserReply(sent);
            listener.onReceiveDevReply(received);
        }
    }
}
