/*
 * Backs a ListView of feedback replies. Each row inflates one layout holding a user text and a
 * developer text, and getView shows only the one that matches the reply's type: dev_reply or
 * anything else. A holder stored as the view's tag saves the view lookups when rows are recycled.
 */
package com.valvolor.ms.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valvolor.ms.R;
import com.umeng.fb.model.Reply;

import java.util.List;

public class ConversationAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;
    List<Reply> replies;

    public ConversationAdapter(Context context, List<Reply> replies) {
        super();
        this.context = context;
        this.replies = replies;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, but getView still reads the list for any position it is
        // given.
        return replies == null ? 0 : replies.size();
    }

    @Override
    public Object getItem(int position) {
        return replies == null ? null : replies.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id comes from a freshly built row, because getView gets no recycled view here, so
        // each call inflates and binds a whole layout.
        return getView(position, null, null).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ConversationHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_conversation_list, null);
            holder = new ConversationHolder();
            holder.userText = (TextView) convertView.findViewById(R.id.feed_back_content_user);
            holder.devReplyText = (TextView) convertView.findViewById(R.id.feed_back_content_dev);
            convertView.setTag(holder);
        } else {
            holder = (ConversationHolder) convertView.getTag();
        }

        // The reply's type must be non-null because equals is called on it. Both views get their
        // visibility set every time, since a recycled row may have shown the other kind of reply.
        if (replies.get(position).type.equals("dev_reply")) {
            holder.devReplyText.setVisibility(View.VISIBLE);
            holder.userText.setVisibility(View.GONE);
            holder.devReplyText.setText(replies.get(position).content);
        } else {
            holder.userText.setVisibility(View.VISIBLE);
            holder.devReplyText.setVisibility(View.GONE);
            holder.userText.setText(replies.get(position).content);
        }

        return convertView;
    }

    class ConversationHolder {
        TextView userText, devReplyText;
    }

}
