/*
 * Renders study-score entries as rows showing a title, a "+score" figure, a formatted time, course
 * and lesson names, a class title and a type icon chosen by category. The adapter holds the
 * caller's list by reference and reuses row views through an injected holder stored in each view's
 * tag.
 */
package com.valvolor.ms.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvolor.ms.R;
import com.valvolor.ms.util.Tool;
import com.valvolor.ms.value.StudyScoreObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class StudyScoreAdapter extends BaseAdapter {

    /**
     * The empty initial list is replaced by the constructor argument, so any edits the caller
     * makes to that list show up here.
     */
    private List<StudyScoreObject> items = new ArrayList<StudyScoreObject>();
    private Context context;

    public StudyScoreAdapter(Context context, List<StudyScoreObject> items) {
        super();
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        StudyScoreViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_study_score, null);
            viewHolder = new StudyScoreViewHolder();
            x.view().inject(viewHolder, convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (StudyScoreViewHolder) convertView.getTag();
        }

        viewHolder.titleText.setText(items.get(position).getTitle());
        viewHolder.scoreText.setText("+" + items.get(position).getScore());
        String dataline = items.get(position).getDataline();
        if (Tool.isStringEnable(dataline)) {
            // dataline is taken as seconds and turned into milliseconds. Because 1000l is a long,
            // the product is computed as a long: 2000000000 becomes 2000000000000 without int
            // overflow. A non-numeric value, or one outside int range, throws
            // NumberFormatException from parseInt.
            long data = Integer.parseInt(dataline.trim()) * 1000l;
            // The formatted time has its dashes replaced by dots to match the dotted style used
            // elsewhere.
            dataline = Tool.dateFormatMin.format(new Date(data)).replace("-", ".");
        }
        viewHolder.timeText.setText(dataline);
        viewHolder.nameText.setText(items.get(position).getCourse_name() + "   " + items.get(position).getLesson_name());

        int category = items.get(position).getCategory();
        // Hidden on every bind and shown again only for category 2, so recycled rows do not keep a
        // previous test row's text.
        viewHolder.testInfoText.setVisibility(View.GONE);
        if (category == 1) {
            // Category 1 picks the over icon when the title contains the marker text, and the live
            // icon otherwise.
            if (items.get(position).getTitle().contains("录播")) {
                viewHolder.typeIcon.setImageResource(R.drawable.my_course_over_pre);
            } else {
                viewHolder.typeIcon.setImageResource(R.drawable.my_course_live_pre);
            }
        } else if (category == 2) {
            viewHolder.testInfoText.setVisibility(View.VISIBLE);
            viewHolder.typeIcon.setImageResource(R.drawable.my_course_test_pre);
            // Test entries add the task title and the rate followed by a percent sign.
            viewHolder.testInfoText.setText(items.get(position).getTaskTitle() + "  正确率:" + items.get(position).getRate() + "%");
        } else if (category == 3) {
            viewHolder.typeIcon.setImageResource(R.drawable.my_course_over_pre);
        }
        viewHolder.classTitleText.setText(items.get(position).getClassTitle());

        return convertView;
    }

    /**
     * Non-static inner class; its private fields are still reachable from getView because both
     * belong to the same outer class.
     */
    class StudyScoreViewHolder {

        @ViewInject(R.id.title_tv)
        private TextView titleText;

        @ViewInject(R.id.score_tv)
        private TextView scoreText;

        @ViewInject(R.id.time_tv)
        private TextView timeText;

        @ViewInject(R.id.name_tv)
        private TextView nameText;

        @ViewInject(R.id.class_title_tv)
        private TextView classTitleText;

        @ViewInject(R.id.study_score_type_iv)
        private ImageView typeIcon;

        @ViewInject(R.id.test_info_tv)
        private TextView testInfoText;

    }

}
