/*
 * Shows a list of class cards in a RecyclerView, optionally preceded by one header row, and shows
 * a single placeholder row when there are no classes. The mode field drives everything:
 * getItemCount adds a header row in modes 1 and 2, getItemViewType picks the layout for each
 * position, createClassViewHolder inflates it, and bindClassItem shifts positions back by one to
 * index the class list. Tapping a card stores the chosen class in the shared MyDB.classInfo before
 * opening MyCourseActivity. Closing the keyword banner clears MyDB.showCardTitle and returns to
 * mode 0.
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
import com.valvolor.ms.config.MyDB;
import com.valvolor.ms.config.PageKeys;
import com.valvolor.ms.util.ILog;
import com.valvolor.ms.util.ImageLoader;
import com.valvolor.ms.util.MyTransition;
import com.valvolor.ms.util.Tool;
import com.valvolor.ms.value.ClassObject;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;

public class ClassListAdapter2 extends RecyclerView.Adapter {
	private ArrayList<ClassObject> classes = new ArrayList<ClassObject>();

	/**
	 * Selects the row layouts: -1 shows the empty layout, 0 shows plain class rows, 1 puts the
	 * remind layout at row 0, and 2 puts the keyword header at row 0. getItemCount forces -1 when
	 * the list is empty, and refreshMode resets it to 0 or 2.
	 */
	private int mode = 0;

	/**
	 * Holds the text for the mode 2 header; a usable value makes refreshMode switch to mode 2.
	 */
	private String keyword = null;

	/**
	 * Filled lazily from the parent in createClassViewHolder and used by binding and clicks; it
	 * must be an Activity, because the card click casts it for MyTransition.
	 */
	private Context context;

	public ClassListAdapter2(ArrayList<ClassObject> classes) {
		// A null list becomes an empty one. A non-null list is kept by reference, so changes the
		// caller makes show up on the next notify.
		this.classes = classes == null ? new ArrayList<ClassObject>() : classes;
	}
	
	@Override
	public int getItemCount() {
		// Starts at 1 so that an empty list still yields one placeholder row.
		int count = 1;
		if (classes == null || classes.size() == 0) {
			// Counting switches the adapter to the empty layout as a side effect, and
			// getItemViewType then returns -1 for that row; the mode stays -1 until setMode or
			// refreshMode changes it.
			mode = -1;
		} else {
			if (mode == 1) {
				// Adds one row for the header at position 0, so 3 classes give 4 rows.
				count = classes.size() + 1;
			} else if (mode == 2) {
				count = classes.size() + 1;
			} else {
				count = classes.size();
			}
		}
		return  count;
	}

	/**
	 * Holds either a class card (viewType 0) or the keyword header (viewType 2). For viewTypes -1
	 * and 1 no child views are looked up, so their fields stay null, and bindClassItem never
	 * touches them in those modes.
	 */
	protected final class ClassViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
		protected ImageView classImage;
		protected TextView classNameText;
		protected ImageView statusImage;

		private View overView, liveView;
		private TextView beginDateText;
		private TextView beginTimeText;
		private TextView lessonNameText;
		private View touchView;
		private TextView overRemindText;
		public View topMargin;

		private TextView titleText;
		public ClassViewHolder(View itemView,int viewType) {
			super(itemView);
			if (viewType == 0) {
				classImage = (ImageView) itemView.findViewById(R.id.class_img_iv);
				classNameText = (TextView) itemView.findViewById(R.id.class_name_tv);
				statusImage = (ImageView) itemView.findViewById(R.id.class_statue_img_iv);
				// live
				overView = itemView.findViewById(R.id.class_over_v);
				liveView = itemView.findViewById(R.id.class_live_v);
				beginDateText = (TextView) itemView.findViewById(R.id.class_of_lession_begin_date_tv);
				beginTimeText = (TextView) itemView.findViewById(R.id.class_of_lession_begin_time_tv);
				lessonNameText = (TextView) itemView.findViewById(R.id.class_of_lession_name_tv);
				overRemindText = (TextView) itemView.findViewById(R.id.class_over_remind_txt_tv);
				topMargin = itemView.findViewById(R.id.top_margin);
				touchView = itemView.findViewById(R.id.touch_view);
				// Clicks go to the touch view, whose tag carries the already shifted class index
				// set in bindClassItem.
				touchView.setOnClickListener(this);
			}else if (viewType == 2) {
				titleText = (TextView) itemView.findViewById(R.id.title_tv);
				itemView.findViewById(R.id.class_banner_close).setOnClickListener(this);
			}

		}



		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.touch_view:
				int position = (Integer) view.getTag();
				// A stored suspend flag of 1 blocks opening the class and shows a toast instead.
				int isSuspend=MyDB.getUserPrefs(context).getInt(MyDB.suspendKey, 0);
				if(1==isSuspend){
					ILog.makeTextShort("休学状态中，无法查看班级详情");
					break;
				}
				// The chosen class reaches MyCourseActivity through the static MyDB.classInfo
				// rather than the Intent, so it must be set before startActivity.
				MyDB.classInfo = classes.get(position);
				if(MyDB.classInfo == null) break;
				MobclickAgent.onEvent(context, PageKeys.classPage);
				Intent classIntent = new Intent(context, MyCourseActivity.class);
				context.startActivity(classIntent);
				MyTransition.ComeIn((Activity) context);
				break;
			case R.id.class_banner_close:
				MobclickAgent.onEvent(context, PageKeys.majorHintClosePage);
				// Clearing the keyword through setKeyword runs refreshMode, which drops to mode 0;
				// setMode(0) then stores the same mode and notifies again.
				MyDB.showCardTitle = false;
				setKeyword(null);
				setMode(0);
				break;
			default:
				break;
			}
		}
	}

	public void bindClassItem(ClassViewHolder holder,final int position){
		// Every row is a class row in mode 0, and every row after position 0 is one in modes 1 and
		// 2. Nothing is bound in mode -1 or at the mode 1 header.
		if (mode == 0 || (mode == 1 && position != 0) || (mode == 2 && position != 0)) {
			int newPosition = position;
			if (mode == 1 || mode == 2) {
				// Skips the header row, so in mode 2 position 3 binds classes.get(2).
				newPosition = position - 1;
			}
			// Only the first class card shows the top spacer; the GONE branch matters because
			// holders are recycled.
			if(newPosition == 0){
				holder.topMargin.setVisibility(View.VISIBLE);
			}else{
				holder.topMargin.setVisibility(View.GONE);
			}
			ImageLoader.getInstance().disPlayImage(classes.get(newPosition).getImg(), holder.classImage);
			holder.touchView.setTag(newPosition);
            holder.classNameText.setText(classes.get(newPosition).getTitle());
			String classType = classes.get(newPosition).getCoursesModel();
			// 状态为正在上课
			if (Tool.isStringEnable(classType) && classType.equals("L")) {
				holder.statusImage.setImageResource(R.drawable.main_class_live);
				// 有正在上课的课程
				if (classes.get(newPosition).getNext_lesson() != null && Tool.isStringEnable(classes.get(newPosition).getNext_lesson().getLesson_name())) {

					// The live panel appears only when a next lesson exists with a usable name;
					// otherwise the over panel shows the reminder string.
					holder.lessonNameText.setText(classes.get(newPosition).getNext_lesson().getLesson_name());
					holder.beginTimeText.setText("" + classes.get(newPosition).getNext_lesson().getTime_area());
                    String beginDate = classes.get(newPosition).getNext_lesson().getStart_date();
                    if(Tool.isStringEnable(beginDate)){
                        // start_date holds seconds since the epoch and must parse as an int.
                        // Multiplying by 1000L converts it to milliseconds in long arithmetic, so
                        // "60" becomes 60000 ms.
                        beginDate = Tool.dateFormatDayDecodeToCh.format(new Date(Integer.parseInt(beginDate.trim()) * 1000l));
                    }
					holder.beginDateText.setText("" + beginDate);
					holder.overView.setVisibility(View.GONE);
					holder.liveView.setVisibility(View.VISIBLE);
					// 无正在上课的课程
				} else {
					holder.overView.setVisibility(View.VISIBLE);
					// INVISIBLE rather than GONE keeps the live panel's space in the layout while
					// the over panel is shown.
					holder.liveView.setVisibility(View.INVISIBLE);
					holder.overRemindText.setTextColor(Tool.getColor(context, R.color.personer_fragment_text));
					holder.overRemindText.setText(context.getResources().getString(R.string.adapter_home_class_renwoxue));
				}
				// 状态为已完结
			} else {
				holder.overView.setVisibility(View.VISIBLE);
				holder.liveView.setVisibility(View.INVISIBLE);
				holder.statusImage.setImageResource(R.drawable.main_class_recorded);
				holder.overRemindText.setTextColor(Tool.getColor(context, R.color.main_activity_bottom_text));
				holder.overRemindText.setText("课程已完结\n无直播信息");
			}
		} else if(mode == 2 && Tool.isStringEnable(keyword)){
			holder.titleText.setText(keyword);
		}
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
		refreshMode();
	}

	@Override
	public int getItemViewType(int position) {
		// In modes 1 and 2 only position 0 differs. In other modes every row uses the mode itself,
		// so mode -1 gives the empty layout for its single row.
		int viewType = 0;
		if (mode == 1) {
			if (position == 0) {
				viewType = 1;
			}
		}else if (mode == 2) {
			if (position == 0) {
				viewType = 2;
			}
		} else {
			viewType = mode;
		}
		return viewType;
	}

	public ClassViewHolder createClassViewHolder(ViewGroup parent, int viewType) {
		ClassViewHolder holder;
		View view;
		if (context == null) context = parent.getContext();
		// Types -1 and 1 get layouts that bindClassItem never fills.
		if (viewType == -1) {
			view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_empty, parent, false);
			holder = new ClassViewHolder(view,viewType);
		} else if (viewType == 1) {
			view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_recycle_remind, parent, false);
			holder = new ClassViewHolder(view,viewType);
		}else if (viewType == 2) {
			view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_main_class_header, parent, false);
			holder = new ClassViewHolder(view,viewType);
		} else {
			view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_main_classes, parent, false);
			holder = new ClassViewHolder(view,viewType);
		}
		return holder;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createClassViewHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindClassItem((ClassViewHolder) holder, position);
	}

	public void refreshMode() {
		// Recomputes mode from the keyword alone, so modes 1 and -1 are discarded; getItemCount
		// sets -1 again on the next count if the list is empty.
		if (Tool.isStringEnable(keyword)) {
			mode = 2;
		} else {
			mode = 0;
		}
		notifyDataSetChanged();
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		// Stores any value as given: getItemViewType returns it for every row, and
		// createClassViewHolder inflates the class card layout for values other than -1, 1 and 2.
		this.mode = mode;
		notifyDataSetChanged();
	}

}
