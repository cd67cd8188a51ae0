/*
 * Shows the answer card after grading, colouring each numbered cell by its object's q_status.
 * Status 1 gets the review colours, status 2 the error colours, and any other status the plain
 * cell. It reuses the same cell layout and view-holder recycling as the answering card. Drawing a
 * cell also writes the cell's 1-based number back into its object, so only objects that have been
 * drawn carry an index.
 */
package com.valvolor.ms.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valvolor.ms.R;
import com.valvolor.ms.value.AnswerCardObject;

import java.util.ArrayList;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class AnswerCardResultAdapter extends BaseAdapter {
    private ArrayList<AnswerCardObject> answerCards;
    private LayoutInflater inflater;

    private int reviewLineColor;
    private int errorColor;

    /**
     * Both colours are resolved once from resources and reused for every cell.
     */
    public AnswerCardResultAdapter(Context context, ArrayList<AnswerCardObject> answerCards) {
        this.answerCards = answerCards;
        inflater = LayoutInflater.from(context);
        reviewLineColor = context.getResources().getColor(R.color.doask_review_line);
        errorColor = context.getResources().getColor(R.color.doask_result_find_error);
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
        AnswerCardResultViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_doask_answer_card, null);
            viewHolder = new AnswerCardResultViewHolder();
            x.view().inject(viewHolder, convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (AnswerCardResultViewHolder) convertView.getTag();
        }
        // Status is read from the object on each bind, so changing q_status and refreshing the
        // adapter restyles the cell.
        int status = answerCards.get(position).getQ_status();
        // Status 1 and 2 mark the cell right or wrong; any other status gets the layout's plain
        // style, also on a recycled view.
        if (status == 1) {
            viewHolder.numberText.setTextColor(reviewLineColor);
            viewHolder.numberText.setBackgroundResource(R.drawable.shape_answer_item_result);
        } else if (status == 2) {
            viewHolder.numberText.setBackgroundResource(R.drawable.shape_answer_item_result_error);
            viewHolder.numberText.setTextColor(errorColor);
        } else {
            viewHolder.numberText.setBackgroundResource(R.drawable.shape_answer_item);
            // Opaque ARGB colour for the plain cell; the alpha byte FF is needed, otherwise the
            // text would be transparent.
            viewHolder.numberText.setTextColor(0xFF333333);
        }
        viewHolder.numberText.setText((position + 1) + "");
        // Side effect of drawing: the object at position 4 gets index 5, the same number as its
        // label. Objects in rows never displayed keep whatever index they had.
        answerCards.get(position).setIndex(position + 1);
        return convertView;
    }

    static class AnswerCardResultViewHolder {
        @ViewInject(R.id.textView)
        private TextView numberText;
    }
}
