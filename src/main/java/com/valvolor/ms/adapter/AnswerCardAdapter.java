/*
 * Shows one numbered cell per AnswerCardObject and marks a cell as answered when
 * Tool.isStringEnable accepts its aid. Each cell's view holder is filled by xUtils injection and
 * stored in the view's tag, so recycled views skip inflation. The list is held by reference and
 * read on every call.
 */
package com.valvolor.ms.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valvolor.ms.R;
import com.valvolor.ms.util.Tool;
import com.valvolor.ms.value.AnswerCardObject;

import java.util.ArrayList;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class AnswerCardAdapter extends BaseAdapter {
    public String tag = "DoAskAnswerCardAdapter";

    public ArrayList<AnswerCardObject> answerCards;
    public LayoutInflater inflater;

    private int textColor;

    @SuppressLint("UseSparseArrays")
    public AnswerCardAdapter(Context context, ArrayList<AnswerCardObject> answerCards) {
        this.answerCards = answerCards;
        inflater = LayoutInflater.from(context);
        // Resolved once here and used as the text colour of every unanswered cell.
        textColor = context.getResources().getColor(R.color.main_list_time_text_theme3);
    }

    @Override
    public int getCount() {
        return answerCards.size();
    }

    @Override
    public Object getItem(int position) {
        return answerCards.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AnswerCardViewHolder viewHolder = null;
        // Only a new view is inflated and injected; a recycled view brings back the holder stored
        // in its tag.
        if (convertView == null) {
            viewHolder = new AnswerCardViewHolder();
            convertView = inflater.inflate(R.layout.adapter_doask_answer_card, null);
            x.view().inject(viewHolder, convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (AnswerCardViewHolder) convertView.getTag();
        }
        // Both branches set the background and the text colour, because a recycled cell still has
        // the style of the item it showed before.
        if (Tool.isStringEnable(answerCards.get(position).getAid())) {
            viewHolder.numberText.setTextColor(Color.WHITE);
            viewHolder.numberText.setBackgroundResource(R.drawable.shape_answer_item_pre);
        } else {
            viewHolder.numberText.setBackgroundResource(R.drawable.shape_answer_item);
            viewHolder.numberText.setTextColor(textColor);
        }
        // Labels are 1-based: position 0 shows "1", position 9 shows "10".
        viewHolder.numberText.setText((position + 1) + "");
        return convertView;
    }
    static class AnswerCardViewHolder {
        @ViewInject(R.id.textView)
        TextView numberText;
    }
}
