/*
 * Feeds a RecyclerView with a list of classes in one of three layouts, chosen by the mode field: a
 * single empty placeholder row, plain class cards, or class cards under an extra reminder row at
 * the top. getItemCount and getItemViewType both read mode, and getItemCount can also write it, so
 * the row count, each position's view type and the data index used in bindHolder must stay in
 * step. Tapping a card stores the chosen class in MyDB.classInfo and opens MyCourseActivity;
 * tapping the reminder row opens ShoppingActivity.
 */
package com.valvolor.ms.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvolor.ms.R;
import com.valvolor.ms.activity.MyCourseActivity;
import com.valvolor.ms.activity.ShoppingActivity;
import com.valvolor.ms.config.MyDB;
import com.valvolor.ms.config.PageKeys;
import com.valvolor.ms.util.ImageLoader;
import com.valvolor.ms.util.MyTransition;
import com.valvolor.ms.value.ClassObject;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class ClassListAdapter extends RecyclerView.Adapter {

    /**
     * Taken from the parent of the first holder created; the click handlers cast it to Activity,
     * so the list must sit inside an Activity.
     */
    private Context context;
    private ArrayList<ClassObject> classes = new ArrayList<>();
    /**
     * -1 shows the empty row, 0 the plain list and 1 the list with a reminder row at position 0;
     * any other value falls through to the superclass view type.
     */
    public int mode = 0;

    public ClassListAdapter(ArrayList<ClassObject> classes) {
        this.classes = (classes == null ? new ArrayList<>() : classes);
    }

    /**
     * With no data this assigns mode = -1 and returns (-1 & 1) = 1, a single empty row, and mode
     * then stays -1 until resetMode or setMode is called; in mode 1 with 5 classes it returns 6,
     * the extra row being the reminder.
     */
    @Override
    public int getItemCount() {
        /* 如果数据为0，显示提示，否则按模式显示提示或者列表 */
        return (classes == null || classes.size() == 0) ? (mode = -1) & 1 :
                mode == 1 ? classes.size() + 1 : classes.size();
    }

    /**
     * The inflated layout follows the view type: -1 gives the empty view, 1 the reminder, anything
     * else a class card.
     */
    public ViewHolder createHolder(ViewGroup viewGroup, int viewType) {
        if (context == null) {
            context = viewGroup.getContext();
        }
        ViewHolder holder;
        if (viewType == -1) { /* 创建空列表视图，没有数据 */
            View view = LayoutInflater.from(context)
                    .inflate(R.layout.adapter_empty, viewGroup, false);
            holder = new ViewHolder(view, viewType);
        } else if (viewType == 1) { /* 创建普通提示视图 */
            View view = LayoutInflater.from(context)
                    .inflate(R.layout.adapter_recycle_remind, viewGroup, false);
            holder = new ViewHolder(view, viewType);
        } else {  /* 创建课程列表视图 */
            View v = LayoutInflater.from(context)
                    .inflate(R.layout.adapter_experience_class, viewGroup, false);
            holder = new ViewHolder(v, viewType);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        bindHolder((ViewHolder) holder, position);
    }

    public void bindHolder(ViewHolder holder, int position) {
        // Empty and reminder rows carry no data, so they are left unbound; in mode 1, adapter
        // position 3 binds classes.get(2).
        if (mode == 0 || (mode == 1 && position != 0)) { /* 在有数据的基础上显示列表 */
            position = mode == 1 ? position - 1 : position;  // 如果用模式1加一行，应该显示前一项数据
            ImageLoader.getInstance()
                    .disPlayImage(classes.get(position).getImg(), holder.classImage);
            holder.classNameText.setText(classes.get(position).getTitle());
            // The tag holds the data index, not the adapter position, so the click handler can
            // read classes directly.
            holder.cardView.setTag(position);
            // Only the first class gets the top spacer, in either list mode.
            if (position == 0) {
                holder.topMargin.setVisibility(View.VISIBLE);
            } else {
                holder.topMargin.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        switch (mode) {
            case -1: // 空列表视图
                return -1;
            case 0: // 课程列表视图
                return 0;
            case 1: // 课程列表+信息推荐视图
                return position == 0 ? 1 : 0;
        }
        return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createHolder(viewGroup, viewType);
    }

    public void resetMode() {
        this.mode = 0;
        notifyDataSetChanged();
    }

    /**
     * notifyDataSetChanged makes the RecyclerView ask for the count and view types again under the
     * new mode.
     */
    public void setMode(int mode) {
        this.mode = mode;
        notifyDataSetChanged();
    }

    protected final class ViewHolder extends RecyclerView.ViewHolder {

        protected View cardView;
        protected ImageView classImage;
        protected TextView classNameText;
        protected View topMargin;

        /**
         * Type 0 cards get a click handler, type 1 rows a whole-row click handler, and type -1
         * rows none; each handler logs an analytics event through MobclickAgent before starting
         * its Activity and playing MyTransition.ComeIn.
         */
        public ViewHolder(View itemView, int type) {
            super(itemView);
            if (type == 0) {
                classImage = (ImageView) itemView.findViewById(R.id.class_img_iv);
                classNameText = (TextView) itemView.findViewById(R.id.class_name_tv);
                topMargin = itemView.findViewById(R.id.top_margin);
                cardView = itemView.findViewById(R.id.cardview);
                cardView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        int position = (Integer) v.getTag();
                        // The Activity only opens when the element at the tagged index is
                        // non-null.
                        MyDB.classInfo = classes.get(position);
                        if (MyDB.classInfo != null) {
                            MobclickAgent.onEvent(context, PageKeys.freeGuestPage);
                            Intent intent = new Intent(context, MyCourseActivity.class);
                            context.startActivity(intent);
                            MyTransition.ComeIn((Activity) context);
                        }
                    }
                });
            } else if (type == 1) {
                itemView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        MobclickAgent.onEvent(context, PageKeys.buyUserPage);
                        Intent intent = new Intent(context, ShoppingActivity.class);
                        context.startActivity(intent);
                        MyTransition.ComeIn((Activity) context);
                    }
                });
            }
        }
    }
}
