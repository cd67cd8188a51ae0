/*
 * Feeds a RecyclerView with appointment records in one of three layouts, chosen by headerState: 0
 * lists every record, 1 puts a reminder header at position 0 before the records, and -1 shows a
 * single empty-message row. getItemCount switches headerState to -1 whenever the list is empty,
 * and getItemViewType and bindRecord both read the current headerState. Once it is -1, only
 * resetState brings back record rows after items are added. A non-null list passed in is kept as
 * the caller's own instance, so changes to it show after a notify call.
 */
package com.valvolor.ms.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valvolor.ms.R;
import com.valvolor.ms.util.Tool;
import com.valvolor.ms.value.AppointmentRecordObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AppointmentRecordAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<AppointmentRecordObject> records = new ArrayList<>();

    /**
     * This field is public so callers can set 1 to show the header row; getItemCount sets -1 for
     * an empty list. Any value other than -1, 0 and 1 gets the superclass view type but has
     * nothing bound.
     */
    public int headerState = 0;
    /**
     * When true, every row shows a fixed lifetime-card label in place of the record's num value.
     */
    private boolean lifetimeCard = false;

    public AppointmentRecordAdapter(List<AppointmentRecordObject> records) {
        this.records = records == null ? new ArrayList<AppointmentRecordObject>() : records;
    }

    @Override
    public int getItemCount() {
        // An empty or null list still reports one row, the empty-message row, and sets headerState
        // to -1 as a side effect.
        if (records == null || records.size() == 0) {
            headerState = -1;
            return 1;
        }
        return headerState == 1 ? records.size() + 1 : records.size();
    }

    @Override
    public RecordViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent's context is kept from the first creation because bindRecord needs it for
        // colour lookups.
        if (context == null) context = parent.getContext();
        RecordViewHolder holder = null;
        // View types match getItemViewType: -1 is the empty message, 1 the header, and anything
        // else a record row.
        if (viewType == -1) {
            View emptyView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_appoint_record_empty, parent, false);
            holder = new RecordViewHolder(emptyView, viewType);
        } else if (viewType == 1) {
            View headerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_recycle_remind, parent, false);
            holder = new RecordViewHolder(headerView, viewType);
        } else {
            View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_appointment_record, parent, false);
            holder = new RecordViewHolder(rootView, viewType);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RecordViewHolder viewHolder = (RecordViewHolder) holder;
        bindRecord(viewHolder, position);
    }

    public void bindRecord(RecordViewHolder holder, int position) {
        // Record rows are bound when headerState is 0, or when it is 1 and the position is past
        // the header; with a header, adapter position 3 maps to record 2. The header row itself
        // gets no data.
        if (headerState == 0 || (headerState == 1 && position != 0)) {
            if (headerState == 1) {
                position--;
            }
            //填充内容
            holder.contentText.setText(records.get(position).getContent());
            //填充时间
            String dateText = records.get(position).getInsertdate();
            if (Tool.isStringEnable(dateText)) {
                // insertdate holds whole seconds as text, and multiplying by 1000L in long
                // arithmetic gives milliseconds without int overflow. Non-numeric text makes
                // parseInt throw NumberFormatException. In the formatted date, the year character
                // becomes a line break, the month character becomes a slash and the day character
                // is removed.
                long date = Integer.parseInt(dateText.trim()) * 1000L;
                dateText = Tool.dateFormatDayDecodeToCh.format(new Date(date)).replace("年", "\n")
                        .replace("月", "/").replace("日", "");
            }
            holder.dateText.setText(dateText);
            holder.titleText.setText(records.get(position).getTitle());
            // For lifetime cards, the colour depends on whether the title contains 成功. Otherwise,
            // a num containing a minus sign gets the theme1 colour.
            if (lifetimeCard) {
                holder.numText.setText("终身卡");
                if (records.get(position).getTitle().contains("成功")) {
                    holder.numText.setTextColor(context.getResources().getColor(R.color.theme1));
                } else {
                    holder.numText.setTextColor(context.getResources().getColor(R.color.main_list_time_text_theme1));
                }
            } else {
                String numText = records.get(position).getNum();
                holder.numText.setText(numText);
                if (numText.contains("-")) {
                    holder.numText.setTextColor(context.getResources().getColor(R.color.theme1));
                } else {
                    holder.numText.setTextColor(context.getResources().getColor(R.color.main_list_time_text_theme1));
                }
            }
            // These checks use the record index after the header shift. The first record shows the
            // top line and hides divider1, and the last record, at index size - 1, hides divider2
            // and the bottom line.
            if (position == 0) {
                holder.topLine.setVisibility(View.VISIBLE);
                holder.divider1.setVisibility(View.GONE);
            } else {
                holder.topLine.setVisibility(View.GONE);
                holder.divider1.setVisibility(View.VISIBLE);
            }
            if (position == records.size() - 1) {
                holder.divider2.setVisibility(View.GONE);
                holder.bottomLine.setVisibility(View.GONE);
            } else {
                holder.divider2.setVisibility(View.VISIBLE);
                holder.bottomLine.setVisibility(View.VISIBLE);
            }
        } else if (headerState == -1) {
            holder.remindText.setText(R.string.appointment_record_none);
        }
    }

    public void setLifetimeCard(boolean lifetimeCard) {
        this.lifetimeCard = lifetimeCard;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        switch (headerState) {
            case 0:
                return 0;
            case 1:
                return position == 0 ? 1 : 0;
            case -1:
                return -1;
            default:
                return super.getItemViewType(position);
        }
    }

    /**
     * Call this after records arrive in a list that was empty, because getItemCount left
     * headerState at -1.
     */
    public void resetState() {
        this.headerState = 0;
        notifyDataSetChanged();
    }

    /**
     * Only the views for its own type are looked up: record rows fill the eight record fields, the
     * empty row fills only remindText and the header fills none. The remaining fields stay null.
     */
    protected final class RecordViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        protected View topLine;
        protected TextView contentText;
        protected TextView dateText;
        protected TextView titleText;
        protected TextView numText;
        protected View divider1;
        protected View divider2;
        protected View bottomLine;

        private TextView remindText;

        public RecordViewHolder(View root, int type) {
            super(root);
            if (type == 0) {
                topLine = root.findViewById(R.id.record_item_top_line);
                contentText = (TextView) root.findViewById(R.id.record_content_tv);
                dateText = (TextView) root.findViewById(R.id.record_item_data_tv);
                titleText = (TextView) root.findViewById(R.id.record_item_title_tv);
                numText = (TextView) root.findViewById(R.id.record_item_num_tv);
                divider1 = root.findViewById(R.id.record_item_v1);
                divider2 = root.findViewById(R.id.record_item_v2);
                bottomLine = root.findViewById(R.id.record_item_bottom_line);
            } else if (type == -1) {
                remindText = (TextView) root.findViewById(R.id.remind_tv);
            }
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            }
        }
    }
}
