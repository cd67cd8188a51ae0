/*
 * Shows one class's live lessons on a seven-day strip whose second position is the chosen date,
 * together with the class summary, progress bar and the selected day's lesson card. The class
 * comes from MyDB.classInfo or, when MyDB.currentCourseId is set, from loadMyClass, whose finish
 * step always calls loadWeekClasses. The weekly response list is read by the same index as the
 * seven day views, and selectedDay ties the highlight, the card and the report, test and classroom
 * buttons together. A calendar popup re-centres the strip on a tapped date and fetches that
 * month's marked days. Reporting takes two requests, a permission check and then a rating submit,
 * and pendingRequest holds only the latest request so onPause can cancel it.
 */
package com.valvolor.ms.fragment.myclass;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvolor.ms.R;
import com.valvolor.ms.activity.DoAsksActivity;
import com.valvolor.ms.base.BaseFragment;
import com.valvolor.ms.config.ApiUrls;
import com.valvolor.ms.config.MyDB;
import com.valvolor.ms.config.PageKeys;
import com.valvolor.ms.datahandler.GetClassContent;
import com.valvolor.ms.datahandler.GetClassRegister;
import com.valvolor.ms.datahandler.GetWeekClassCotent;
import com.valvolor.ms.dialog.MsgDialog;
import com.valvolor.ms.dialog.ReportDialog;
import com.valvolor.ms.dialog.ReportSuccessDialog;
import com.valvolor.ms.f.StringCallback;
import com.valvolor.ms.http.HttpHelper;
import com.valvolor.ms.http.Result;
import com.valvolor.ms.http.ResponseCallback;
import com.valvolor.ms.util.ILog;
import com.valvolor.ms.util.ImageLoader;
import com.valvolor.ms.util.InternetTool;
import com.valvolor.ms.util.MyTransition;
import com.valvolor.ms.util.Tool;
import com.valvolor.ms.value.ClassObject;
import com.valvolor.ms.value.ClassReviewObject;
import com.valvolor.ms.value.ClassWeekListObject;
import com.valvolor.ms.value.WeekCourseInfoObject;
import com.valvolor.ms.view.XFNCalendarView;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 今日直播课程界面
 */
@ContentView(R.layout.fragment_online_class)
public class OnlineClassFragment extends BaseFragment
{
	@ViewInject(R.id.my_course_score)
	private TextView scoreView;// 我的课程 学分
	@ViewInject(R.id.my_course_title)
	private TextView titleView;// 我的课程 头部课程名
	@ViewInject(R.id.my_course_has_stutied_count)
	private TextView studiedCountView;// 我的课程 已学课程
	@ViewInject(R.id.my_course_totale_count)
	private TextView totalCountView;// 我的课程 总课程
	@ViewInject(R.id.progressBar2)
	private ProgressBar progressBar;// 进度条
	@ViewInject(R.id.my_course_iv_class_finish)
	private ImageView finishImage;// 完课图片
	@ViewInject(R.id.point_view)
	private View pointView;// 进度条橙色圆点
	@ViewInject(R.id.online_line1)
	private RelativeLayout line1Layout;// 第一条分割线
	@ViewInject(R.id.my_course_tv_month)
	private TextView monthView;// 月份文本
	@ViewInject(R.id.my_course_ib_calendar)
	private ImageButton calendarButton;// 日历按钮
	@ViewInject(R.id.online_line2)
	private RelativeLayout line2Layout;// 第二条线
	@ViewInject(R.id.online_line3)
	private RelativeLayout line3Layout;// 第三条线
	@ViewInject(R.id.remind_tv)
	private TextView remindView;// 提醒，空，网络错误
	@ViewInject(R.id.remind_iv)
	private ImageView remindImage;//图标
	
	@ViewInject(R.id.my_course_ll_day1)
	private LinearLayout day1Layout;// 第一个位置控件
	@ViewInject(R.id.my_course_tv_week1)
	private TextView week1View;// 第一个位置星期
	@ViewInject(R.id.my_course_tv_day1)
	private TextView day1View;// 第一个位置日期
	@ViewInject(R.id.my_course_rl_day_becheck1)
	private RelativeLayout becheck1Layout;// 第一个位置 选中

	@ViewInject(R.id.my_course_ll_day2)
	private LinearLayout day2Layout;// 第二个位置
	@ViewInject(R.id.my_course_tv_week2)
	private TextView week2View;// 第二个位置星期
	@ViewInject(R.id.my_course_tv_day2)
	private TextView day2View;// 第二个位置日期
	@ViewInject(R.id.my_course_rl_day_becheck2)
	private RelativeLayout becheck2Layout;// 第二个位置 选中
	
	@ViewInject(R.id.my_course_ll_day3)
	private LinearLayout day3Layout;// 第三个位置
	@ViewInject(R.id.my_course_tv_week3)
	private TextView week3View;// 第三个位置星期
	@ViewInject(R.id.my_course_tv_day3)
	private TextView day3View;// 第三个位置日期
	@ViewInject(R.id.my_course_rl_day_becheck3)
	private RelativeLayout becheck3Layout;// 第三个位置 选中
	//直播课堂
	@ViewInject(R.id.my_course_online_classroom)
	private View classroomView;
	@ViewInject(R.id.my_course_online_report_score_tv)
	private TextView reportScoreView;
	@ViewInject(R.id.no_net_layout)
	private View noNetLayoutView;
	@ViewInject(R.id.my_course_ll_day4)
	private LinearLayout day4Layout;// 第四个位置
	@ViewInject(R.id.my_course_tv_week4)
	private TextView week4View;// 第四个位置星期
	@ViewInject(R.id.my_course_tv_day4)
	private TextView day4View;// 第四个位置日期
	@ViewInject(R.id.my_course_rl_day_becheck4)
	private RelativeLayout becheck4Layout;// 第四个位置 选中
	
	@ViewInject(R.id.my_course_ll_day5)
	private LinearLayout day5Layout;// 第五个位置
	@ViewInject(R.id.my_course_tv_week5)
	private TextView week5View;// 第五个位置星期
	@ViewInject(R.id.my_course_tv_day5)
	private TextView day5View;// 第五个位置日期
	@ViewInject(R.id.my_course_rl_day_becheck5)
	private RelativeLayout becheck5Layout;// 第五个位置 选中
	

	@ViewInject(R.id.my_course_ll_day6)
	private LinearLayout day6Layout;// 第六个位置
	@ViewInject(R.id.my_course_tv_week6)
	private TextView week6View;// 第六个位置星期
	@ViewInject(R.id.my_course_tv_day6)
	private TextView day6View;// 第六个位置日期
	@ViewInject(R.id.my_course_rl_day_becheck6)
	private RelativeLayout becheck6Layout;// 第六个位置 选中
	
	@ViewInject(R.id.my_course_ll_day7)
	private LinearLayout day7Layout;// 第七个位置
	@ViewInject(R.id.my_course_tv_week7)
	private TextView week7View;// 第七个位置星期
	@ViewInject(R.id.my_course_tv_day7)
	private TextView day7View;// 第七个位置日期
	@ViewInject(R.id.my_course_rl_day_becheck7)
	private RelativeLayout becheck7Layout;// 第七个位置 选中

	@ViewInject(R.id.my_course_ll_empty_content)
	private LinearLayout emptyContentLayout;//空数据布局
	@ViewInject(R.id.my_course_ll_class_detail)
	private LinearLayout classDetailLayout;//有课程布局
	
	@ViewInject(R.id.my_course_list_tv_time)
	private TextView listTimeView;//课程上课时间
	@ViewInject(R.id.my_course_list_tv_name)
	private TextView listNameView;//课程名字
	@ViewInject(R.id.my_course_list_tv_teacher)
	private TextView listTeacherView;//老师名字
	@ViewInject(R.id.my_course_teacher_face)
	private ImageView teacherFaceImage;//老师头像
	@ViewInject(R.id.my_course_iv_baodao)
	private ImageView baodaoImage;//报到
	@ViewInject(R.id.my_course_online_doask_score_tv)
	private TextView doAskScoreView;//做题
	@ViewInject(R.id.my_course_iv_do_ask)
	private ImageView doAskImage;//做题图片
	
	@ViewInject(R.id.my_course_online_iv_classroom)
	private ImageView classroomImage;//直播教室
	@ViewInject(R.id.my_course_background)
	private ImageView backgroundImage;
	
	//控件初始化数组
	private LinearLayout[] dayLayouts = new LinearLayout[7];
	/**
	 * These arrays are filled in onViewCreated from the injected views. Index i is strip position
	 * i, where position 0 is the day before the chosen date and position 1 is the chosen date.
	 */
	private TextView[] weekViews = new TextView[7];
	private TextView[] dayViews = new TextView[7];
	private RelativeLayout[] becheckLayouts = new RelativeLayout[7];
	
	/**
	 * Rebuilt by refreshWeekDays with exactly seven entries. Entry i supplies the date string that
	 * is sent when position i is loaded or reloaded.
	 */
	private List<DateItem> dateItems = new ArrayList<DateItem>();
	private int colorText,colorSelected;//未选中字体颜色，选中字体颜色
	/**
	 * Also the index into weekClassList and dateItems. The day click listener updates it only
	 * after its loop has finished, so the loop can still find the old selection.
	 */
	private int selectedDay = 1;//默认选中第二个位置（所选日期）
	/**
	 * Day-of-month numbers from the last month response. It is reset to null before each month
	 * request, so a failed parse hands null to the calendar.
	 */
	private int[] markedDays;//有课程安排的日期
	/**
	 * Null until the first weekly response arrives, and the day click listener ignores taps while
	 * it is null. Element i belongs to strip position i.
	 */
	private List<ClassWeekListObject> weekClassList;//直播课程
	/**
	 * Built lazily on the first showCalendarPopup call and reused afterwards.
	 */
	private PopupWindow calendarPopup;
	private XFNCalendarView calendarView;
	/**
	 * Indexed with Calendar.DAY_OF_WEEK minus one, so Sunday (value 1) maps to index 0.
	 */
	private final String[] weekdayNames = {"日曜日","月曜日","火曜日","水曜日","木曜日","金曜日","土曜日",};
	/**
	 * Taken from MyDB.classInfo in onViewCreated, or from the first element of loadMyClass's
	 * response. Most requests add its class id only when it has one.
	 */
	private ClassObject classObject;//班级信息
	
	/**
	 * Captured from pointView in onViewCreated and changed in place once the progress bar's width
	 * is known.
	 */
	private RelativeLayout.LayoutParams pointLayoutParams;
	private int progressWidth;//进度条宽度
	/**
	 * Finished lessons over total lessons, stored so the layout listener can apply it after the
	 * bar has been measured.
	 */
	private float progressRatio;//进度条比例
	/**
	 * A new dialog is built on every classroom tap. This field and passwordView point at the
	 * latest one, for use by the shared click listener.
	 */
	private Dialog roomDialog;
	private TextView passwordView;//教室密码
	private RoomDialogClickListener roomClickListener = new RoomDialogClickListener();
	
	/**
	 * Kept so the handler's message 2 can close it two seconds after it is shown.
	 */
	private ReportSuccessDialog scoreDialog;
	
	/**
	 * 日期ITEM
	 */
	public class DateItem{
		/**
		 * Holds the strings exactly as refreshWeekDays builds them: the month is zero-padded to
		 * two digits and the day is not padded.
		 */
		String year = null;
		String month = null;
		String day = null;
		String weekName = null;
		
		public DateItem(String year, String month, String day, String weekName) {
			super();
			this.year = year;
			this.month = month;
			this.day = day;
			this.weekName = weekName;
		}
		/**
		 * 将日期格式化成字符串
		 * @return yyyy-MM-dd
		 */
		public String formatDate(){
			// Joins the parts with dashes. With month 03 and day 5 the result ends in -03-5,
			// because only the month is padded.
			return year + "-" + month + "-" + day;
		}
	}
	/**
	 * 添加指定的天数到当前时间
	 * @param calendar 当前时间
	 * @param days 要添加的天数
	 * @return 新的时间
	 */
	public static Calendar addDays(Calendar calendar , int days){
		// Starts from the current moment, so the result's hour, minute and second are those of
		// now, not of the input. Only the year, month and day are copied.
		Calendar shifted = Calendar.getInstance();
		
		shifted.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
		shifted.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
		// The day may fall outside the month's range. The default lenient Calendar rolls it over
		// when read, so day 31 plus 1 becomes the first of the next month and day 1 minus 1
		// becomes the last day of the previous month.
		int day = calendar.get(Calendar.DAY_OF_MONTH) + days;
		shifted.set(Calendar.DAY_OF_MONTH, day);
		
		return shifted;
	}
	/**
	 * 移除全局布局监听
	 */
	@SuppressLint("NewApi")
	public static void removeLayoutListener(View view, ViewTreeObserver.OnGlobalLayoutListener listener)
	{
		// removeOnGlobalLayoutListener exists from API 16; older devices need the deprecated
		// spelling.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			view.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
		} else {
			view.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
		}
	}
	/**
	 * 刷新显示选中课程的状态信息
	 */
	private void refreshCourseStatus(int selectPosition,long startDate)
	{
		// 默认为灰色
		baodaoImage.setImageResource(R.drawable.btn_2_pre_xxh);// 报到
		// Both button images are reset first. If the day has no course info, the score labels and
		// the classroom state are left as they were.
		doAskImage.setImageResource(R.drawable.btn_1_pre_xxh);// 做题
		
		// selectPosition is read without a bounds check, so it must be below weekClassList.size().
		WeekCourseInfoObject courseObj = weekClassList.get(selectPosition).getCourses_info();
		if(courseObj != null)
		{
			// The score labels are hidden here and shown again only for a finished step with a
			// nonzero score. For example, report status 1 with score 2 shows +2.
			doAskScoreView.setVisibility(View.INVISIBLE);
			reportScoreView.setVisibility(View.INVISIBLE);
			
			// 报到属性
			if (courseObj.getReport_list() != null)
			{
				if (courseObj.getReport_list().getStatus() == 1)// 如果报到
				{
				   baodaoImage.setImageResource(R.drawable.btn_2_pre_xxh);
				   //显示学分
				   int score = courseObj.getReport_list().getScore();
				   if (score != 0)
				   {
					  reportScoreView.setText("+" + score);
					  reportScoreView.setVisibility(View.VISIBLE);
				   }
				   else {
					   reportScoreView.setVisibility(View.INVISIBLE);
				   }
				} else
					baodaoImage.setImageResource(R.drawable.btn_2_xxh);
			}
			 // 做题属性
			if (courseObj.getTest_list() != null)
			{
				if (courseObj.getTest_list().getStatus() == 1)// 如果做题
				{
					doAskImage.setImageResource(R.drawable.btn_1_xxh);
					int score = courseObj.getTest_list().getScore();
					if (score != 0)
					{
						doAskScoreView.setText("+" + score);
						doAskScoreView.setVisibility(View.VISIBLE);
					}
					else
					{
						doAskScoreView.setVisibility(View.INVISIBLE);
					}
				} else
					doAskImage.setImageResource(R.drawable.btn_1_xxh);
			}
			
			// Disabling classroomView also stops its click handler from firing for this day.
			if(!courseObj.isShow_room())//是否显示直播教室,true可以进教室
			{
				classroomView.setEnabled(false);
				classroomImage.setImageResource(R.drawable.class_room_can_not_pre);
			}else {
				classroomView.setEnabled(true);
				classroomImage.setImageResource(R.drawable.btn_3_xxh);
			}
        }
	}
	/**
	 * 刷新周数据
	 * @param calendar
	 */
    private void refreshWeekDays(Calendar calendar){
    	// Cleared first so the list always holds exactly seven items, in position order.
    	dateItems.clear();
	    //从所选日期的前一天开始，连续七天
        for(int i=0;i<7;i++){
        	// The offset i - 1 puts the day before the chosen date at position 0 and the chosen
        	// date at position 1, which matches selectedDay's default.
        	Calendar day = addDays(calendar, i-1);
        	String year = "" + day.get(Calendar.YEAR);
			String month = "";
			// Calendar.MONTH is zero-based, so values 9 to 11 already give two digits after adding
			// one. For example, MONTH 2 becomes 03.
			if (day.get(Calendar.MONTH) >= 9) {
				month = "" + (day.get(Calendar.MONTH) + 1);
			} else {
				month = "0" + (day.get(Calendar.MONTH) + 1);
			}
			// Only position 1, the chosen date, sets the month label, so a strip that crosses a
			// month boundary shows the chosen date's month.
			if(i == 1) {
				//选中的日期发现改变
				monthView.setText(month + "月");
			}
			String dayOfMonth = "" + day.get(Calendar.DAY_OF_MONTH);
			String weekName = weekdayNames[day.get(Calendar.DAY_OF_WEEK) - 1];
			DateItem dateItem = new DateItem(year, month, dayOfMonth, weekName);
			dateItems.add(dateItem);
			
			weekViews[i].setText(weekName);
			dayViews[i].setText(dayOfMonth);
       }
    }
    
  //根据指定的日期显示当日课程的相关信息
    private void showCourseDetail(int selectDay){
    	 //显示课程的相关信息
    	WeekCourseInfoObject courseObj = weekClassList.get(selectDay).getCourses_info();
		// Without course info, the card keeps whatever it showed before.
		if(courseObj != null){
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			 //开课时间
			 String start_date = courseObj.getStart_date();
			 //结束时间
			 String end_date = courseObj.getEnd_date();
			 // Both times must be present; otherwise neither the card text nor the button states
			 // are refreshed.
			 if(Tool.isStringEnable(start_date) && Tool.isStringEnable(end_date)){
				 //开始时间毫秒
				 long startDate = Integer.parseInt(start_date.trim()) * (long)1000;
                 //结束时间毫秒
				 long endDate = Integer.parseInt(end_date.trim()) * (long)1000;
				 // The times are Unix seconds parsed as int. Multiplying by a long 1000 widens
				 // them before the product is formed, so the millisecond value does not overflow
				 // int.
				 String startTimeStr = format.format(new Date(startDate));
				 String endTimeStr = format.format(new Date(endDate));
				 
				//课程开始时间
	           	int startSpace = startTimeStr.indexOf(" ");
	        	// Keeps only the text after the space, turning a full date-time into HH:mm, so the
	        	// card reads start - end, for example 19:30 - 21:00.
	        	int startLength = startTimeStr.length();
	        	startTimeStr = startTimeStr.substring(startSpace + 1, startLength);
	        	//课程结束时间
	    		int endSpace = endTimeStr.indexOf(" ");
	    		int endLength = endTimeStr.length();
	    		endTimeStr =  endTimeStr.substring(endSpace + 1,endLength);
	    		//时间
	    		listTimeView.setText(startTimeStr + " - " + endTimeStr);
	    		listNameView.setText("" + courseObj.getLesson_name());
				listTeacherView.setText("" + courseObj.getTeacher_name());
				ImageLoader.getInstance().disPlayImage(courseObj.getTeacher_img(), teacherFaceImage);
				//刷新课程状态
				refreshCourseStatus(selectDay,startDate);
			 }
		}
    }
    
	/**
	 * 周日期控件初始
	 */
    private void initWeekViews() {
    	// The colors are read once here and reused each time the strip highlight moves.
    	colorText = getResources().getColor(R.color.personer_fragment_text);
		colorSelected = getResources().getColor(R.color.white);
		for(int i=0;i<7;i++){
			// The tag is the strip position that the click listener reads back.
			dayLayouts[i].setTag(i);
			dayLayouts[i].setOnClickListener(dayClickListener);
		}
		// Starts the strip from today, so position 1 is today.
		refreshWeekDays(Calendar.getInstance());
	}
	
    /**
     * 显示日历PopupWindow
     */
    private void showCalendarPopup()
	{
		// The popup, its listeners and the calendar view are created once; later calls only toggle
		// whether the popup is showing.
		if(calendarPopup == null)
		{
			View popupView =  getActivity().getLayoutInflater().inflate(R.layout.popup_window_mycourse_calendar, null);
		 	calendarPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		 	calendarPopup.setOutsideTouchable(true);
		 	calendarPopup.setOnDismissListener(new PopupWindow.OnDismissListener() 
		 	{
		 		@Override
		 		public void onDismiss() 
		 		{
		 			calendarButton.setImageResource(R.drawable.calendar);
		 			// The calendar button stays disabled while the popup is open. Message 1
		 			// re-enables it 300 ms after dismissal, through the handler that holds the
		 			// fragment weakly.
		 			Message message = handler.obtainMessage();
		 			message.what = 1;
		 			handler.sendMessageDelayed(message, 300);
		 		}
			});
		 	//日历控件
			calendarView = (XFNCalendarView)popupView.findViewById(R.id.mycourse_calendar);
			calendarView.setMonthChangeListener(monthChangeListener);
			calendarView.setOnItemClickListener(new XFNCalendarView.DateClickListener()
			{
				@Override
				public void OnItemClick(Date date)
				{
					// Expects the day formatter to yield three dash-separated parts with the month
					// second. Any other shape only dismisses the popup.
					String dateStr = Tool.dateFormatDay.format(date);
					String[] splitDate = dateStr.split("-");
					if(splitDate.length == 3){
						monthView.setText(splitDate[1] + "月");
						
						Calendar calendar = Calendar.getInstance();
						calendar.setTime(date);
						ILog.print("点击时间4::" + calendar.get(Calendar.YEAR)
								+ ">>>>" + calendar.get(Calendar.MONTH)
								+ ">>>" + calendar.get(Calendar.DAY_OF_MONTH));
						// Re-centres the strip so the tapped date sits at position 1.
						refreshWeekDays(calendar);
						// 上面选项变灰
						for (int i = 0; i < 7; i++) {
							// Position 1 is highlighted and every other position is cleared. This
							// also removes the has-course markers until the week reload repaints
							// them.
							if (1 != i) {// 点击时间(date)
								becheckLayouts[i].setVisibility(View.INVISIBLE);
								dayViews[i].setTextColor(colorText);
								dayViews[i].setBackgroundDrawable(null);
							} else {
								becheckLayouts[i].setVisibility(View.VISIBLE);
								dayViews[i].setTextColor(colorSelected);
								dayViews[i].setBackgroundResource(R.drawable.img_day_pre_xxh);
							}
						}
						selectedDay = 1;// 选中所点击的日期
						// The week request uses the tapped date, which is now dateItems entry 1.
						loadWeekClasses(dateItems.get(1).formatDate());
					}
					calendarPopup.dismiss();
				}
			});
		}
		calendarPopup.setBackgroundDrawable(new PaintDrawable(Color.TRANSPARENT));
		if(calendarPopup.isShowing())
		{
			calendarPopup.dismiss();
		}
		else
		{
			calendarButton.setEnabled(false);
			calendarButton.setImageResource(R.drawable.calendar_pre);
			calendarPopup.showAsDropDown(monthView);
			// The calendar's current value is split on a dash, with the year first and the month
			// second, to request that month's marked days.
			String current = calendarView.getYearAndmonth();
			String[] splitDate = current.split("-");
			loadMonthMarks(splitDate[0], splitDate[1]);
		}
	}
    
    /**
     * 点击日历按钮
     * @param view
     */
    @Event(R.id.my_course_ib_calendar)
    private void onMyCourseIbCalendarClick(View view)
    {
        MobclickAgent.onEvent(getActivity(), PageKeys.calendarPage);
     	showCalendarPopup();
    }

    /**
     * Click 点击day事件
     */
    View.OnClickListener dayClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Taps that arrive before the first weekly response are ignored.
			if(weekClassList == null){
				return;
			}
			int clickDay = (Integer)v.getTag();// 获取点击的是第几个位置
			
			// Tapping the already selected position again does nothing.
			if(clickDay != selectedDay)// 一样的时间重复点击不刷新
			{
				for (int i = 0; i < 7; i++)
				{
					// 取消之前选中的日期
					if (selectedDay == i) 
					{
						
						becheckLayouts[i].setVisibility(View.INVISIBLE);
						dayViews[i].setTextColor(colorText);
						dayViews[i].setBackground(null);// 清除之前的背景图
						
						// The old position gets its has-course marker back when its entry has
						// course info, matching what loadWeekClasses paints.
						if(i < weekClassList.size() && weekClassList.get(i).getCourses_info() != null)
						{
							dayViews[i].setBackgroundResource(R.drawable.img_has_calss_xxh);
						}
						
					}
					//重新设置背景
					else if (clickDay == i)
					{
						becheckLayouts[i].setVisibility(View.VISIBLE);
						dayViews[i].setTextColor(colorSelected);
						dayViews[i].setBackgroundResource(R.drawable.img_day_pre_xxh);
						// The bounds check covers a weekly list shorter than seven entries; such
						// positions are treated as days without a course.
						if(i < weekClassList.size() && weekClassList.get(i).getCourses_info() != null)
						{
							//显示课程
							emptyContentLayout.setVisibility(View.GONE);
							classDetailLayout.setVisibility(View.VISIBLE);
							showCourseDetail(i);
						}
						else{
							//隐藏课程
							classDetailLayout.setVisibility(View.INVISIBLE);
							emptyContentLayout.setVisibility(View.VISIBLE);
						}
					}
					
				}
				// Updated after the loop so that the loop compares against the previous selection.
				selectedDay = clickDay;
			}
		}
	};
	
	

    /**
     * 日历点击月份切换监听
     */
    StringCallback monthChangeListener = new StringCallback() {
		
		@Override
		public void onResult(String result) {
			//月份切换
			if(Tool.isStringEnable(result) && result.contains("-")){
				// A month change arrives as year-month: the month part becomes the label and that
				// month's markers are fetched. Any other value is shown unchanged as the label.
				String[] splitDate = result.split("-");
				monthView.setText(splitDate[1] + "月");
				loadMonthMarks(splitDate[0], splitDate[1]);
			}else{
				monthView.setText(""+result);
			}
		}
	};
    /**
     * 点击报到按钮
     * @param view
     */
    @Event(R.id.my_course_iv_baodao)
    private void onMyCourseBaodaoClick(View view)
    {
      MobclickAgent.onEvent(getActivity(), PageKeys.classReportPage);
      reportAttendance(selectedDay);
    }
    
    /**
     * 点击做题按钮
     * @param view
     */
    @Event(R.id.my_course_iv_do_ask)
    private void onMyCourseDoAskClick(View view)
    {
    	//判空
    	if(selectedDay < weekClassList.size() && weekClassList.get(selectedDay).getCourses_info() != null
    			&& weekClassList.get(selectedDay).getCourses_info().getTest_list() != null)
    	{
    		// The guard above ensures that course info and the test list exist. The test id is
    		// turned into text and must pass isStringEnable before anything is sent.
    		String test = ""+weekClassList.get(selectedDay).getCourses_info().getTest();
    		if(Tool.isStringEnable(test))
    		{
    			MobclickAgent.onEvent(getActivity(), PageKeys.displayTestPage);
    			ClassReviewObject classReviewObject = new ClassReviewObject();
    			classReviewObject.setClass_id(classObject.getClass_id());
    			classReviewObject.setTest(test);
    			classReviewObject.setName(weekClassList.get(selectedDay).getCourses_info().getLesson_name());
    			classReviewObject.setSchedule_id(weekClassList.get(selectedDay).getCourses_info().getSchedule_id());
    		    // Status 1 means the test was done, and the review object carries this as yes or
    		    // no.
    		    if (weekClassList.get(selectedDay).getCourses_info().getTest_list().getStatus() == 1)
    		    {
    		    	classReviewObject.setLevel_ok("yes");
    		    }
    		    else {
    		    	classReviewObject.setLevel_ok("no");
    			}
    			// The test is first reset on the server, and DoAsksActivity opens only if that
    			// succeeds.
    			redoTest(classReviewObject);
    		}
    	}
    }
  
   /**
    * 点击直播教室
    * @param view
    */
    @Event(R.id.my_course_online_classroom)
    private void onMyCourseOnlineClassroomClick(View view)
    {
    	showClassroomDialog();
    }
    
    /**
     * 点击网络错误，重试
     * @param view
     */
    @Event(R.id.no_net_layout)
    private void onNoNetLayoutClick(View view)
    {
    	loadWeekClasses(dateItems.get(selectedDay).formatDate());
    }
    
    
    /**
     * 报到
     */
    public void reportAttendance(final int selectDay){

    	// Created up front but shown only when the day is already reported.
    	final MsgDialog myDialog = new MsgDialog(getActivity());
    	// Course info for selectDay is used without a null check; only the report list is checked.
    	// Statuses other than 0 and 1 do nothing.
    	if(weekClassList.get(selectDay).getCourses_info().getReport_list() != null)
    	{
    		int reportStatus = weekClassList.get(selectDay).getCourses_info().getReport_list().getStatus();
    		
    		//报到状态 0 未报到
    	    if(reportStatus == 0)
    		{
    	    	// Status 0 asks the server whether reporting is allowed. Nothing is sent unless
    	    	// classObject has a class id.
    	    	RequestParams params = new RequestParams(ApiUrls.permitReportUrl);
    			params.setMultipart(true);
    			if(classObject != null && Tool.isStringEnable(classObject.getClass_id())){
    				params.addBodyParameter("uid", MyDB.userId);
    				params.addBodyParameter("class_id", classObject.getClass_id());
    				params.addBodyParameter("lesson_id", weekClassList.get(selectDay).getCourses_info().getLesson_id());
    				params.addBodyParameter("schedule_id", weekClassList.get(selectDay).getCourses_info().getSchedule_id());
    				
    				pendingRequest = HttpHelper.postForString(getContext(), params, true,new ResponseCallback.StringCallback() {
    					
    					@Override
    					public void onSuccess(String response) {
    						// On success the rating dialog opens, and its submit calls
    						// submitScores. A refusal shows the server's message in a ReportDialog
    						// instead.
    						if(Tool.isStringEnable(response) && InternetTool.getInstance().isSuccess(response)){
    							showEvaluateDialog(selectDay);
    						}else{
    							new ReportDialog(getContext(), InternetTool.getInstance().getMsg(response)).show();
    						}
    						hideLoading();
    					}
    					
    					@Override
    					public void onError(Result<String> result) {
    						ILog.e(getFragmentName(), result.getMessage());
    						ILog.showMessageDialog(getActivity(), "网络请求失败，请检查网络是否开启");
    					}
    					
    					@Override
    					public void onFinished() {
    						hideLoading();
    					}
    				});
                 }
    		}
    		else if(reportStatus == 1)
    		{ 		
    			// 刷新UI
    			refreshCourseStatus(selectedDay,-1);
    	    	// Status 1 only refreshes the buttons and tells the user that reporting already
    	    	// happened.
    	    	myDialog.setMessage("你已经报到，不能重复报到");
	        	myDialog.setLeftButton("确定", null);
	        	myDialog.show();	
	        }
    		
    	}
    	
    }
	  
    /**
     * 打分报到
     * int selectDay 当前选择的是第几天
     */
    public void submitScores(final int selectDay,final int interact_score, final int learn_score, final int lecture_score)
    {
    	// Second step of reporting: sends the three star ratings from ReportDialog together with
    	// the lesson and schedule of the reported day.
    	RequestParams params = new RequestParams(ApiUrls.classReportUrl);
		params.setMultipart(true);
		
		if(classObject != null && Tool.isStringEnable(classObject.getClass_id())){
			params.addBodyParameter("interact", interact_score + "");//互动星级
            params.addBodyParameter("learn", learn_score  + "");//正式学习
            params.addBodyParameter("lecture", lecture_score + "");//讲义完经度
            params.addBodyParameter("uid", MyDB.userId);
            params.addBodyParameter("is_book", "0");
            params.addBodyParameter("class_id", classObject.getClass_id());
            params.addBodyParameter("lesson_id", weekClassList.get(selectDay).getCourses_info().getLesson_id());
            params.addBodyParameter("schedule_id", weekClassList.get(selectDay).getCourses_info().getSchedule_id());
            
            pendingRequest = HttpHelper.postForString(getContext(), params,true, new ResponseCallback.StringCallback() {
				
				@Override
				public void onSuccess(String response) {
					if(Tool.isStringEnable(response) && InternetTool.getInstance().isSuccess(response)){
						// GetClassRegister maps the response to -1, 0 or 1, and only 1 changes
						// local state.
						int result = GetClassRegister.getClassRegister(response);
						switch (result) {
						case -1:
							ILog.showMessageDialog(getActivity(), "网络请求失败");
							break;
						case 0:
							new ReportDialog(getContext(), InternetTool.getInstance().getMsg(response)).show();
							break;
						case 1:
							// addScore adds the earned points to the class total and returns only
							// the earned part. That part is stored on the day's report entry along
							// with status 1, so the button shows the score without a reload.
							int score = addScore(response);
							weekClassList.get(selectDay).getCourses_info().getReport_list().setScore(score);
							weekClassList.get(selectDay).getCourses_info().getReport_list().setStatus(1);
							//显示分数
							refreshCourseStatus(selectedDay,-1);
							//报到成功分数提示框
							scoreDialog = new ReportSuccessDialog(getActivity(), score+"");
							scoreDialog.show();
						    // Message 2 closes the success dialog after two seconds if it is still
						    // showing.
						    Message message = handler.obtainMessage();
						    message.what = 2;
						    handler.sendMessageDelayed(message, 2000);
							break;
						default:
							break;
						}
					}else{
						ILog.showMessageDialog(getActivity(), "网络请求失败");
					}
					hideLoading();
				}
				
				@Override
				public void onError(Result<String> result) {
					ILog.e(getFragmentName(), result.getMessage());
					ILog.showMessageDialog(getActivity(), "网络请求失败，请检查网络是否开启");
				}
				
				@Override
				public void onFinished() {
					hideLoading();
				}
			});
        }
    }
    
    /**
	 * 获取一个周的直播课程
	 * @param paramDate 周参数
	 */
	public void loadWeekClasses(final String paramDate){
		// Fetches the course list for the week around paramDate, which is the date string of one
		// strip position.
		RequestParams params = new RequestParams(ApiUrls.weekCoursesUrl);
		params.setMultipart(true);
		// The class id comes from classObject when it has one, otherwise from
		// MyDB.currentCourseId. If both are missing, the request is sent without it.
		if(classObject != null && Tool.isStringEnable(classObject.getClass_id())){
			params.addBodyParameter("class_id", classObject.getClass_id());
		}else if(MyDB.currentCourseId != null){
			params.addBodyParameter("class_id", MyDB.currentCourseId);
		}
		params.addBodyParameter("uid", MyDB.userId);
		params.addBodyParameter("date", paramDate);
		
		pendingRequest = HttpHelper.postForString(getContext(), params,true, new ResponseCallback.StringCallback() {
			
			@Override
			public void onSuccess(String response) {
				// The response is read as one entry per strip position, so index i matches
				// dayViews[i].
				weekClassList = GetWeekClassCotent.getWeekClassCotent(response);
				if(weekClassList != null && weekClassList.size() > 0){
					// Repaints the has-course markers on every position except the selected one,
					// which keeps its highlight background.
					for(int i = 0; i < weekClassList.size(); i++)
					{
						//有课
						if(weekClassList.get(i).getCourses_info() != null && i < 7 && i != selectedDay)
						{
							dayViews[i].setBackgroundResource(R.drawable.img_has_calss_xxh);
						}
						//无课显示默认
						else if(i != selectedDay)
						{
							dayViews[i].setBackgroundDrawable(null);
						}
					}
					//显示选中日期的课程
					if(selectedDay < weekClassList.size() && weekClassList.get(selectedDay).getCourses_info() != null)
					{
						// The selected position has a course, so the card is shown and the empty
						// layout is removed. Otherwise the empty layout is shown.
						classDetailLayout.setVisibility(View.VISIBLE);
						emptyContentLayout.setVisibility(View.GONE);
						//显示课程
						showCourseDetail(selectedDay);
					}else{
						//选中日期无课
						emptyContentLayout.setVisibility(View.VISIBLE);
						classDetailLayout.setVisibility(View.INVISIBLE);
					}
				}else{
					//无数据，根本没课
					emptyContentLayout.setVisibility(View.VISIBLE);
					classDetailLayout.setVisibility(View.INVISIBLE);
				}
				//隐藏网络提示布局
				noNetLayoutView.setVisibility(View.INVISIBLE);
				// Any successful response, even an empty one, hides the network error layout and
				// restores the divider lines.
				line2Layout.setVisibility(View.VISIBLE);
				line3Layout.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onError(Result<String> result) {
				//显示网络提示布局
				noNetLayoutView.setVisibility(View.VISIBLE);
				// On failure the retry layout appears. Tapping it calls onNoNetLayoutClick, which
				// reloads the week using the selected position's date.
				line2Layout.setVisibility(View.INVISIBLE);
				line3Layout.setVisibility(View.INVISIBLE);
			}
			
			@Override
			public void onFinished() {
				
			}
		});
	}
	
	/**
	 * 获取本月的直播课程
	 * @param year 年份参数
	 * @param month 月份参数
	 */
	public void loadMonthMarks(String year, String month){
		markedDays = null;
		
		// Sent only when classObject has a class id; otherwise the calendar keeps its previous
		// markers.
		RequestParams params = new RequestParams(ApiUrls.taskMonthUrl);
		params.setMultipart(true);
		if(classObject != null && Tool.isStringEnable(classObject.getClass_id())){
			params.addBodyParameter("class_id", classObject.getClass_id());
			params.addBodyParameter("uid", MyDB.userId);
			params.addBodyParameter("year", year);
			params.addBodyParameter("month", month);
			
			pendingRequest = HttpHelper.postForString(getContext(), params,false, new ResponseCallback.StringCallback()
			{
				
				@Override
				public void onSuccess(String response) {
					String[] classDates = GetWeekClassCotent.getMonthClassCotent(response);
					if(classDates != null){
						markedDays = new int[classDates.length];
						for(int i = 0; i< classDates.length; i++){
							String[] dayStr = classDates[i].split("-");
							// Each date is split on dashes and its third part is parsed as the day
							// number, so a value ending in -15 gives 15.
							markedDays[i] = Integer.parseInt(dayStr[2]);
						}
					}else{
						ILog.e(getFragmentName() + "--->getMonthJsonContent","获取整个月班级信息失败");
					}
					// Called after both outcomes of the parse, so a failed parse passes null.
					calendarView.setContentDate(markedDays);
				}
				
				@Override
				public void onError(Result<String> result) {
					ILog.makeTextShort("数据获取失败");
				}
				
				@Override
				public void onFinished() {
					hideLoading();
				}
			});
	    }
		
	}
    
	public int addScore(String result)
	{
		// A score string that is not an integer counts as 0. For example, a total of 40 and a
		// returned score of 5 show 45 and return 5, and the new total is written back to
		// classObject.
		String score = GetClassRegister.getClassRegisterScore(result);
		int totalScore = classObject.getScore_num();
		int reportScore = 0;
		if (Tool.isInteger(score))
		{
			reportScore = Integer.parseInt(score.trim());
		}
		totalScore = reportScore + totalScore;
		scoreView.setText("目前学分：" + totalScore);
		classObject.setScore_num(totalScore);
		return reportScore;
	}
	
	/**
	 * 打分
	 */
	public void showEvaluateDialog(final int selectDay)
	{
		MobclickAgent.onEvent(getActivity(), PageKeys.answerReportPage);
		ReportDialog reportDlg = new ReportDialog(getContext(),selectDay);
		reportDlg.setSubmitListener(new ReportDialog.OnReportSubmitListener()
		{
			@Override
			public void onSubmit(int day, int interact_score, int learn_score, int lecture_score) 
			{
				//提交反馈
				submitScores(day,interact_score,learn_score,lecture_score);
			}
		});
		reportDlg.show();
	}
	
	/**
	 * 刷新班级信息界面
	 */
    public void showClassInfo(){
    	// The next-lesson text is filled only when the class has a next lesson.
    	if(classObject.getNext_lesson() != null){
    		listTimeView.setText(""+classObject.getNext_lesson().getTime_area());
    		listNameView.setText(""+classObject.getNext_lesson().getLesson_name());
    		listTeacherView.setText("" + classObject.getNext_lesson().getName());
    	}
    	
    	if(classObject != null){
    		titleView.setText(classObject.getTitle());// 设置课程名字
    		scoreView.setText("目前学分：" + classObject.getScore_num());// 设置课程学分
    		// 设置课程总量
    		totalCountView.setText("" + classObject.getTotalLesson());
    		//已完成课程
    		studiedCountView.setText("" + classObject.getEnd_num());
    		// The lesson counts are strings, and equal text marks the class as finished.
    		if (classObject.getTotalLesson().equals(classObject.getEnd_num()))
    		{
    			finishImage.setImageResource(R.drawable.progress_bar_img_finsh_xxh);//完课标记
    		}
    		//进度条
    		int total = Integer.parseInt(classObject.getTotalLesson());
    		int finish = Integer.parseInt(classObject.getEnd_num());
    		// Both counts must parse as integers.
    		progressBar.setMax(total);
    		progressBar.setProgress(finish);
    		progressRatio = finish * 1.0f / total;
    		// The bar's width is zero before layout, so the orange point is placed in a one-shot
    		// global layout listener. For example, a width of 600 px with 3 of 12 lessons gives
    		// ratio 0.25 and a left margin of 150 px.
    		progressBar.getViewTreeObserver().addOnGlobalLayoutListener(
    				new ViewTreeObserver.OnGlobalLayoutListener() {
    					
    					@Override
    					public void onGlobalLayout() {
    						// Removed first so that later layout passes do not move the point
    						// again.
    						removeLayoutListener(progressBar,this);
    						progressWidth = progressBar.getWidth();
    						pointLayoutParams.leftMargin = (int)(progressWidth * progressRatio);
    						if(pointView != null){
    							pointView.setLayoutParams(pointLayoutParams);
    							pointView.setVisibility(View.VISIBLE);
    						}
    					}
    				});
    	}
    	
    	//海报
    	if(classObject != null && Tool.isStringEnable(classObject.getImg())){
    		ImageLoader.getInstance().disPlayImage(classObject.getImg(), backgroundImage);
    	}
    }
    
    /***
	  *显示直播教室
	  */
    public void showClassroomDialog()
    {
    	// Needs course info for selectedDay; nothing happens when the room is not open.
    	if(weekClassList.get(selectedDay).getCourses_info().isShow_room())//是否可以进教室
    	{
    		MobclickAgent.onEvent(getActivity(), PageKeys.liveChannelPage);
			String start_date = weekClassList.get(selectedDay).getCourses_info().getStart_date();
	        // A fresh dialog is built each time. roomDialog and passwordView are replaced so that
	        // the shared click listener acts on this dialog.
	        roomDialog=new Dialog(getActivity(), R.style.dialog);
	        roomDialog.setContentView(R.layout.dialog_class_room);
	        Window window = roomDialog.getWindow();  
	        window.setGravity(Gravity.CENTER);  
	        window.setWindowAnimations(R.style.mystyle);  
	        roomDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
	        ImageView close = (ImageView) roomDialog.findViewById(R.id.close_view);//关闭
	        TextView roomNumberTV = (TextView) roomDialog.findViewById(R.id.room_number_tv);
	        TextView roomNameTV = (TextView) roomDialog.findViewById(R.id.room_name_tv);//教室的名字
	        passwordView = (TextView) roomDialog.findViewById(R.id.password_tv);//教室密码
	        TextView startTimeTV = (TextView) roomDialog.findViewById(R.id.star_time_tv);
	        TextView copyPasswordTV = (TextView) roomDialog.findViewById(R.id.copy_password_tv);
	        if(weekClassList.get(selectedDay).getCourses_info() != null)//显示上课时间等信息
	        {
               if (Tool.isInteger(start_date)) 
               {
				 SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
				 long time = 1000L * Integer.parseInt(start_date.trim());
				 String timeStr = format.format(new Date(time));
				 long todayStart = 0;
				 try
				 {
					 // Formatting and then reparsing with the day format drops the time part,
					 // which gives today's midnight. A parse error falls back to the current time.
					 Date dateLine = Tool.dateFormatDay.parse(Tool.dateFormatDay.format(new Date()));
					 todayStart = dateLine.getTime();
			     } 
			     catch (ParseException e) {
					e.printStackTrace();
					todayStart =System.currentTimeMillis();
				 }

				  // A start within 24 hours after today's midnight reads as today, one between 24
				  // and 48 hours reads as tomorrow, and anything else shows the full date. For
				  // example, a start 19 h 30 min after midnight is 70,200,000 ms, which is at most
				  // 86,400,000, so it shows today 19:30.
				  if(time - todayStart >= 0 &&  time - todayStart <= 24 * 3600000)
				  {
						startTimeTV.setText("今天" + " " + timeStr.substring(timeStr.indexOf(" ")) + " 上课");
				  }
				  else if(time - todayStart > 24 * 3600000 && time - todayStart <= 24 * 3600000 * 2)
				  {
						startTimeTV.setText("明天" + " " + timeStr.substring(timeStr.indexOf(" ")) + " 上课");
				  }
				  else {
						startTimeTV.setText(timeStr + "上课");
				  }
			  }
					
			   // 显示直播教室
			   roomNumberTV.setText(weekClassList.get(selectedDay).getCourses_info().getYY_Channel());
			   // The room details are filled and the listeners attached only when course info
			   // exists, and the dialog is shown only in that case.
			   roomNameTV.setText(weekClassList.get(selectedDay).getCourses_info().getRoom_name());
			   passwordView.setText(weekClassList.get(selectedDay).getCourses_info().getRoom_pwd());
			   copyPasswordTV.setOnClickListener(roomClickListener);// 点击复制密码
			   close.setOnClickListener(roomClickListener);// 关闭
			   roomDialog.show();
			}
		}
    }
    
    public void loadMyClass()
    {
    	// Fetches the class summary, choosing the class id the same way as loadWeekClasses.
    	RequestParams params = new RequestParams(ApiUrls.classInfoUrl);
		if(classObject != null && Tool.isStringEnable(classObject.getClass_id())){
			params.addBodyParameter("class_id", classObject.getClass_id());
		}else if(MyDB.currentCourseId != null){
			params.addBodyParameter("class_id", MyDB.currentCourseId);
		}
		params.addBodyParameter("uid", MyDB.userId);
		
		pendingRequest = HttpHelper.postForString(getContext(), params,true, new ResponseCallback.StringCallback() {
			
			@Override
			public void onSuccess(String response) {
				ArrayList<ClassObject> myClassList = GetClassContent.getMyClassList(response);
				if(myClassList != null && myClassList.size() > 0){
					// Only the first class is used, and it is also stored in MyDB.classInfo.
					classObject = myClassList.get(0);
					MyDB.classInfo = classObject; 
					//刷新班级信息
					showClassInfo();
				}else{
					ILog.makeText("没有获取数据！！！");
				}
			}
			
			@Override
			public void onError(Result<String> result) {
				ILog.showMessageDialog(getActivity(), "网络请求失败，请检查网络是否开启");
			}
			
			@Override
			public void onFinished() {
				// Runs after both success and failure, so the week is always requested once the
				// class call ends, with the class id known on success. Position 1 is used whatever
				// the current selection is.
				loadWeekClasses(dateItems.get(1).formatDate());
			}
		});
    }
    
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Runs after onViewCreated, so the day arrays are filled before initWeekViews uses them.
		super.onActivityCreated(savedInstanceState);
		//显示数据
		if(classObject != null && MyDB.currentCourseId == null){
			// With a cached class and no course id, the summary is shown at once.
			showClassInfo();
			initWeekViews();
			
			// For these two class ids the week is not loaded, and the remind layout shows a
			// no-live-lessons message instead.
			if(classObject.getClass_id().equals("159") || classObject.getClass_id().equals("716")){
				line1Layout.setVisibility(View.INVISIBLE);
				line2Layout.setVisibility(View.INVISIBLE);
				line3Layout.setVisibility(View.INVISIBLE);
				noNetLayoutView.setVisibility(View.VISIBLE);
				remindImage.setImageResource(R.drawable.img_empty);
				remindView.setText("暂无直播课程，请查看课程回顾");
				return;
			}
			loadWeekClasses(dateItems.get(selectedDay).formatDate());
		}
		else if(MyDB.currentCourseId != null){
			// With a course id set, the strip is built from today and the week is loaded here as
			// well as from the finish step of loadMyClass.
			initWeekViews();
			loadWeekClasses(dateItems.get(selectedDay).formatDate());	
		}
	}
	
	
    @Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getFragmentName());
		// Only the most recent request is held, because every load overwrites pendingRequest.
		if(pendingRequest != null){
			pendingRequest.cancel();
		}
		if(calendarPopup != null){
			calendarPopup.dismiss();
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(getFragmentName());
		
		// MyDB.listsStale is cleared before reloading, so one stale mark causes one reload, and
		// only while the fragment is visible to the user.
		if(MyDB.listsStale && getUserVisibleHint()){
			MyDB.listsStale = false;
			loadMyClass();
		}
		
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Must run before showClassInfo, whose layout listener writes into these params.
		pointLayoutParams = (RelativeLayout.LayoutParams) pointView.getLayoutParams();
		//数组初始化
		dayLayouts[0] = day1Layout;
		dayLayouts[1] = day2Layout;
		dayLayouts[2] = day3Layout;
		dayLayouts[3] = day4Layout;
		dayLayouts[4] = day5Layout;
		dayLayouts[5] = day6Layout;
		dayLayouts[6] = day7Layout;
		
		becheckLayouts[0] = becheck1Layout;
		becheckLayouts[1] = becheck2Layout;
		becheckLayouts[2] = becheck3Layout;
		becheckLayouts[3] = becheck4Layout;
		becheckLayouts[4] = becheck5Layout;
		becheckLayouts[5] = becheck6Layout;
		becheckLayouts[6] = becheck7Layout;

		weekViews[0] = week1View;
		weekViews[1] = week2View;
		weekViews[2] = week3View;
		weekViews[3] = week4View;
		weekViews[4] = week5View;
		weekViews[5] = week6View;
		weekViews[6] = week7View;

		dayViews[0] = day1View;
		dayViews[1] = day2View;
		dayViews[2] = day3View;
		dayViews[3] = day4View;
		dayViews[4] = day5View;
		dayViews[5] = day6View;
		dayViews[6] = day7View;
		// Without a course id the cached class from MyDB is used; otherwise the class is fetched.
		if(MyDB.currentCourseId == null){
			classObject = MyDB.classInfo;
		}else if(MyDB.currentCourseId != null){
			loadMyClass();
		}
	}
	/**
	 * 取消弹出框
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser)
	{
		super.setUserVisibleHint(isVisibleToUser);
		// Dismissing when the page becomes hidden stops the popup from staying on screen over
		// other content.
		if(!isVisibleToUser && calendarPopup != null){
			calendarPopup.dismiss();
		}
	}
	/**
	 * 重做一份试卷
	 */
	private void redoTest(final ClassReviewObject classReviewObject)
	{
		// Resets the test on the server before it is retaken.
		RequestParams params = new RequestParams(ApiUrls.redoTestUrl);

		if(classReviewObject != null){
			params.addBodyParameter("class_id", classReviewObject.getClass_id());
			params.addBodyParameter("uid", MyDB.userId);
			params.addBodyParameter("tid", classReviewObject.getTest());
			
			pendingRequest = HttpHelper.postForString(getContext(), params, true,new ResponseCallback.StringCallback() {
				
				@Override
				public void onSuccess(String response) {
					// Loading is hidden here because onFinished does nothing.
					hideLoading();
					if(InternetTool.getInstance().isSuccess(response)){
						MobclickAgent.onEvent(getActivity(), PageKeys.answerPage);
						Intent intent = new Intent(getActivity(),DoAsksActivity.class);
						intent.putExtra("test", classReviewObject.getTest());
						intent.putExtra("lessionName", classReviewObject.getName());
						intent.putExtra("schedule_id", classReviewObject.getSchedule_id());
						// isRedo marks this launch as a retake.
						intent.putExtra("isRedo", true);
						startActivity(intent);
						MyTransition.ComeIn(getActivity());
					}else{
						ILog.showMessageDialog(getActivity(), "重置失败");
					}
				}
				
				@Override
				public void onError(Result<String> result) {
					ILog.showMessageDialog(getActivity(), "重置失败");
				}
				
				@Override
				public void onFinished() {
					
				}
			});
		}
	}
	
    class RoomDialogClickListener implements View.OnClickListener
    {

	@Override
	public void onClick(View v) {
		
		// Shared by the close icon and the copy text of whichever room dialog was built last.
		switch (v.getId())
		{
		case R.id.close_view:
			roomDialog.cancel();
			break;
		case R.id.copy_password_tv:
			if (passwordView != null)
			{
				// 得到剪切板管理器
				ClipboardManager clipboard = (ClipboardManager)getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
				// Copies the shown password through the legacy clipboard text API. The toast
				// appears only when the password is not empty.
				String roomPwd = (String) passwordView.getText();
				clipboard.setText(roomPwd);// 设置
				if(roomPwd.length() > 0){
					ILog.makeTextShort("复制密码成功!");
				}
				
			}
			break;
		default:
			break;
		}

	}
    	
    }
    /**
	 * 持有界面弱引用的Handler
	 */
    static class FragmentHandler extends Handler 
    {
		/**
		 * A weak reference, so delayed messages do not keep a destroyed fragment alive. Messages
		 * that arrive after the fragment is collected are dropped.
		 */
		WeakReference<OnlineClassFragment> fragmentRef;
	   public FragmentHandler(OnlineClassFragment fragment)
	    {
		  fragmentRef = new WeakReference<OnlineClassFragment>(fragment);
	    }
		   
		   @Override
	       public void handleMessage(Message message) 
		   {
		    super.handleMessage(message);
		    if (fragmentRef == null || fragmentRef.get() == null)
			  return;
		   switch (message.what) 
		   {
		    // Message 1 comes from the popup's dismiss listener.
		    case 1:
		       fragmentRef.get().calendarButton.setEnabled(true);
			   break;
			// Message 2 comes from the success path of submitScores.
			case 2:
				if (fragmentRef.get().scoreDialog != null && fragmentRef.get().scoreDialog.isShowing()) 
					fragmentRef.get().scoreDialog.dismiss();
			   break;
			}
	  }
	}  
    /**
     * Created along with the fragment instance, before any popup or report can post to it.
     */
    private FragmentHandler handler = new FragmentHandler(this);
    
}
