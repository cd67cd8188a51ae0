/*
 * Lists entries by name in a ListView, hiding both count fields that the row layout provides. Rows
 * are recycled through a ViewHolder kept in the view's tag, with fields xUtils injects from the
 * layout. Dividers appear only between rows: the top divider is hidden on the first row, and the
 * bottom divider and line on the last.
 */
package com.valvolor.ms.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valvolor.ms.R;
import com.valvolor.ms.value.ErrorAnswersListObject;

import java.util.ArrayList;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ErrorAnswersListAdapter extends BaseAdapter {
    private ArrayList<ErrorAnswersListObject> answers;
    private LayoutInflater inflater;

    public ErrorAnswersListAdapter(Context context, ArrayList<ErrorAnswersListObject> answers) {
        super();
        this.answers = answers;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return answers.size();
    }

    @Override
    public Object getItem(int position) {
        return answers.get(position);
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
        // holder comes from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_error_answers_list, null);
            holder = new ViewHolder();
            x.view().inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.nameText.setText(answers.get(position).getName());
        // Hidden on every bind, because this list shows names only.
        holder.wrongCountText.setVisibility(View.INVISIBLE);
        holder.countText.setVisibility(View.INVISIBLE);

        // With a single entry, position 0 is also the last, so the top divider and both bottom
        // pieces are all hidden.
        if (position == 0) {
            holder.topDivider.setVisibility(View.INVISIBLE);
        } else {
            holder.topDivider.setVisibility(View.VISIBLE);
        }
        // Both branches set every piece, because a recycled view may keep visibility from the row
        // it showed before.
        if (position == answers.size() - 1) {
            holder.bottomDivider.setVisibility(View.INVISIBLE);
            holder.bottomLine.setVisibility(View.INVISIBLE);
        } else {
            holder.bottomLine.setVisibility(View.VISIBLE);
            holder.bottomDivider.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    static class ViewHolder {

        @ViewInject(R.id.errorAnswerItemTvName) public TextView nameText;
        @ViewInject(R.id.errorAnswerItemView1) public View topDivider;
        @ViewInject(R.id.errorAnswerItemView2) public View bottomDivider;
        @ViewInject(R.id.errorAnswerItemTvWCount) public TextView wrongCountText;
        @ViewInject(R.id.errorAnswerItemTvCount) public TextView countText;
        @ViewInject(R.id.adapter_error_answers_bottom_line) public View bottomLine;
    }
}
