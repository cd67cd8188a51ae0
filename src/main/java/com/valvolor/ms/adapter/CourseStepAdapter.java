/*
 * Lists course groups in a RecyclerView, one row per map key, with an optional footer view as the
 * last item. Each row shows the group name with one of three icons, followed by a button-like text
 * tag for every run of consecutive courses that share a step id. Tapping a tag passes its step id
 * to the registered StepClickListener. View type 0 is a group row and type 1 the footer, and the
 * same 0/1 values are stored as view tags so that StepViewHolder knows whether to inject views.
 */
package com.valvolor.ms.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvolor.ms.R;
import com.valvolor.ms.value.Course;

import java.util.ArrayList;
import java.util.HashMap;

import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class CourseStepAdapter extends RecyclerView.Adapter {
    /**
     * Either 0 or 1; it is added to the group count in getItemCount.
     */
    private int footerCount = 0;
    private View footerView;
    /**
     * Row order is the map's key iteration order, since rows are found by indexing into its key
     * set.
     */
    private HashMap<String, ArrayList<Course>> coursesByGroup;
    private Context context;
    private LayoutInflater inflater;
    private int textColor;

    public CourseStepAdapter(Context context, HashMap<String, ArrayList<Course>> coursesByGroup) {
        this.context = context;
        this.coursesByGroup = coursesByGroup;
        inflater = LayoutInflater.from(context);
        textColor = this.context.getResources().getColor(R.drawable.font_download_course);
    }

    @Override
    public int getItemCount() {
        return coursesByGroup.size() + footerCount;
    }

    /**
     * Type 1 wraps the single footerView, so addFooterView must have run first. Tag 0 on the
     * footer stops injection, and tag 1 on an inflated row allows it.
     */
    public StepViewHolder createStepViewHolder(ViewGroup parent, int viewType) {
        StepViewHolder stepViewHolder;
        if (viewType == 1) {
            footerView.setTag(0);
            stepViewHolder = new StepViewHolder(footerView);
        } else {
            View v = inflater.inflate(R.layout.adapter_download_filter, parent, false);
            v.setTag(1);
            stepViewHolder = new StepViewHolder(v);
        }
        return stepViewHolder;
    }

    public void bindStepViewHolder(StepViewHolder holder, int position) {
        // Footer rows have nothing to bind.
        if (holder.getItemViewType() == 0) {
            // The key array is rebuilt on every bind, so a row costs time proportional to the
            // number of groups.
            String groupName = coursesByGroup.keySet().toArray()[position].toString();
            holder.stepNameText.setText(groupName);
            // The icon cycles with the row: rows 0 and 3 get icon 1, rows 1 and 4 icon 2, and rows
            // 2 and 5 icon 3.
            if (position % 3 == 0) {
                holder.stepNameText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.course_la_1_xxh, 0, 0, 0);
            } else if (position % 3 == 1) {
                holder.stepNameText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.course_la_2_xxh, 0, 0, 0);
            } else {
                holder.stepNameText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.course_la_3_xxh, 0, 0, 0);
            }
            // A recycled row still holds the tags of its previous group, so they are cleared
            // before new ones are added.
            holder.tagLayout.removeAllViews();
            ArrayList<Course> courses = coursesByGroup.get(groupName);
            // Only adjacent equal step ids merge: step ids 5,5,7,5 produce tags 5, 7 and 5.
            // Starting at -1 makes the first course open a tag unless its own step id is -1.
            int lastStepId = -1;
            for (Course course : courses) {
                if (lastStepId != course.getStepId()) {
                    lastStepId = course.getStepId();
                    TextView tv = new TextView(context);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, DensityUtil.dip2px(32));
                    params.leftMargin = DensityUtil.dip2px(7);
                    tv.setLayoutParams(params);
                    tv.setMinWidth(DensityUtil.dip2px(48));
                    tv.setBackgroundResource(R.drawable.downloadmanager_list_item_tv_shape_bg1);
                    tv.setGravity(Gravity.CENTER_VERTICAL);
                    tv.setPadding(DensityUtil.dip2px(12), 0, DensityUtil.dip2px(12), 0);
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                    tv.setText(course.getStepName());
                    tv.setTextColor(textColor);
                    // The tag carries the step id for the click handler, which reads it back as an
                    // Integer.
                    tv.setTag(lastStepId);
                    tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The listener is read at click time, so setting it after binding
                            // still applies to tags that already exist. With no listener set, the
                            // click does nothing.
                            if (listener != null) {
                                listener.OnStepClick((Integer) v.getTag());
                            }
                        }
                    });
                    holder.tagLayout.addView(tv);
                }
            }
        }
    }

    public interface StepClickListener {
        void OnStepClick(int stepId);
    }

    private StepClickListener listener;

    public void setOnStepClickListener(StepClickListener listener) {
        this.listener = listener;
    }

    public boolean hasFooter() {
        return footerCount == 1;
    }

    /**
     * Replaces any earlier footer and refreshes the whole list.
     */
    public void addFooterView(View footerView) {
        this.footerView = footerView;
        footerCount = 1;
        notifyDataSetChanged();
    }

    public void removeFooter() {
        this.footerView = null;
        footerCount = 0;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // With 4 groups and a footer, positions 0 to 3 are type 0 and position 4 is type 1.
        if (footerCount > 0 && position >= coursesByGroup.size()) {
            return 1;
        }
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createStepViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindStepViewHolder((StepViewHolder) holder, position);
    }

    class StepViewHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.class_name_text)
        public TextView stepNameText;
        @ViewInject(R.id.tag_layout)
        public LinearLayout tagLayout;

        public StepViewHolder(View itemView) {
            super(itemView);
            // Only the regular item layout (tag 1) has views to inject; the footer (tag 0) does not
            if ((Integer) itemView.getTag() > 0) {
                x.view().inject(this, itemView);
            }
        }
    }
}
