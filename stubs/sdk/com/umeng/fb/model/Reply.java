// Stand-in for the Umeng feedback SDK: Reply, one message of a feedback conversation ("user_reply" or "dev_reply").
package com.umeng.fb.model;

public class Reply implements Comparable<Reply> {

    public String content;
    public String reply_id;
    public String type;
    public long created_at;

    public Reply(String content, String reply_id, String type, long created_at) {
        this.content = content;
        this.reply_id = reply_id;
        this.type = type;
        this.created_at = created_at;
    }

    /**
     * Oldest first.
     */
    @Override
    public int compareTo(Reply another) {
        return Long.compare(created_at, another.created_at);
    }
}
