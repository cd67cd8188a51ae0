/*
 * Lets the user pick a leave start date and end date, enter a reason, and send a leave request to
 * the server. Each date button opens a day-picker dialog that writes the date into that button as
 * Y年M月D日 text, and the button text is the only place the chosen dates are kept. On submit,
 * checkLeaveForm reads those texts back and turns them into dash form. It then checks them against
 * each other, against today and against the allowed span, and asks for confirmation before
 * submitLeave posts them. A successful post, like the actionbar's right item, opens the leave
 * record screen, and coming back clears the form in onResume.
 */
package com.valvolor.ms.activity.senate;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.valvolor.ms.R;
import com.valvolor.ms.config.ApiUrls;
import com.valvolor.ms.config.MyDB;
import com.valvolor.ms.base.BaseActivity;
import com.valvolor.ms.dialog.MsgDialog;
import com.valvolor.ms.http.HttpHelper;
import com.valvolor.ms.http.Result;
import com.valvolor.ms.http.ResponseCallback;
import com.valvolor.ms.util.ILog;
import com.valvolor.ms.util.InternetTool;
import com.valvolor.ms.util.MyTransition;
import com.valvolor.ms.util.ParseToIntMumber;
import com.valvolor.ms.util.Tool;

import java.text.ParseException;
import java.util.Calendar;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 请假界面
 */
@ContentView(R.layout.activity_senate_asktime)
public class SenateAskTimeActivity extends BaseActivity {
    /**
     * 提交按钮
     */
    @ViewInject(R.id.asktime_begintime_getup)
    private TextView submitText;
    /**
     * 结束时间
     */
    @ViewInject(R.id.asktime_overtime_button)
    private Button endTimeButton;
    /**
     * 开始时间
     */
    @ViewInject(R.id.asktime_begintime_button)
    private Button beginTimeButton;
    /**
     * 理由
     */
    @ViewInject(R.id.asktime_reason_edittext)
    private EditText reasonEdit;

    /**
     * 日期选择对话框
     */
    private Dialog datePickerDialog;
    /**
     * actionbar title
     */
    @ViewInject(R.id.actionbar_second_title)
    private TextView titleText;
    /**
     * 右侧按钮
     */
    @ViewInject(R.id.actionbar_second_right)
    private TextView rightActionText;
    /**
     * 当前选择的时间（当天）
     */
    private String todayDate;

    /**
     * 初始化view
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleText.setText(getResources().getString(
                R.string.title_activity_senate_ask_time));
        // Shows the actionbar's right item labelled 记录. Tapping it opens the record screen through
        // onActionbarSecondRightClick.
        rightActionText.setVisibility(View.VISIBLE);
        rightActionText.setText("记录");
        // Focus is requested both before and after the submit text becomes focusable. Android
        // refuses focus to a view that is not focusable, so only the second call is sure to work.
        // Parking focus here keeps the reason field from starting focused.
        submitText.requestFocus();
        submitText.setFocusable(true);
        submitText.setFocusableInTouchMode(true);
        submitText.requestFocus();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on the first show and again each time the user comes back, for example from the
        // record screen. The form therefore always starts empty. The emptied buttons make
        // checkLeaveForm reject a submit until both dates are picked again.
        reasonEdit.setText("");
        beginTimeButton.setText("");
        endTimeButton.setText("");
    }

    /**
     * 动画关闭
     */
    @Override
    public void finishWithAnimation() {
        finish();
        MyTransition.ComeOut(this);
    }

    /**
     * 后退事件
     *
     * @param view
     */
    @Event(R.id.actionbar_second_left)
    private void onActionbarSecondLeftClick(View view) {
        finishWithAnimation();
    }

    /**
     * 选择开始时间
     *
     * @param view
     */
    @Event(R.id.asktime_begintime_button)
    private void onAsktimeBegintimeButtonClick(View view) {
        // showDatePicker opens the date dialog; true writes into the start
        // button.
        showDatePicker(true);

    }

    /**
     * 选择结束时间
     *
     * @param view
     */
    @Event(R.id.asktime_overtime_button)
    private void onAsktimeOvertimeButtonClick(View view) {
        // false sends the picked date into the end button instead of the start button.
        showDatePicker(false);

    }

    /**
     * 提交请假申请按钮
     *
     * @param view
     */
    @Event(R.id.asktime_begintime_getup)
    private void onAsktimeBegintimeGetupClick(View view) {
        try {
            // checkLeaveForm validates the form and asks for confirmation. A ParseException is
            // only logged; the user sees no message.
            checkLeaveForm();
        } catch (ParseException e) {
            ILog.e(getPageName(), "MyListener --> 计算出错");
            e.printStackTrace();
        }
    }

    /**
     * 提交请假申请
     *
     * @param startTime 请假开始时间
     * @param endTime   请假结束时间
     */
    public void submitLeave(final String startTime, final String endTime) {
        // 提交请假
        RequestParams params = new RequestParams(ApiUrls.addLeaveUrl);
        // Sends a multipart form with uid from MyDB and both dates in the dash form built by
        // checkLeaveForm. The reason is read as it stands when the user confirms. addTp is fixed
        // at 1, the same value the record list request sends.
        params.setMultipart(true);
        params.addBodyParameter("uid", MyDB.userId);
        params.addBodyParameter("start_time", startTime);
        params.addBodyParameter("end_time", endTime);
        params.addBodyParameter("rem", reasonEdit.getText().toString());
        params.addBodyParameter("addTp", "1");
        // The request handle is kept in the inherited pendingRequest field.
        pendingRequest = HttpHelper.postForString(this, params, true,
                new ResponseCallback.StringCallback() {
                    @Override
                    public void onFinished() {
                    }

                    @Override
                    public void onError(Result<String> result) {
                        // Transport errors only show the error message briefly. The form keeps its
                        // values, so the user can submit again.
                        ILog.makeTextShort(result.getMessage());
                    }

                    @Override
                    public void onSuccess(String result) {
                        // A response that arrives can still report failure. InternetTool decides
                        // which case applies, and on failure its message is shown instead.
                        if (InternetTool.getInstance().isSuccess(result)) {
                            ILog.makeText("请假成功!");
                            // This activity is not finished, so returning from the records calls
                            // onResume and clears the form.
                            Intent intent = new Intent(SenateAskTimeActivity.this,
                                    SenateAskTimeRecordActivity.class);
                            startActivity(intent);
                            MyTransition.ComeIn(SenateAskTimeActivity.this);
                        } else {
                            ILog.makeText(InternetTool.getInstance()
                                    .getMsg(result));
                        }
                    }
                });
    }

    /**
     * 弹出日期选择对话框
     *
     * @param isBegin true 为开始时间, false 为结束时间
     */
    public void showDatePicker(final boolean isBegin) {
        // A new dialog is built on each tap and replaces the previous one in datePickerDialog. The
        // OK listener below closes whichever dialog the field holds at that moment.
        datePickerDialog = new Dialog(this, R.style.TANCStyle);
        datePickerDialog.setContentView(R.layout.dialog_time_day);
        datePickerDialog.findViewById(R.id.date_picker_ok).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // OK only closes the dialog. Dates are written to the buttons as the
                        // picker changes, so nothing is read here, and closing the dialog another
                        // way keeps the last shown date as well.
                        datePickerDialog.cancel();
                    }
                });
        datePickerDialog.getWindow().setWindowAnimations(R.style.mystyle);
        // Both the picker and todayDate start from the device's current date.
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH is 0-based, hence the +1. todayDate keeps today in the same Y年M月D日
        // form as the buttons. It serves as the earliest allowed start date.
        todayDate = year + "年" + ParseToIntMumber.twoDigits(month + 1)
                + "月" + ParseToIntMumber.twoDigits(day) + "日";
        DatePicker datePicker = (DatePicker) datePickerDialog
                .findViewById(R.id.date_picker);
        // Opening the dialog fills the button with today's date at once, so pressing OK without
        // scrolling still yields a value. Because this is the only place the buttons get text,
        // todayDate is set whenever both dates are present.
        if (Tool.isStringEnable(todayDate)) {
            if (isBegin) {
                beginTimeButton.setText(todayDate);
            } else {
                endTimeButton.setText(todayDate);
            }
        }
        // init sets the picker to today and registers the listener. monthOfYear in the callback is
        // 0-based like Calendar.MONTH, hence the +1 below.
        datePicker.init(year, month, day,
                new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker view, int year,
                                              int monthOfYear, int dayOfMonth) {
                        String date = year
                                + "年"
                                + ParseToIntMumber
                                .twoDigits(monthOfYear + 1)
                                + "月"
                                + ParseToIntMumber
                                .twoDigits(dayOfMonth)
                                + "日";
                        if (Tool.isStringEnable(date)) {
                            if (isBegin) {
                                beginTimeButton.setText(date);
                            } else {
                                endTimeButton.setText(date);
                            }
                        }

                    }
                });
        datePickerDialog.show();

    }

    /**
     * 判断提交
     */
    public boolean checkLeaveForm() throws ParseException {
        String beginDate = (String) beginTimeButton.getText();
        String endDate = (String) endTimeButton.getText();
        // If either button is empty, as after onResume, all checks are skipped, the resource error
        // text is shown and false is returned. Otherwise true is returned whatever the checks
        // decide, and the click handler ignores the result.
        if (Tool.isStringEnable(beginDate) && Tool.isStringEnable(endDate)) {
            // Example: "YYYY年MM月DD日" becomes "YYYY-MM-DD". That is the form given to
            // findInvalidDate, to getDaySum and to the server.
            beginDate = normalizeDate(beginDate);
            endDate = normalizeDate(endDate);
            int dateCheck = ParseToIntMumber.findInvalidDate(beginDate, endDate);
            // todayDate must be in the same dash form as beginDate, because it is compared with
            // beginDate.
            todayDate = normalizeDate(todayDate);
            // 0 goes on to the remaining checks, 1 and 2 report a missing start or end date, and
            // any other code does nothing.
            switch (dateCheck) {
                case 0:
                    // The reason is checked before the date spans. An empty reason is therefore
                    // reported even when the dates are also out of range.
                    if (reasonEdit.getText().length() == 0) {
                        ILog.makeTextShort("请输入请假理由!");
                        break;
                    }
                    // beginDate and endDate are reassigned above, so the anonymous listener below
                    // cannot capture them. These final copies carry the dash-form dates into it.
                    final String startTime = beginDate;
                    final String endTime = endDate;
                    // -1 is handled first as its own case. Any other negative value means the
                    // start lies before today, and 0 or more allows a start from today onward.
                    long daysFromToday = ParseToIntMumber.getDaySum(todayDate, beginDate);
                    // 判断 选择开始时间 与 今天
                    if (daysFromToday == -1) {
                        ILog.makeTextShort("网络异常!");
                    } else if (daysFromToday >= 0) {
                        // 判断 结束时 - 开始时间
                        long leaveDays = ParseToIntMumber.getDaySum(beginDate, endDate);
                        // Spans from 0 through 14 inclusive go on to confirmation. A negative span
                        // (end before start), or one of 15 or more, shows the error text instead.
                        if (leaveDays >= 0 && leaveDays <= 14) {
                            MsgDialog msgDialog = new MsgDialog(this);
                            String message = "您提交的请假时间为" + beginDate + "至" + endDate
                                    + ",是否进行请假？";
                            msgDialog.setMessage(message);
                            msgDialog.setRightButton("是",
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // The request is sent only from the 是 button, using
                                            // the dates captured above.
                                            submitLeave(startTime, endTime);
                                        }
                                    });
                            msgDialog.setLeftButton("否", null);
                            msgDialog.show();
                        } else {
                            ILog.makeTextShort("结束时间须大于开始时间,且最多请15天!");
                        }
                    } else {
                        ILog.makeTextShort("开始时间须大于当前时间!");
                    }
                    break;
                case 1:
                    ILog.makeTextShort("请选择开始时间!");
                    break;
                case 2:
                    ILog.makeTextShort("请选择结束时间!");
                    break;
                default:
                    break;
            }
            return true;
        } else {
            ILog.makeTextShort(getString(R.string.activity_senate_ask_time_on_time_error));
            return false;
        }
    }

    /**
     * 将年月日替换成-
     *
     * @param date
     * @return
     */
    private String normalizeDate(String date) {
        // Each mark is replaced only if present. Text without the marks, such as a date already in
        // dash form, passes through unchanged, so normalizing todayDate again on a later submit
        // does no harm.
        if (date.contains("年")) {
            date = date.replace("年", "-");
        }
        if (date.contains("月")) {
            date = date.replace("月", "-");
        }
        if (date.contains("日")) {
            date = date.replace("日", "");
        }
        return date;
    }

    /**
     * 顶部记录按钮
     *
     * @param view
     */
    @Event(R.id.actionbar_second_right)
    private void onActionbarSecondRightClick(View view) {
        // Opens the records without finishing this screen. Back returns here, and onResume clears
        // the form.
        Intent intent = new Intent(this, SenateAskTimeRecordActivity.class);
        startActivity(intent);
        MyTransition.ComeIn(this);
    }
}
