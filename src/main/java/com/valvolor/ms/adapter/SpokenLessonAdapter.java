/*
 * Lists lesson slots that a user can book or unbook. Each row shows the title, date and time
 * range, capacity, teacher, and a booking button styled from course_status (0 bookable, 1 booked,
 * 2 full) and from how close the start time is. A tap on the button reaches the holder's xUtils
 * event handler, which checks the suspension preference and then calls appoint directly or, after
 * a confirmation dialog, cancelAppoint. Both methods post the row's fields plus the mode to a
 * reservation endpoint, update course_status on success, refresh through notifyDataSetChanged
 * (which also closes the loading dialog) and post an IntBox(mode) on EventBus when finished.
 */
package com.valvolor.ms.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvolor.ms.R;
import com.valvolor.ms.config.ApiUrls;
import com.valvolor.ms.config.MyDB;
import com.valvolor.ms.config.PageKeys;
import com.valvolor.ms.dialog.AppointSuccessDialog;
import com.valvolor.ms.dialog.LoadingDialog;
import com.valvolor.ms.dialog.MsgDialog;
import com.valvolor.ms.e.IntBox;
import com.valvolor.ms.http.HttpHelper;
import com.valvolor.ms.http.Result;
import com.valvolor.ms.http.ResponseCallback;
import com.valvolor.ms.util.ILog;
import com.valvolor.ms.util.ImageLoader;
import com.valvolor.ms.util.InternetTool;
import com.valvolor.ms.util.Tool;
import com.valvolor.ms.value.SpokenLessonObject;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class SpokenLessonAdapter extends BaseAdapter {

    /**
     * The mode chooses the row icon, the psstype value sent with requests and the analytics event
     * logged on a tap; any mode other than MODE_SPOKEN logs the elective events.
     */
    private final int MODE_SPOKEN = 0, MODE_CHOOSE = 1, MODE_APPOINT = 2;
    private Context context;
    private List<SpokenLessonObject> lessons = new ArrayList<SpokenLessonObject>();
    private ImageLoader imageLoader;
    private String peopleCountFormat;
    /**
     * Only the latest request is kept, since every appoint or cancelAppoint call overwrites it, so
     * cancelRequest cancels only that one.
     */
    private org.xutils.common.Callback.Cancelable request;
    private int mode = 0;
    private ColorStateList choosingTextColor;
    /**
     * Read in getView only, so setBottomVisible takes effect when rows are next built.
     */
    private boolean bottomVisible = true;
    private LoadingDialog loadingDialog;
    /**
     * Created on the first successful booking and reused after that.
     */
    private AppointSuccessDialog successDialog;
    /**
     * Closes the booking-success dialog when the delayed message sent after a successful booking
     * arrives, unless the screen, and the dialog's window with it, is gone by then.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The context must be an Activity, or this cast throws ClassCastException.
            if (successDialog != null && !((Activity) context).isDestroyed()) {
                successDialog.dismiss();
            }
        }
    };

    /**
     * The lessons list must be non-null because getCount calls size on it, and it is kept as the
     * caller's instance.
     */
    public SpokenLessonAdapter(Context context, List<SpokenLessonObject> lessons, int mode) {
        this.context = context;
        this.lessons = lessons;
        imageLoader = ImageLoader.getInstance();
        peopleCountFormat = context.getResources().getString(R.string.spoken_lesson_people_count);
        this.mode = mode;
        choosingTextColor = context.getResources().getColorStateList(R.color.selector_adapter_choose_class_text);
    }

    //填充日期文本
    private void fillTimeText(int position, TextView timeDetailView, TextView timeView) {
        // start_date and end_date are epoch seconds as text. Both must be present, or neither view
        // is set. timeView gets the text between the year character and the space, which is the
        // month and day, and timeDetailView gets the two HH:mm parts joined with " - ".
        SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
        String startDate = lessons.get(position).getStart_date();
        String endDate = lessons.get(position).getEnd_date();
        if (Tool.isStringEnable(startDate) && Tool.isStringEnable(endDate)) {
            // The multiplication is done in long with 1000L; in int, any second count above
            // 2147483 would overflow.
            long start = Integer.parseInt(startDate.trim()) * 1000L;
            long end = Integer.parseInt(endDate.trim()) * 1000L;
            String startTime = format.format(new Date(start));
            String endTime = format.format(new Date(end));
            timeView.setText(startTime.substring(startTime.indexOf("年") + 1, startTime.indexOf(" ")));
            timeDetailView.setText(startTime.substring(startTime.indexOf(" ") + 1, startTime.length()) + " - "
                    + endTime.substring(endTime.indexOf(" ") + 1, endTime.length()));
        }
    }

    //关闭对话框
    private void dismissDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    //取消网络请求
    public void cancelRequest() {
        // Cancels the last request that appoint or cancelAppoint started, if there is one.
        if (request != null) {
            request.cancel();
        }
    }

    //选课口语网络请求
    public void appoint(final int position) {
        // The position is captured for the callbacks, so the list order must stay the same until
        // the response arrives; otherwise a different lesson gets its status changed.
        SpokenLessonObject sObject = lessons.get(position);
        RequestParams params = new RequestParams(ApiUrls.submitReservationUrl);
        params.addBodyParameter("uid", MyDB.userId);
        params.addBodyParameter("class_id", sObject.getClass_id());
        params.addBodyParameter("course_id", sObject.getCourse_id());
        params.addBodyParameter("schedule_id", sObject.getSchedule_id());
        params.addBodyParameter("lesson_id", sObject.getLesson_id());
        params.addBodyParameter("start_date", sObject.getStart_date());
        params.addBodyParameter("end_date", sObject.getEnd_date());
        params.addBodyParameter("psstype", "" + mode);
        request = HttpHelper.postForString(context, params, true, new ResponseCallback.StringCallback() {
            @Override
            public void onError(Result<String> result) {
                ILog.e(context.getClass().getSimpleName(), result.getMessage());
                ILog.showMessageDialog(context, "网络请求失败，请检查网络是否开启");
            }

            @Override
            public void onSuccess(String t) {
                // A success flag from the server marks the lesson booked (status 1) and refreshes
                // the rows, which closes the loading dialog. The success dialog is shown and then
                // closed 2000 ms later by the handler, which ignores the message code 1.
                if (InternetTool.getInstance().isSuccess(t)) {
                    lessons.get(position).setCourse_status(1);
                    notifyDataSetChanged();
                    if (successDialog == null) {
                        successDialog = new AppointSuccessDialog(context);
                    }
                    successDialog.show();
                    handler.sendEmptyMessageDelayed(1, 2000);
                } else {
                    ILog.showMessageDialog(context, InternetTool.getInstance().getMsg(t) + "");
                }
            }

            @Override
            public void onFinished() {
                // The IntBox with the current mode is posted on the default EventBus whatever the
                // outcome, and the same post is made after a cancellation.
                EventBus.getDefault().post(new IntBox(mode));
            }
        });
    }

    public void setBottomVisible(boolean visible) {
        bottomVisible = visible;
    }

    //取消预约网络请求
    public void cancelAppoint(final int position) {
        // Sends the same fields as appoint to the cancellation URL, and on success returns the
        // lesson to bookable (status 0).
        SpokenLessonObject sObject = lessons.get(position);
        RequestParams params = new RequestParams(ApiUrls.unSubmitReservationUrl);
        params.addBodyParameter("uid", MyDB.userId);
        params.addBodyParameter("class_id", sObject.getClass_id());
        params.addBodyParameter("course_id", sObject.getCourse_id());
        params.addBodyParameter("schedule_id", sObject.getSchedule_id());
        params.addBodyParameter("lesson_id", sObject.getLesson_id());
        params.addBodyParameter("start_date", sObject.getStart_date());
        params.addBodyParameter("end_date", sObject.getEnd_date());
        params.addBodyParameter("psstype", "" + mode);
        request = HttpHelper.postForString(context, params, true, new ResponseCallback.StringCallback() {
            @Override
            public void onError(Result<String> result) {
                ILog.e(context.getClass().getSimpleName(), result.getMessage());
                ILog.showMessageDialog(context, "网络请求失败，请检查网络是否开启");
            }

            @Override
            public void onSuccess(String t) {
                if (InternetTool.getInstance().isSuccess(t)) {
                    lessons.get(position).setCourse_status(0);
                    notifyDataSetChanged();
                } else {
                    ILog.showMessageDialog(context, InternetTool.getInstance().getMsg(t) + "");
                }
                dismissDialog();
            }

            @Override
            public void onFinished() {
                EventBus.getDefault().post(new IntBox(mode));
            }
        });
    }

    @Override
    public int getCount() {
        return lessons.size();
    }

    @Override
    public Object getItem(int position) {
        return lessons.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SpokenLessonViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_spoken_lesson, null);
            viewHolder = new SpokenLessonViewHolder();
            // xUtils fills the holder's @ViewInject fields and wires the @Event click handler once
            // per inflated row. Recycled rows reuse that holder through the tag.
            x.view().inject(viewHolder, convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (SpokenLessonViewHolder) convertView.getTag();
        }
        viewHolder.titleText.setText(lessons.get(position).getCourse_name() + "：" + lessons.get(position).getLession_name());
        fillTimeText(position, viewHolder.timeDetailText, viewHolder.timeText);
        // A max_number of "0" means no limit and shows a fixed label; any other value, including a
        // missing one, is formatted into the people-count string.
        if (Tool.isStringEnable(lessons.get(position).getMax_number()) && lessons.get(position).getMax_number().equals("0")) {
            viewHolder.peopleCountText.setText("不限额");
        } else {
            viewHolder.peopleCountText.setText(String.format(peopleCountFormat, lessons.get(position).getMax_number()));
        }
        viewHolder.teacherText.setText(lessons.get(position).getTeacherInfo().getTeacher());
        imageLoader.disPlayImage(lessons.get(position).getTeacherInfo().getSmallPic(), viewHolder.teacherHeaderIcon);
        if (mode == MODE_SPOKEN) {
            viewHolder.mainIcon.setImageResource(R.drawable.appoint_spoken);
        } else if (mode == MODE_CHOOSE) {
            viewHolder.mainIcon.setImageResource(R.drawable.appoint_choose);
        } else if (mode == MODE_APPOINT) {
            viewHolder.mainIcon.setImageResource(R.drawable.appoint);
        }
        //在这个地方为view赋值
        viewHolder.classroomView.setTag(position);
        viewHolder.reportView.setTag(position);
        viewHolder.prepareView.setTag(position);
        // The position is stored on the tappable views every time a row is bound, because recycled
        // rows move to new positions and the click handler reads it back.
        viewHolder.appointButton.setTag(position);
        if (bottomVisible) {
            viewHolder.bottomView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.bottomView.setVisibility(View.GONE);
        }
        //预约按钮
        int status = lessons.get(position).getCourse_status();
        // Status 0 shows a bookable button, 1 a cancel button using the selector colours, and 2 a
        // disabled full button. Other values leave the button as it was.
        if (status == 0) {
            viewHolder.appointButton.setClickable(true);
            viewHolder.appointButton.setText("预约");
            viewHolder.appointButton.setBackgroundResource(R.drawable.shape_feedback_up_btn);
            viewHolder.appointButton.setTextColor(0xFFFFFFFF);
        } else if (status == 1) {
            viewHolder.appointButton.setClickable(true);
            viewHolder.appointButton.setText("取消预约");
            viewHolder.appointButton.setBackgroundResource(R.drawable.selector_adapter_choose_class_btn);
            viewHolder.appointButton.setTextColor(choosingTextColor);
        } else if (status == 2) {
            viewHolder.appointButton.setClickable(false);
            viewHolder.appointButton.setText("人数已满");
            viewHolder.appointButton.setBackgroundResource(R.drawable.shape_btn_disclick);
            viewHolder.appointButton.setTextColor(0xFFFFFFFF);
        }
        //StartTime - ServerTime <= 2h,不允许点击
        String startDate = lessons.get(position).getStart_date();
        if (Tool.isStringEnable(startDate)) {
            // Both values are in seconds, with getTimestamp as the comparison time. A start of
            // 10000 against 3000 gives 7000, which is not above 7200 (2 * 3600), so the button is
            // disabled and greyed while its label from the status above stays.
            long intervalTime = Long.parseLong(startDate.trim()) - lessons.get(position).getTimestamp();
            if (intervalTime <= 2 * 3600) {
                viewHolder.appointButton.setClickable(false);
                viewHolder.appointButton.setBackgroundResource(R.drawable.shape_btn_disclick);
                viewHolder.appointButton.setTextColor(0xFFFFFFFF);
            }
        }
        //无开课状态
        if (lessons.get(position).isCancel()) {
            viewHolder.cancelView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.cancelView.setVisibility(View.GONE);
        }
        //报告状态
        if (Tool.isStringEnable(lessons.get(position).getReport_status()) && lessons.get(position).getReport_status().equals("false")) {
            // Only a report_status of exactly "false" gets the active report background; a missing
            // status or any other value gets the unavailable one.
            viewHolder.reportText.setBackgroundResource(R.drawable.shape_choose_class_report_item);
        } else {
            viewHolder.reportText.setBackgroundResource(R.drawable.shape_choose_class_unable);
        }
        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        dismissDialog();
        super.notifyDataSetChanged();
    }

    class SpokenLessonViewHolder {
        @ViewInject(R.id.spoken_lesson_main_iv)
        private ImageView mainIcon;
        @ViewInject(R.id.spoken_lesson_title_tv)
        private TextView titleText;
        @ViewInject(R.id.spoken_lesson_people_count_tv)
        private TextView peopleCountText;
        @ViewInject(R.id.spoken_lesson_appoint_btn)
        private Button appointButton;
        @ViewInject(R.id.spoken_lesson_time_tv)
        private TextView timeText;
        @ViewInject(R.id.spoken_lesson_time_detail_tv)
        private TextView timeDetailText;
        @ViewInject(R.id.spoken_lesson_teacher_tv)
        private TextView teacherText;
        @ViewInject(R.id.spoken_lesson_teacher_header_iv)
        private ImageView teacherHeaderIcon;
        @ViewInject(R.id.spoken_lesson_bottom_lv)
        private View bottomView;
        @ViewInject(R.id.spoken_lesson_classroom)
        private View classroomView;
        @ViewInject(R.id.spoken_lesson_report)
        private View reportView;
        @ViewInject(R.id.spoken_lesson_report_tv)
        private TextView reportText;
        @ViewInject(R.id.spoken_lesson_do_prepare)
        private View prepareView;
        @ViewInject(R.id.spoken_lesson_cancle_v)
        private View cancelView;

        /**
         * A suspended user (preference value 1) gets only a toast, for booking and cancelling
         * alike. Status 0 logs the mode's booking event and books at once. Status 1 asks for
         * confirmation first; its left button logs the mode's cancel event and calls
         * cancelAppoint, and its right button has no listener. Status 2 does nothing here.
         */
        @Event(R.id.spoken_lesson_appoint_btn)
        private void onSpokenLessonAppointBtnClick(View view) {
            int suspendStatus = MyDB.getUserPrefs(context).getInt(MyDB.suspendKey, 0);
            if (suspendStatus == 1) {
                ILog.makeTextShort("休学状态中，无法取消预约");
            } else {
                // This is the position stored on the button in getView.
                final int position = (Integer) view.getTag();
                int status = lessons.get(position).getCourse_status();
                if (status == 0) {
                    if (mode == MODE_SPOKEN) {
                        MobclickAgent.onEvent(context, PageKeys.oralListSubscribePage);
                    } else {
                        MobclickAgent.onEvent(context, PageKeys.electiveListSubscribePage);
                    }
                    appoint(position);
                } else if (status == 1) {
                    new MsgDialog(context).setMessage("取消预约将返还一次预约次数。\n是否取消？")
                            .setLeftButton("取消预约", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (mode == MODE_SPOKEN) {
                                        MobclickAgent.onEvent(context, PageKeys.oralListSubscribeCancelPage);
                                    } else {
                                        MobclickAgent.onEvent(context, PageKeys.electiveListSubscribeCancelPage);
                                    }
                                    cancelAppoint(position);
                                }
                            }).setRightButton("继续上课", null).show();
                }
            }
        }
    }
}
