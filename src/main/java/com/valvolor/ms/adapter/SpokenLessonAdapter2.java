/*
 * Lists the signed-in user's booked lessons for one course type in a RecyclerView, and lets the
 * user book, cancel, check in, or view the classroom for each lesson. The row layout depends on
 * displayState and hintText: rows can be a hint header, lesson rows, a footer button, or an
 * empty-state row. loadCardState sets both from the static card maps in GetUserCardInfo.
 * getItemCount, getItemViewType, createHolder and bindLesson all read that shared state, so it has
 * to be set before a redraw. Clicks go through LessonViewHolder.onClick, which may send an
 * HttpHelper request; the success callback edits the lessons list in place and calls
 * notifyDataSetChanged. context is assigned only in createHolder, from the parent view, and every
 * other use of it depends on that having happened.
 */
package com.valvolor.ms.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvolor.ms.R;
import com.valvolor.ms.activity.AppointmentActivity;
import com.valvolor.ms.activity.AppointmentRecordActivity;
import com.valvolor.ms.config.ApiUrls;
import com.valvolor.ms.config.MyDB;
import com.valvolor.ms.config.PageKeys;
import com.valvolor.ms.datahandler.GetClassRegister;
import com.valvolor.ms.datahandler.GetUserCardInfo;
import com.valvolor.ms.dialog.AppointSuccessDialog;
import com.valvolor.ms.dialog.LoadingDialog;
import com.valvolor.ms.dialog.MsgDialog;
import com.valvolor.ms.http.HttpHelper;
import com.valvolor.ms.http.ResponseCallback;
import com.valvolor.ms.http.Result;
import com.valvolor.ms.util.ILog;
import com.valvolor.ms.util.ImageLoader;
import com.valvolor.ms.util.InternetTool;
import com.valvolor.ms.util.MyTransition;
import com.valvolor.ms.util.Tool;
import com.valvolor.ms.value.SpokenLessonObject;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xutils.common.Callback.Cancelable;
import org.xutils.http.RequestParams;

public class SpokenLessonAdapter2 extends RecyclerView.Adapter {
    /**
     * Each call to showRegisterDialog builds a new dialog, so these fields always refer to the
     * most recent check-in dialog and its message view.
     */
    Dialog registerDialog;
    TextView registerTimeTv;
    /**
     * Hold the most recent classroom dialog and its password view. clickListener reads both, and
     * showRoomDialog assigns them before it attaches that listener.
     */
    Dialog roomDialog;
    TextView passwordTv;
    /**
     * Taken from the RecyclerView's parent the first time a holder is created. The analytics
     * calls, dialogs and activity starts below all use it, and the header, footer and dismiss code
     * cast it to Activity.
     */
    private Context context;
    /**
     * Never null after construction: the constructor keeps the caller's list itself, or a new
     * empty list if none was given. Removals in cancelReservation therefore show up in the
     * caller's list too.
     */
    private List<SpokenLessonObject> lessons;
    /**
     * Also chooses the analytics keys, the row icon, the empty-state strings, which card map
     * loadCardState reads, and the psstype value sent with booking requests.
     */
    private int courseType = 0;//0:口语课,1:指定课
    /**
     * Read from resources when the first lesson row is created. bindLesson passes each lesson's
     * max_number into it.
     */
    private String peopleCountFormat;
    private ColorStateList chooseTextColor;
    /**
     * Shows or hides the action bar under each lesson row. The setter does not redraw, so the
     * change appears on the next bind.
     */
    private boolean bottomVisible = true;
    /**
     * When false, the empty-state content is not shown. In state -2 it is hidden with INVISIBLE,
     * which keeps its space.
     */
    private boolean emptyVisible = false;
    private LoadingDialog progressDialog;
    /**
     * Each new request replaces this handle, so cancelRequest can only cancel the most recent one.
     */
    private Cancelable requestHandle;
    /**
     * Created on the first successful booking and reused after that. dismissHandler closes it two
     * seconds after each show.
     */
    private AppointSuccessDialog reserveDialog;
    /**
     * Also written by getItemCount whenever the list is empty. Row count, view type and binding
     * all branch on it.
     */
    public int displayState = 0;//0:正常状态,1正常状态顶部提示，-2没有预约课，顶部提示，-1没有预约课无顶部提示
    /**
     * This Handler is bound to the looper of the thread that creates the adapter. The delayed
     * dismiss therefore runs on that thread, and is skipped once the screen, and the dialog's
     * window with it, is gone.
     */
    Handler dismissHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (reserveDialog != null && !((Activity) context).isDestroyed()) {
                reserveDialog.dismiss();
            }
        }
    };
    /**
     * Text for the header row. loadCardState sets it, and when it fails Tool.isStringEnable no
     * header row is counted.
     */
    private String hintText;//顶部提示语
    private ImageLoader imageLoader;
    /**
     * Shared by the close and copy buttons of the classroom dialog. It reads roomDialog and
     * passwordTv, which showRoomDialog set.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.close_view:
                    roomDialog.cancel();
                    break;
                case R.id.copy_password_tv:
                    if (passwordTv != null) {
                        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                        String password = (String) passwordTv.getText();
                        // The clipboard is written even when the password is empty. The toast
                        // appears only when there was something to copy.
                        cmb.setText(password);
                        if (password.length() > 0) {
                            ILog.makeTextShort("复制密码成功!");
                        }
                    }
                    break;
            }
        }
    };

    /**
     * The course type is fixed here for the life of the adapter. No context is available yet; it
     * arrives with the first createHolder call.
     */
    public SpokenLessonAdapter2(ArrayList<SpokenLessonObject> data, int type) {
        this.lessons = data == null ? new ArrayList<SpokenLessonObject>() : data;
        imageLoader = ImageLoader.getInstance();
        this.courseType = type;
    }

    /**
     * The view types for lesson, header and footer rows. The two empty states use displayState
     * itself (-2 or -1) as their view type, so they can never clash with these.
     */
    private final int viewTypeItem = 0;
    private final int viewTypeHeader = 1;
    private final int viewTypeFooter = 2;

    /**
     * Returns one row per lesson plus the extra rows. With an empty list and a hint there are 2
     * rows (header and empty) and the state becomes -2; with an empty list and no hint there is 1
     * row and the state becomes -1. With 3 lessons, state 1 and a hint, the count is 3 + header +
     * footer = 5; otherwise it is 3 + footer = 4. Because this method writes displayState for
     * empty lists, getItemViewType and bindLesson see the empty state only after a count has been
     * taken.
     */
    @Override
    public int getItemCount() {
        int size;
        if (lessons == null || lessons.size() == 0) {
            if (Tool.isStringEnable(hintText)) {
                displayState = -2;
                size = 2;
            } else {
                displayState = -1;
                size = 1;
            }
        } else if (displayState == 1 && Tool.isStringEnable(hintText)) {
            size = lessons.size() + 2;
        } else {
            size = lessons.size() + 1;
        }
        return size;
    }

    /**
     * Inflates the layout that matches the view type and wraps it in a LessonViewHolder, which
     * looks up only the views that this type uses. It also captures context from the parent on the
     * first call.
     */
    public LessonViewHolder createHolder(ViewGroup parent, int viewType) {
        LessonViewHolder holder;
        if (context == null) {
            context = parent.getContext();
        }

        // Both empty states share one layout. The holder constructor attaches a click listener for
        // -2 only.
        if (viewType == -2 || viewType == -1) {
            View convertView = LayoutInflater.from(context).inflate(
                    R.layout.empty_appointment,
                    parent, false);
            holder = new LessonViewHolder(convertView, viewType);
        } else if (viewType == viewTypeHeader) {
            View view = LayoutInflater.from(context).inflate(R.layout.adapter_appointment_remind, parent, false);
            holder = new LessonViewHolder(view, viewType);
        } else if (viewType == viewTypeFooter) {
            View footer = LayoutInflater.from(context).inflate(R.layout.footer_spoken_class, parent, false);
            holder = new LessonViewHolder(footer, viewType);
        } else {
            // These resource lookups run once per adapter, when the first lesson row is created.
            if (peopleCountFormat == null) {
                peopleCountFormat = context.getResources()
                        .getString(R.string.spoken_lesson_people_count);
            }
            if (chooseTextColor == null) {
                chooseTextColor = context.getResources().getColorStateList(R.color.selector_adapter_choose_class_text);
            }
            View convertView = LayoutInflater.from(context).inflate(
                    R.layout.adapter_recycle_spoken_lesson,
                    parent, false);
            holder = new LessonViewHolder(convertView, viewType);
        }
        return holder;
    }

    /**
     * The cast always succeeds, because every holder comes from createHolder.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder h, int position) {
        bindLesson((LessonViewHolder) h, position);
    }

    /**
     * Fills a holder for a given position according to displayState. It touches only the views
     * that exist for the matching view type, so its branches must follow the same mapping as
     * getItemViewType.
     */
    public void bindLesson(LessonViewHolder holder, int position) {
        if (displayState == 0 || displayState == 1) {
            // In state 1, row 0 is the header built for viewTypeHeader, and only leastTv exists on
            // it.
            if (position == 0 && displayState == 1) {
                if (Tool.isStringEnable(hintText)) {
                    holder.leastTv.setText(hintText);
                }
            } else {
                // The last row in either state is the footer. Its index minus displayState equals
                // lessons.size(), so it skips all of the lesson binding below.
                if (position - displayState < lessons.size()) {
                    // In state 1 row 0 is the hint header, so row n shows lessons.get(n - 1); in
                    // state 0 row n shows lessons.get(n). The size check keeps the footer row from
                    // indexing past the list.
                    int pos = position - displayState;
                    // The title is the course name and the lesson name joined by a full-width
                    // colon.
                    holder.titleTv.setText(lessons.get(pos).getCourse_name() + "：" + lessons.get(pos).getLession_name());
                    fillTimeViews(pos, holder.timeDetailTv, holder.timeTv);

                    // A max_number of "0" is shown as unlimited. Any other value, including one
                    // that fails Tool.isStringEnable, is passed as it is into peopleCountFormat.
                    if (Tool.isStringEnable(lessons.get(pos).getMax_number()) && lessons.get(pos).getMax_number().equals("0")) {
                        holder.peopleCountTv.setText("不限额");
                    } else {
                        holder.peopleCountTv.setText(String.format(peopleCountFormat, lessons.get(pos).getMax_number()));
                    }

                    holder.teacherTv.setText(lessons.get(pos)
                            .getTeacherInfo().getTeacher());

                    imageLoader.disPlayImage(lessons.get(pos)
                                    .getTeacherInfo().getSmallPic(),
                            holder.teacherHeaderIv);
                    // Only types 0, 1 and 2 set an icon. Any other value leaves the image the
                    // recycled view already had.
                    if (this.courseType == 0) {
                        holder.mainIv.setImageResource(R.drawable.appoint_spoken);
                    } else if (this.courseType == 1) {
                        holder.mainIv.setImageResource(R.drawable.appoint_choose);
                    } else if (this.courseType == 2) {
                        holder.mainIv.setImageResource(R.drawable.appoint);
                    }
                    // The tags hold the list index that the click handlers use to look up the
                    // lesson. Every change this class makes to lessons is followed by
                    // notifyDataSetChanged, which rebinds them.
                    holder.classroomView.setTag(pos);
                    holder.reportView.setTag(pos);
                    holder.appointView.setTag(pos);
                    if (bottomVisible) {
                        holder.bottomLayout.setVisibility(View.VISIBLE);
                    } else {
                        holder.bottomLayout.setVisibility(View.GONE);
                    }
                    //预约按钮状态
                    int course_status = lessons.get(pos).getCourse_status();
                    // Status 0 means the lesson can be booked, 1 means it is booked and can be
                    // cancelled, and 2 means it is full and cannot be tapped.
                    if (course_status == 0) {
                        holder.appointView.setClickable(true);
                        holder.appointTv.setText("预约");
                    } else if (course_status == 1) {
                        holder.appointView.setClickable(true);
                        holder.appointTv.setText("取消\n预约");
                    } else if (course_status == 2) {
                        holder.appointView.setClickable(false);
                        holder.appointTv.setText("人数\n已满");
                    }
                    // A recycled row may still be grey from a lesson that starts soon.
                    holder.appointTv.setBackgroundResource(R.drawable.shape_feedback_up_btn);
                    String startDate = lessons.get(pos).getStart_date();
                    if (Tool.isStringEnable(startDate)) {
                        // start_date is epoch seconds as text. A value that is not a number makes
                        // Long.parseLong throw NumberFormatException.
                        long startSeconds = Long.parseLong(startDate.trim());
                        // Multiplying by 1000 and dividing back gives nowSeconds equal to
                        // getTimestamp(), the server's current time in seconds.
                        Date serverDate = new Date(lessons.get(pos).getTimestamp() * 1000L);// 服务器当前时间
                        long nowSeconds = serverDate.getTime() / 1000;
                        long value = startSeconds - nowSeconds;
                        // Booking is locked once the lesson starts within two hours of server
                        // time, or has already started. Both values are epoch seconds. If start is
                        // nowSeconds + 3600, value is 3600, which is not above 7200, so the button is
                        // disabled and greyed.
                        if (value <= 2 * 60 * 60) {
                            holder.appointView.setClickable(false);
                            holder.appointTv
                                    .setBackgroundResource(R.drawable.shape_choose_report_unable);
                            holder.appointTv.setTextColor(Color.WHITE);
                        }
                    }

                    String reportStatus = lessons.get(pos).getReport_status();
                    // Only the exact text "false" (not yet checked in) gets the active style.
                    // "true", empty or missing values get the greyed style, and both styles use
                    // white text.
                    if (Tool.isStringEnable(reportStatus) && lessons.get(pos).getReport_status().equals("false")) {//没有报到
                        holder.reportTv
                                .setBackgroundResource(R.drawable.shape_choose_class_report_item);
                        holder.reportTv.setTextColor(Color.WHITE);
                    } else {
                        holder.reportTv
                                .setBackgroundResource(R.drawable.shape_choose_report_unable);
                        holder.reportTv.setTextColor(Color.WHITE);
                    }
                    // Shows the cancelled overlay when the lesson is flagged as cancelled, and
                    // hides it otherwise so a recycled row does not keep it.
                    if (lessons.get(pos).isCancel()) {
                        holder.cancelView.setVisibility(View.VISIBLE);
                    } else {
                        holder.cancelView.setVisibility(View.GONE);
                    }
                }
            }
        } else if (displayState == -2) {
            // In state -2, row 0 is the hint header and row 1 is the empty layout.
            if (position == 0) {//待选课遮罩，顶部提示
                if (Tool.isStringEnable(hintText)) {
                    holder.leastTv.setText(hintText);
                }
            } else {
                if (emptyVisible) {
                    holder.emptyContentView.setVisibility(View.VISIBLE);
                    holder.remainToChooseTv.setVisibility(View.VISIBLE);
                    // For course type 2 neither string is set, so remainTv keeps its inflated
                    // text.
                    if (this.courseType == 0) {
                        holder.remainTv.setText(R.string.cjoose_class_spoken_empty);
                    } else if (this.courseType == 1) {
                        holder.remainTv.setText(R.string.cjoose_class_choose_empty);
                    }
                } else {
                    holder.emptyContentView.setVisibility(View.INVISIBLE);
                }
            }
        } else if (displayState == -1 && emptyVisible) {//没有预约课和待选课
            if (emptyVisible) {
                holder.emptyContentView.setVisibility(View.VISIBLE);
                holder.remainToChooseTv.setVisibility(View.GONE);
                if (this.courseType == 0) {
                    holder.remainTv.setText(R.string.choose_class_spoken_none);
                } else if (this.courseType == 1) {
                    holder.remainTv.setText(R.string.choose_class_choose_none);
                }
            } else {
                holder.emptyContentView.setVisibility(View.INVISIBLE);
            }
        }

    }

    /**
     * Does not redraw. loadCardState calls setDisplayState right after this, and that call
     * redraws.
     */
    public void setHintText(String hintText) {
        this.hintText = hintText;
    }

    /**
     * Goes through refresh, so the card state and the hint are rebuilt from the card maps before
     * the list redraws.
     */
    public void setEmptyVisible(boolean emptyVisible) {
        this.emptyVisible = emptyVisible;
        this.refresh();
    }

    /**
     * Maps a row index to a view type from displayState. With 3 lessons in state 0, rows 0 to 2
     * are items and row 3 is the footer. In state 1, row 0 is the header, rows 1 to 3 are items
     * and row 4 is the footer. In state -2, row 0 is the header and row 1 has type -2; in state -1
     * the single row has type -1.
     */
    @Override
    public int getItemViewType(int position) {
        switch (displayState) {
            case 0:
                return position == lessons.size() ? viewTypeFooter : viewTypeItem;
            case 1:
                if (position == 0) {
                    return viewTypeHeader;
                } else if (position == lessons.size() + 1) {
                    return viewTypeFooter;
                } else {
                    return viewTypeItem;
                }
            case -2:
                return position == 0 ? viewTypeHeader : displayState;
            default:
                return displayState;
        }
    }

    /**
     * Delegates to createHolder, which picks the layout from the view type.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                       int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * Holds the views for one row type and handles the clicks of its action buttons. Fields that
     * the row type does not use stay null, which is why bindLesson must only touch views for the
     * matching state.
     */
    protected final class LessonViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        public TextView titleTv, peopleCountTv, timeTv, teacherTv,
                timeDetailTv, reportTv, appointTv;
        public ImageView teacherHeaderIv, mainIv;
        public View bottomLayout, classroomView, reportView, appointView, cancelView;
        public TextView leastTv;
        public TextView remainToChooseTv, remainTv;
        public View emptyContentView;

        public LessonViewHolder(View itemView, int viewType) {
            super(itemView);
            // Lesson row: the classroom, check-in and booking views all report to onClick below.
            // bindLesson gives each of them the lesson index as its tag.
            if (viewType == viewTypeItem) {
                //课程.
                titleTv = (TextView) itemView
                        .findViewById(R.id.spoken_lesson_title_tv);
                peopleCountTv = (TextView) itemView
                        .findViewById(R.id.spoken_lesson_people_count_tv);
                timeTv = (TextView) itemView
                        .findViewById(R.id.spoken_lesson_time_tv);
                teacherTv = (TextView) itemView
                        .findViewById(R.id.spoken_lesson_teacher_tv);
                timeDetailTv = (TextView) itemView
                        .findViewById(R.id.spoken_lesson_time_detail_tv);
                reportTv = (TextView) itemView
                        .findViewById(R.id.spoken_lesson_report_tv);
                appointTv = (TextView) itemView
                        .findViewById(R.id.spoken_lesson_appoint_tv);
                teacherHeaderIv = (ImageView) itemView
                        .findViewById(R.id.spoken_lesson_teacher_header_iv);
                mainIv = (ImageView) itemView.findViewById(R.id.spoken_lesson_main_iv);

                classroomView = itemView.findViewById(R.id.spoken_lesson_classroom);
                reportView = itemView.findViewById(R.id.spoken_lesson_report);
                appointView = itemView.findViewById(R.id.spoken_lesson_appoint);
                bottomLayout = itemView
                        .findViewById(R.id.spoken_lesson_bottom_lv);
                cancelView = itemView.findViewById(R.id.spoken_lesson_cancle_v);
                classroomView.setOnClickListener(this);
                reportView.setOnClickListener(this);
                appointView.setOnClickListener(this);
            } else if (viewType == viewTypeHeader) {
                leastTv = (TextView) itemView.findViewById(R.id.least_tv);
                // Tapping the header logs an analytics event, then opens the booking-record screen
                // for this course type with the adapter's transition.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (courseType == 0) {
                            MobclickAgent.onEvent(context, PageKeys.oralHintClosePage);
                        } else {
                            MobclickAgent.onEvent(context,PageKeys.electiveHintPage);
                        }
                        Intent intent = new Intent(context, AppointmentRecordActivity.class);
                        intent.putExtra("type", courseType);
                        context.startActivity(intent);
                        MyTransition.ComeIn((Activity) context);
                    }
                });
            } else if (viewType == -2) {
                // Only the -2 empty content is clickable, and it leads to the booking screen. The
                // -1 variant below binds the same views but attaches no listener.
                remainTv = (TextView) itemView.findViewById(R.id.choose_class_remain_tv);
                remainToChooseTv = (TextView) itemView.findViewById(R.id.choose_class_remain_to_choose_tv);
                emptyContentView = itemView.findViewById(R.id.ll_empty_content);
                emptyContentView.setOnClickListener(this);
            } else if (viewType == viewTypeFooter) {
                // The footer button goes through the same onClick case as the empty content.
                itemView.findViewById(R.id.footer_btn).setOnClickListener(this);
            } else if (viewType == -1) {
                remainTv = (TextView) itemView.findViewById(R.id.choose_class_remain_tv);
                remainToChooseTv = (TextView) itemView.findViewById(R.id.choose_class_remain_to_choose_tv);
                emptyContentView = itemView.findViewById(R.id.ll_empty_content);
            }
        }

        /**
         * 预约列表预约/取消按钮
         *
         * @param v
         */
        private void onSpokenLessonAppointBtnClick(View v) {
            // Reads the lesson index from the tag that bindLesson set, then acts on the lesson's
            // status at the moment of the click. Status 0 logs an event and books. Status 1 asks
            // for confirmation before cancelling. Status 2 only writes a log line.
            final int position = (int) v.getTag();
            int status = lessons.get(position).getCourse_status();
            if (status == 0) {//进入预约
                if (courseType == 0) {
                    MobclickAgent.onEvent(context, PageKeys.oralListSubscribePage);
                } else {
                    MobclickAgent.onEvent(context, PageKeys.electiveListSubscribePage);
                }
                reserveLesson(position);
            } else if (status == 1) {//取消预约
                // Only the left button cancels the booking. The right button has no listener and
                // leaves the booking as it is.
                MsgDialog msgDialog = new MsgDialog(context);
                msgDialog.setMessage("取消预约将返还一次预约次数。\n是否取消？")
                        .setLeftButton("取消预约", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (courseType == 0) {
                                    MobclickAgent.onEvent(context, PageKeys.oralSubscribeCancelPage);
                                } else {
                                    MobclickAgent.onEvent(context, PageKeys.electiveSubscribeCancelPage);
                                }
                                cancelReservation(position);
                            }
                        }).setRightButton("继续上课", null).show();
            } else if (status == 2) {
                ILog.print("名额已满");
            }
        }

        /**
         * 预约列表查看教室按钮
         *
         * @param v
         */
        private void onSpokenLessonClassroomClick(View v) {
            // Opens the classroom dialog for the lesson whose index bindLesson stored in the tag.
            int position = (int) v.getTag();
            showRoomDialog(position);
        }

        /**
         * 预约列表报到按钮
         * 未报到的情况下点击报到,提示信息是否成功(0,1)
         */
        private void onSpokenLessonReportClick(View v) {
            // Starts check-in for the lesson at the tagged index. reportLesson sends a request
            // only when the lesson has not yet been checked in.
            final int lessonPos = (int) v.getTag();
            reportLesson(lessonPos);

        }

        /**
         * A stored suspend flag of 1 blocks every action and shows a toast that names the blocked
         * action. Any other value, including the default 0 when the key is absent, lets the action
         * run.
         */
        @Override
        public void onClick(View view) {
            if (MyDB.getUserPrefs(context).getInt(MyDB.suspendKey, 0) != 1) {
                switch (view.getId()) {
                    case R.id.spoken_lesson_classroom:
                        if (courseType == 0) {
                            MobclickAgent.onEvent(context, PageKeys.oralRoomPage);
                        } else {
                            MobclickAgent.onEvent(context, PageKeys.electiveRoomPage);
                        }
                        onSpokenLessonClassroomClick(view);
                        break;
                    case R.id.spoken_lesson_report:
                        if (courseType == 0) {
                            MobclickAgent.onEvent(context, PageKeys.oralSignUpPage);
                        } else {
                            MobclickAgent.onEvent(context, PageKeys.electiveSignUpPage);
                        }
                        onSpokenLessonReportClick(view);
                        break;
                    case R.id.spoken_lesson_appoint:
                        onSpokenLessonAppointBtnClick(view);
                        break;
                    // Both the empty content and the footer button log an analytics event, then
                    // open the booking screen for this course type.
                    case R.id.ll_empty_content:
                    case R.id.footer_btn:
                        if (courseType == 0) {
                            MobclickAgent.onEvent(context, PageKeys.oralSubscribePage);
                        } else {
                            MobclickAgent.onEvent(context, PageKeys.electiveSubscribePage);
                        }
                        Intent intent = new Intent(context, AppointmentActivity.class);
                        intent.putExtra("type", courseType);
                        context.startActivity(intent);
                        MyTransition.ComeIn((Activity) context);
                        break;
                }
            } else {
                switch (view.getId()) {
                    case R.id.spoken_lesson_classroom:
                        ILog.makeTextShort("休学状态中，无法查看教室");
                        break;
                    case R.id.spoken_lesson_report:
                        ILog.makeTextShort("休学状态中，无法报到");
                        break;
                    case R.id.spoken_lesson_appoint:
                        ILog.makeTextShort("休学状态中，无法操作预约课");
                        break;
                    case R.id.ll_empty_content:
                    case R.id.footer_btn:
                        ILog.makeTextShort("休学状态中，无法进行预约");
                        break;
                }
            }
        }
    }

    /**
     * Shows a lesson's start date and time range. Both values are epoch seconds as text, parsed as
     * int and multiplied by 1000L into milliseconds. They are formatted in the device's default
     * time zone with the pattern yyyy年MM月dd日 HH:mm. If either value fails Tool.isStringEnable,
     * both views keep their previous text.
     */
    private void fillTimeViews(int position, TextView timeDetailView, TextView dateView) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
        String start_date = lessons.get(position).getStart_date();
        String end_date = lessons.get(position).getEnd_date();
        if (Tool.isStringEnable(start_date) && Tool.isStringEnable(end_date)) {
            long startTimestamp = Integer.parseInt(start_date.trim()) * 1000l;
            long endTimestamp = Integer.parseInt(end_date.trim()) * 1000l;
            String start = format.format(new Date(startTimestamp));
            String end = format.format(new Date(endTimestamp));
            // Takes the text between 年 and the space, so dateView shows the month and day in the
            // form MM月dd日.
            dateView.setText(start.substring(start.indexOf("年") + 1, start.indexOf(" ")));
            // Takes the HH:mm part that follows the space in both strings and joins them as "start
            // - end".
            timeDetailView.setText(start.substring(start.indexOf(" ") + 1,
                    start.length()) + " - " + end.substring(end.indexOf(" ") + 1, end.length()));
        }
    }

    /**
     * progressDialog is not assigned in this class, so this does something only if it was set by
     * some other means.
     */
    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Does not redraw. The new value takes effect as rows are next bound.
     */
    public void setBottomVisible(boolean bottomVisible) {
        this.bottomVisible = bottomVisible;
    }

    /**
     * Rebuilds the hint and state from the card maps, closes any progress dialog, then redraws.
     * loadCardState may already have redrawn through setDisplayState.
     */
    public void refresh() {
        loadCardState();
        dismissProgress();
        notifyDataSetChanged();
    }
    /**
     * Every state change redraws the whole list, because the row count and the view types both
     * depend on this value.
     */
    public void setDisplayState(int displayState) {
        this.displayState = displayState;
        notifyDataSetChanged();
    }

    /**
     * 预约课
     *
     * @param position
     */
    public void reserveLesson(final int position) {
        // Books the lesson at this index. It posts a multipart form carrying the user id, the
        // lesson's ids and dates, and the course type as psstype. On success the lesson's status
        // becomes 1, so the row's button turns into cancel. Then the success dialog appears for
        // two seconds. On failure the server's message is shown in a dialog.
        final SpokenLessonObject lesson = lessons.get(position);
        RequestParams params = new RequestParams(ApiUrls.submitReservationUrl);
        params.setMultipart(true);
        params.addBodyParameter("uid", MyDB.userId);
        params.addBodyParameter("class_id", lesson.getClass_id());
        params.addBodyParameter("course_id", lesson.getCourse_id());
        params.addBodyParameter("schedule_id", lesson.getSchedule_id());
        params.addBodyParameter("lesson_id", lesson.getLesson_id());
        params.addBodyParameter("start_date", lesson.getStart_date());
        params.addBodyParameter("end_date", lesson.getEnd_date());
        params.addBodyParameter("psstype",courseType + "");
        // The handle is kept so that cancelRequest can stop the request, for example when the
        // screen goes away.
        requestHandle = HttpHelper.postForString(context, params, true, new ResponseCallback.StringCallback() {

            @Override
            public void onFinished() {
            }

            @Override
            public void onError(Result<String> t) {
                ILog.e(context.getClass().getSimpleName(), t.getMessage());
                ILog.showMessageDialog(context, "网络请求失败，请检查网络是否开启");
            }

            @Override
            public void onSuccess(String rst) {
                // InternetTool decides from the response body whether the server accepted the
                // booking.
                if (InternetTool.getInstance().isSuccess(rst)) {
                    // 预约成功
                    lessons.get(position).setCourse_status(1);
                    // Redraws before the dialog appears, so the row already shows the cancel label
                    // behind it.
                    notifyDataSetChanged();
                    if (reserveDialog == null) {
                        reserveDialog = new AppointSuccessDialog(context);
                    }
                    reserveDialog.show();
                    // dismissHandler ignores the message code. Only the two-second delay matters
                    // here.
                    dismissHandler.sendEmptyMessageDelayed(1, 2000);
                } else {
                    ILog.showMessageDialog(context, InternetTool.getInstance()
                            .getMsg(rst) + "");
                }

            }
        });
    }

    /**
     * Cancels the booking of the lesson at this index. It posts the same fields as reserveLesson
     * to the cancel endpoint. On success the lesson is removed from the list, and the cached
     * remaining count for this course type goes up by one, so the hint that refresh rebuilds shows
     * the returned booking.
     */
    public void cancelReservation(final int position) {
        final SpokenLessonObject lesson = lessons.get(position);
        RequestParams params = new RequestParams(ApiUrls.unSubmitReservationUrl);
        params.setMultipart(true);
        params.addBodyParameter("uid", MyDB.userId);
        params.addBodyParameter("class_id", lesson.getClass_id());
        params.addBodyParameter("course_id", lesson.getCourse_id());
        params.addBodyParameter("schedule_id", lesson.getSchedule_id());
        params.addBodyParameter("lesson_id", lesson.getLesson_id());
        params.addBodyParameter("start_date", lesson.getStart_date());
        params.addBodyParameter("end_date", lesson.getEnd_date());
        params.addBodyParameter("psstype",courseType + "");
        requestHandle = HttpHelper.postForString(context, params, true, new ResponseCallback.StringCallback() {

            @Override
            public void onFinished() {
            }

            @Override
            public void onError(Result<String> t) {
                ILog.e(context.getClass().getSimpleName(), t.getMessage());
                ILog.showMessageDialog(context, "网络请求失败，请检查网络是否开启");
            }

            @Override
            public void onSuccess(String rst) {
                ILog.print("URL_UnSubmitReservation by " + courseType + " onResponse:" + rst);
                if (InternetTool.getInstance().isSuccess(rst)) {
                    lessons.get(position).setCourse_status(0);
                    // Removal shifts every later lesson up by one. refresh below rebinds all rows,
                    // so their index tags follow the shift.
                    lessons.remove(position);
                    if (courseType == 1) {
                        if (GetUserCardInfo.chooseCardMap != null && GetUserCardInfo.chooseCardMap.containsKey("elective_surplus_count")) {
                            String surplusCount = GetUserCardInfo.chooseCardMap.get("elective_surplus_count");
                            if (Tool.isInteger(surplusCount)) {
                                // A cached count of "3" becomes "4". A value that fails
                                // Tool.isInteger is left unchanged.
                                int left = Integer.parseInt(surplusCount.trim()) + 1;
                                GetUserCardInfo.chooseCardMap.put("elective_surplus_count", left + "");
                            }
                        }
                    } else if (courseType == 0) {
                        if (GetUserCardInfo.spokenCardMap != null && GetUserCardInfo.spokenCardMap.containsKey("oral_surplus_count")) {
                            String surplusCount = GetUserCardInfo.spokenCardMap.get("oral_surplus_count");
                            if (Tool.isInteger(surplusCount)) {
                                int left = Integer.parseInt(surplusCount.trim()) + 1;
                                GetUserCardInfo.spokenCardMap.put("oral_surplus_count", left + "");
                            }
                        }
                    }
                    refresh();
                } else {
                    ILog.showMessageDialog(context, InternetTool.getInstance()
                            .getMsg(rst) + "");
                }

            }
        });
    }

    public void cancelRequest() {
        // Stops only the request stored most recently. Earlier requests that are still running are
        // not reached.
        if (requestHandle != null) {
            requestHandle.cancel();
        }
    }

    /**
     * 课程报到
     */
    public void reportLesson(final int position) {
        // Checks the user in to the lesson at this index, but only when its report status,
        // trimmed, is "false". A status of "true" or any other value sends nothing. The parsed
        // result decides the outcome: -1 shows a network error, 0 shows the server's message in
        // the check-in dialog, and 1 shows success and marks the lesson as checked in. Any other
        // result shows nothing.
        SpokenLessonObject item = lessons.get(position);
        final String reportStatus = item.getReport_status();
        if (Tool.isStringEnable(reportStatus) && reportStatus.trim().equals("false")) {//没有报到，点击报到
            RequestParams params = new RequestParams(ApiUrls.classReportUrl);
            params.setMultipart(true);
            params.addBodyParameter("class_id", item.getClass_id());
            params.addBodyParameter("lesson_id", item.getLesson_id());
            params.addBodyParameter("uid", MyDB.userId);
            params.addBodyParameter("schedule_id", item.getSchedule_id());
            params.addBodyParameter("is_book", "true");
            // Like the booking calls, this replaces requestHandle, so cancelRequest reaches only
            // this latest request.
            requestHandle = HttpHelper.postForString(context, params, true, new ResponseCallback.StringCallback() {

                @Override
                public void onFinished() {

                }

                @Override
                public void onError(Result<String> e) {
                    ILog.e(context.getClass().getSimpleName(), e.getMessage());
                    ILog.showMessageDialog(context, "网络请求失败，请检查网络是否开启");
                }

                @Override
                public void onSuccess(String responseInfo) {
                    if (Tool.isStringEnable(responseInfo)) {
                        // The message is read right after parsing and is used only for result 0.
                        int result = GetClassRegister.getClassRegister(responseInfo);
                        String msg = GetClassRegister.getResult();
                        switch (result) {
                            case -1:
                                ILog.showMessageDialog(context, "抱歉", "网络请求失败");
                                break;
                            case 0:
                                showRegisterDialog(msg);
                                break;
                            case 1:
                                showRegisterDialog("报到成功");
                                lessons.get(position).setReport_status("true");
                                notifyDataSetChanged();
                                break;
                        }
                    } else {
                        ILog.showMessageDialog(context, "抱歉", "报到失败");
                    }
                }
            });
        } else if (Tool.isStringEnable(reportStatus) && reportStatus.trim().equals("true")) {//已经报到

        }
    }

    public void showRegisterDialog(String content) {
        // Builds a new centred, transparent-backed dialog for each call. The title line is shown
        // only when the text contains 分, 时 or 天. "报到成功" contains none of these, so its title is
        // hidden.
        registerDialog = new Dialog(context, R.style.dialog);
        registerDialog.setContentView(R.layout.dialog_myclass_register);
        registerDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        Window w = registerDialog.getWindow();
        w.setGravity(Gravity.CENTER);
        w.setWindowAnimations(R.style.mystyle);
        registerTimeTv = (TextView) registerDialog.findViewById(R.id.dialog_myclass_register_time);
        registerTimeTv.setText(content);
        TextView titleTv = (TextView) registerDialog.findViewById(R.id.dialog_myclass_title);
        if (content.contains("分") || content.contains("时") || content.contains("天"))
            titleTv.setVisibility(View.VISIBLE);
        else
            titleTv.setVisibility(View.GONE);
        registerDialog.show();
    }

    public void showRoomDialog(int position) {
        // Shows the room channel, name, password and start time for a lesson. If the room
        // information is not available yet, it shows a "check back after" message and returns
        // without showing the dialog.
        roomDialog = new Dialog(context, R.style.dialog);
        roomDialog.setContentView(R.layout.dialog_class_room);
        Window w = roomDialog.getWindow();
        w.setGravity(Gravity.CENTER);
        w.setWindowAnimations(R.style.mystyle);
        roomDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        ImageView close = (ImageView) roomDialog.findViewById(R.id.close_view);
        TextView number_tv = (TextView) roomDialog.findViewById(R.id.room_number_tv);
        TextView name_tv = (TextView) roomDialog.findViewById(R.id.room_name_tv);
        passwordTv = (TextView) roomDialog.findViewById(R.id.password_tv);
        TextView time_tv = (TextView) roomDialog.findViewById(R.id.star_time_tv);
        TextView copy = (TextView) roomDialog.findViewById(R.id.copy_password_tv);


        SpokenLessonObject item = lessons.get(position);
        // The release time is turned into text so that Tool.isInteger can check it before it is
        // parsed as epoch seconds.
        String getTime = item.getRoom_info_get_time() + "";
        if (Tool.isInteger(getTime)) {
            long getInfoMillis = Integer.parseInt(getTime.trim()) * 1000l;
            Date getInfoDate = new Date(getInfoMillis);
            long courseTimestamp = item.getTimestamp() * 1000l;
            Date curDate = new Date(courseTimestamp);
            // Compares against the server time carried by the lesson, not the device clock. A
            // release time 600 seconds after the server time blocks the dialog; an equal time lets
            // it through.
            if (getInfoDate.after(curDate)) {
                ILog.showMessageDialog(context, "请于" + Tool.dateFormatMin
                        .format(getInfoDate) + "后查看教室信息");
                return;
            }
        }

        // The lesson's start time in epoch seconds. It is shown as the full date and time
        // followed by 上课.
        String startDate = item.getStart_date();
        // A start time that fails Tool.isInteger leaves time_tv with its layout text.
        if (Tool.isInteger(startDate)) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
            long startTimestamp = Integer.parseInt(startDate.trim()) * 1000l;
            Date date = new Date(startTimestamp);
            String start = format.format(date);
            time_tv.setText(start + "上课");
        }


        number_tv.setText(item.getYY_Channel());
        name_tv.setText(item.getRoom_name());
        passwordTv.setText(item.getRoom_pwd());

        // Both buttons share clickListener, which uses the roomDialog and passwordTv fields set
        // just above.
        close.setOnClickListener(clickListener);
        copy.setOnClickListener(clickListener);

        roomDialog.show();
    }

    public void loadCardState() {
        // Sets the hint and display state from the cached card map for this adapter's course type:
        // chooseCardMap for type 1, spokenCardMap for type 0. The hint is cleared first, so every
        // path without an active card ends with no header. For any other course type neither block
        // runs, and the state is left as it was. Each setDisplayState call redraws the list.
        setHintText(null);
        if (GetUserCardInfo.chooseCardMap != null && courseType == 1) {
            // A flag of "1" means the card is active: a header is shown, with state 1 if there are
            // lessons and -2 if not. Any other flag gives state 0 or -1 with no hint.
            if (GetUserCardInfo.chooseCardMap.containsKey("flag") && GetUserCardInfo.chooseCardMap.get("flag").equals("1")) {
                //有课
                String leastText = "";
                // With no limit on the number of bookings, the hint is the record link only when
                // time is also unlimited. Otherwise it stays empty.
                if (GetUserCardInfo.chooseCardMap.containsKey("elective_case_limit_no") && GetUserCardInfo.chooseCardMap.get("elective_case_limit_no").equals("1")) {
                    //没有次数限制
                    if (GetUserCardInfo.chooseCardMap.containsKey("elective_time_limit_no") && GetUserCardInfo.chooseCardMap.get("elective_time_limit_no").equals("1")) {
                        //不限制时间
                        leastText = "点击查看预约记录";
                    }
                } else {//限制了次数
                    String leftChoose = "";
                    if (GetUserCardInfo.chooseCardMap.containsKey("elective_surplus_count")) {
                        leftChoose = GetUserCardInfo.chooseCardMap.get("elective_surplus_count");
                    }
                    // A limited card shows the remaining count from the cache, or an empty value
                    // if the key is missing. This needs context, which is set only after
                    // createHolder has run.
                    leastText = String.format(context.getString(R.string.choose_least_count), leftChoose);
                }
                setHintText(leastText);
                if (lessons != null && lessons.size() > 0) {
                    setDisplayState(1);
                } else {
                    setDisplayState(-2);
                }
            } else {//表示没有课
                if (lessons != null && lessons.size() > 0) {
                    setDisplayState(0);
                } else {
                    setDisplayState(-1);
                }
            }
        } else if (GetUserCardInfo.chooseCardMap == null && courseType == 1) {//指定课没有缓存
            // With no cached card map, the adapter shows plain lesson rows, or the no-lessons
            // empty row, without a header.
            if (lessons != null && lessons.size() > 0) {
                setDisplayState(0);
            } else {
                setDisplayState(-1);
            }
        }

        // Same rules as the elective block above, using the oral keys of spokenCardMap and the
        // spoken count string.
        if (GetUserCardInfo.spokenCardMap != null && courseType == 0) {
            if (GetUserCardInfo.spokenCardMap.containsKey("flag") && GetUserCardInfo.spokenCardMap.get("flag").equals("1")) {
                String leastText = "";
                if (GetUserCardInfo.spokenCardMap.containsKey("oral_case_limit_no") && GetUserCardInfo.spokenCardMap.get("oral_case_limit_no").equals("1")) {
                    if (GetUserCardInfo.spokenCardMap.containsKey("oral_time_limit_no") && GetUserCardInfo.spokenCardMap.get("oral_time_limit_no").equals("1")) {
                        leastText = "点击查看预约记录";
                    }
                } else {
                    String leftChoose = "";
                    if (GetUserCardInfo.spokenCardMap.containsKey("oral_surplus_count")) {
                        leftChoose = GetUserCardInfo.spokenCardMap.get("oral_surplus_count");
                    }
                    leastText = String.format(context.getString(R.string.spoken_least_count), leftChoose);
                }
                setHintText(leastText);
                if (lessons != null && lessons.size() > 0) {
                    setDisplayState(1);
                } else {
                    setDisplayState(-2);
                }
            } else {
                if (lessons != null && lessons.size() > 0) {
                    setDisplayState(0);
                } else {
                    setDisplayState(-1);
                }
            }
        } else if (GetUserCardInfo.spokenCardMap == null && courseType == 0) {
            // With no cached spoken card map, the result is state 0 when there are lessons and -1
            // when there are none.
            if (lessons != null && lessons.size() > 0) {
                setDisplayState(0);
            } else {
                setDisplayState(-1);
            }
        }
    }
}
