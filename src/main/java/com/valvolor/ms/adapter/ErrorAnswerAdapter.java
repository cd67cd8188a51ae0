/*
 * Fills a ListView with one row per lesson, showing its name, its wrong-answer count and its
 * question count placed into a string resource format. Rows are recycled through a ViewHolder kept
 * in the view's tag, with fields xUtils injects from the layout, and the divider under the last
 * row is hidden.
 */
package com.valvolor.ms.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valvolor.ms.R;
import com.valvolor.ms.value.ErrorAnswerObject;

import java.util.ArrayList;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ErrorAnswerAdapter extends BaseAdapter {
    private ArrayList<ErrorAnswerObject> errorAnswers;
    private LayoutInflater inflater;
    /**
     * Read once from R.string.error_answers_count; getView fills it with each item's getQ_num
     * value.
     */
    private String countFormat;

    public ErrorAnswerAdapter(Context context, ArrayList<ErrorAnswerObject> errorAnswers) {
        super();
        this.errorAnswers = errorAnswers;
        this.inflater = LayoutInflater.from(context);
        this.countFormat = context.getResources().getString(R.string.error_answers_count);
    }

    @Override
    public int getCount() {
        return errorAnswers.size();
    }

    @Override
    public Object getItem(int position) {
        return errorAnswers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row has id 0, so rows can only be told apart by position.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated and injected only when there is no view to recycle; otherwise the
        // holder comes from the tag set here on an earlier call.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_error_answers, null);
            holder = new ViewHolder();
            x.view().inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.nameText.setText(errorAnswers.get(position).getLesson_name());
        // Appending "" turns the count into text before it reaches setText.
        holder.wrongCountText.setText(errorAnswers.get(position).getW_num() + "");
        holder.countText.setText(String.format(countFormat, errorAnswers.get(position).getQ_num()));
        // Visibility is set in both branches because a recycled view may last have been used as
        // the final row.
        if (position == errorAnswers.size() - 1) {
            holder.bottomLine.setVisibility(View.INVISIBLE);
        } else {
            holder.bottomLine.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    static class ViewHolder {

        @ViewInject(R.id.errorAnswerItemTvName) public TextView nameText;
        @ViewInject(R.id.errorAnswerItemTvWCount) public TextView wrongCountText;
        @ViewInject(R.id.errorAnswerItemTvCount) public TextView countText;
        @ViewInject(R.id.adapter_error_answers_bottom_line) public View bottomLine;
    }
}
