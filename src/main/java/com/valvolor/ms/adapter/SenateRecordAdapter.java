/*
 * Shows leave records grouped in an expandable list, where each group header summarises its first
 * record and each child row shows one record's note, time range, status and a cancel button. A
 * status of "3" marks a cancelled leave. Any other record whose end day is before today is
 * labelled as ended and loses its button. The button leads through showCancelDialog to
 * cancelLeave, which posts the record id and, on success, updates that record in place. The groups
 * list is the caller's own reference, so these edits are visible to the caller as well.
 */
package com.valvolor.ms.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvolor.ms.R;
import com.valvolor.ms.config.ApiUrls;
import com.valvolor.ms.config.MyDB;
import com.valvolor.ms.dialog.MsgDialog;
import com.valvolor.ms.http.HttpHelper;
import com.valvolor.ms.http.Result;
import com.valvolor.ms.http.ResponseCallback;
import com.valvolor.ms.util.ILog;
import com.valvolor.ms.util.InternetTool;
import com.valvolor.ms.util.Tool;
import com.valvolor.ms.value.SenateAskTimeRecordObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xutils.http.RequestParams;

/**
 * Expandable list of leave records. Each group is a list of records; the group header uses
 * element 0, so every group must be non-empty or get(0) throws.
 */
public class SenateRecordAdapter extends BaseExpandableListAdapter {

    public String tag = SenateRecordAdapter.class.getSimpleName();
    /**
     * The pattern covers days only. Formatting today and parsing it back truncates the current
     * time to midnight, so a leave ending today is not "before" today and still counts as running
     * until the next day.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd");
    public LayoutInflater inflater;
    public Context context;
    /**
     * Not copied, so the adapter and its creator share the same lists and records.
     */
    public List<ArrayList<SenateAskTimeRecordObject>> groups;


    public SenateRecordAdapter(Context context, List<ArrayList<SenateAskTimeRecordObject>> groups) {
        this.groups = groups;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Only a status that trims to "3" gets the cancelled label; every other value, including null
     * or empty, gets the approved label.
     */
    private String getStatusText(String status) {
        return Tool.isStringEnable(status) && status.trim().equals("3") ? "已销假" : "已通过";
    }

    /**
     * position is a group index and child a record index in it. The left button gets no listener,
     * so it only closes the dialog.
     */
    public void showCancelDialog(final int position, final int child) {
        MsgDialog dialog = new MsgDialog(context);
        dialog.setMessage("是否要销假");
        dialog.setRightButton("是", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelLeave(position, child);
            }
        });

        dialog.setLeftButton("否", null);
        dialog.show();
    }

    /**
     * Sends the id of the tapped record. On success the local copy is set to "3" and the list
     * redrawn, so the row hides its button and shows the cancelled label without a reload.
     */
    public void cancelLeave(final int position, final int child) {
        RequestParams requestParams = new RequestParams(ApiUrls.updLeaveUrl);
        requestParams.addBodyParameter("uid", MyDB.userId);
        // The record is looked up again at send time, so the indexes must still point at the same
        // record when the user confirms.
        requestParams.addBodyParameter("id", groups.get(position).get(child).getId());
        requestParams.addBodyParameter("updType", "end_leave");
        HttpHelper.postForString(context, requestParams, true, new ResponseCallback.StringCallback() {
            @Override
            public void onSuccess(String result) {
                if (InternetTool.getInstance().isSuccess(result)) {
                    groups.get(position).get(child).setStatus("3");
                    notifyDataSetChanged();
                } else {
                    // A server-side failure shows the returned message, while a network error is
                    // silent and leaves the record unchanged.
                    ILog.makeText(InternetTool.getInstance().getMsg(result));
                }
            }

            @Override
            public void onError(Result<String> error) {

            }

            @Override
            public void onFinished() {

            }
        });
    }


    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).get(childPosition);
    }


    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are plain indexes inside the group, matching hasStableIds returning false.
        return childPosition;
    }


    @Override
    public View getChildView(final int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call and convertView is ignored, so no visibility or
        // label state carries over between rows.
        convertView = inflater.inflate(R.layout.adapter_senate_record_child, null);

        TextView title = (TextView) convertView.findViewById(R.id.mexpandable_list_tv);
        title.setText(groups.get(groupPosition).get(childPosition).getRem());

        TextView timeText = (TextView) convertView.findViewById(R.id.mexpandable_list_name);
        TextView statusText = (TextView) convertView.findViewById(R.id.mexpandable_list_name2);
        Button button = (Button) convertView.findViewById(R.id.button);


        String start_time = groups.get(groupPosition).get(childPosition).getStartTime();
        String end_time = groups.get(groupPosition).get(childPosition).getEndTime();
        if (Tool.isStringEnable(start_time)) {
            // Slashes become dots so the string fits the yyyy.MM.dd pattern before parsing; null
            // or empty values are passed through unchanged.
            start_time = start_time.replace("/", ".");
        }
        if (Tool.isStringEnable(end_time)) {
            end_time = end_time.replace("/", ".");
        }
        timeText.setText("请假时间：" + start_time + "-" + end_time);

        String status = groups.get(groupPosition).get(childPosition).getStatus();
        statusText.setText(getStatusText(status));
        if (Tool.isStringEnable(status) && status.trim().equals("3")) {
            button.setVisibility(View.GONE);
        } else {
            // If end_time is missing or cannot be parsed, isOver stays false and the button is
            // shown.
            boolean isOver = false;
            try {
                // DateFormat.parse(String) reads only as much as the pattern needs and ignores
                // trailing text, so an end time with a clock part after the date still parses to
                // its day.
                isOver = end_time != null && dateFormat.parse(end_time).before(dateFormat.parse(dateFormat.format(new Date())));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if (isOver) {
                button.setVisibility(View.GONE);
                statusText.setText("已结束");
            } else {
                button.setVisibility(View.VISIBLE);
            }
        }
        // The tag is the group index; the child index picks the record in the group.
        button.setTag(groupPosition);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the group index comes from the tag; the child index is the value captured
                // when the row was bound.
                int position = (int) v.getTag();
                showCancelDialog(position, childPosition);
            }
        });
        return convertView;
    }


    @Override
    public int getChildrenCount(int groupPosition) {
        return groups.get(groupPosition).size();
    }


    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }


    @Override
    public int getGroupCount() {
        return groups.size();
    }


    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }


    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        // The header is also inflated fresh on every call rather than reused.
        RelativeLayout rLayout = (RelativeLayout) LayoutInflater.from(context).
                inflate(R.layout.adapter_senate_record, null);
        ImageView arrowView = (ImageView) rLayout.findViewById(R.id.expandable_list_image_up);
        TextView timeText = (TextView) rLayout.findViewById(R.id.ctv);
        TextView statusText = (TextView) rLayout.findViewById(R.id.tvStatue);
        ImageView icon = (ImageView) rLayout.findViewById(R.id.expandable_list_layout0);

        // Only the first record of the group feeds the header's time and status.
        String start_time = groups.get(groupPosition).get(0).getStartTime();
        String end_time = groups.get(groupPosition).get(0).getEndTime();

        if (Tool.isStringEnable(start_time)) {
            start_time = start_time.replace("/", ".");
        }
        if (Tool.isStringEnable(end_time)) {
            end_time = end_time.replace("/", ".");
        }
        timeText.setText(start_time);
        String status = groups.get(groupPosition).get(0).getStatus();
        statusText.setText(getStatusText(status));

        // Repeats the ended check from the child rows, but here it only changes the label, since
        // the header has no button.
        if (!Tool.isStringEnable(status) || !status.trim().equals("3")) {
            boolean isOver = false;
            try {
                isOver = end_time != null && dateFormat.parse(end_time).before(dateFormat.parse(dateFormat.format(new Date())));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if (isOver) {
                statusText.setText("已结束");
            }
        }
        // Label icons cycle through three images by group index: groups 0, 3 and 6 get the first,
        // group 4 the second and group 5 the third.
        switch (groupPosition % 3) {
            case 0:
                icon.setImageResource(R.drawable.list_label_1_xxh);
                break;
            case 1:
                icon.setImageResource(R.drawable.list_label_2_xxh);
                break;
            case 2:
                icon.setImageResource(R.drawable.list_label_3_xxh);
                break;
        }
        if (isExpanded) {
            arrowView.setBackgroundResource(R.drawable.course_live_up);
        } else {
            arrowView.setBackgroundResource(R.drawable.course_live_down);
        }
        return rLayout;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Rows are not selectable; the cancel button is the only interaction inside a child.
        return false;
    }

}
