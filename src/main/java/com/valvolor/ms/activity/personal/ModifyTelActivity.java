/*
 * Binds a new mobile number in three network steps: request an SMS code for the typed number,
 * check the typed code, then write the number to the profile. The code button validates the number
 * and calls sendVerifyCode. On success, that method starts a 60-second Timer whose ticks go
 * through TimerHandler to relabel the button and finally re-enable it. The bind button validates
 * the number and the code, then calls verifyCode, which on a "true" status chains into bindMobile.
 * A successful bind writes the number into the MyPersonCenterObject from the intent, posts it on
 * EventBus and closes.
 */
package com.valvolor.ms.activity.personal;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvolor.ms.R;
import com.valvolor.ms.base.BaseActivity;
import com.valvolor.ms.config.ApiUrls;
import com.valvolor.ms.config.MyDB;
import com.valvolor.ms.http.HttpHelper;
import com.valvolor.ms.http.Result;
import com.valvolor.ms.http.ResponseCallback;
import com.valvolor.ms.util.ILog;
import com.valvolor.ms.util.InternetTool;
import com.valvolor.ms.util.Tool;
import com.valvolor.ms.value.MyPersonCenterObject;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_modify_tel)
public class ModifyTelActivity extends BaseActivity {

    @ViewInject(R.id.actionbar_second_title)
    private TextView titleView;

    @ViewInject(R.id.activity_modify_tel_has_bind_layout)
    private LinearLayout bindLayout;

    @ViewInject(R.id.activity_modify_tel_old_tel_tv)
    private TextView oldTelText;

    @ViewInject(R.id.activity_modify_tel_new_tel_edit)
    private EditText newTelEdit;

    @ViewInject(R.id.activity_modify_tel_new_tel_error_tv)
    private TextView newTelError;

    @ViewInject(R.id.activity_modify_tel_code_edit)
    private EditText codeEdit;

    @ViewInject(R.id.activity_modify_tel_code_btn)
    private Button codeButton;

    @ViewInject(R.id.activity_modify_tel_code_error_tv)
    private TextView codeError;

    @ViewInject(R.id.activity_modify_tel_bind_btn)
    private Button bindButton;

    private MyPersonCenterObject personInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        titleView.setText("绑定手机号");

        Intent intent = getIntent();
        if (intent.hasExtra("personer_info")) {
            personInfo = (MyPersonCenterObject) intent.getSerializableExtra("personer_info");
        }
        if (personInfo == null) {
            finishWithAnimation();
        } else {
            // The current-number row is shown only when a usable mobile is stored. Its text is the
            // activity_modify_tel_old_tel format string with the stored number as its argument.
            if (Tool.isStringEnable(personInfo.getMobile())) {
                bindLayout.setVisibility(View.VISIBLE);
                oldTelText.setText(String.format(getResources().getString(R.string.activity_modify_tel_old_tel), personInfo.getMobile()));
            } else {
                bindLayout.setVisibility(View.GONE);
            }
        }
    }


    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Subscribe
    public void onEventMyPersonCenterObject(MyPersonCenterObject info) {
    }

    @Event(R.id.actionbar_second_left)
    private void onActionbarSecondLeftClick(View v) {
        finishWithAnimation();
    }

    @Event(R.id.activity_modify_tel_code_btn)
    private void onActivityModifyTelCodeBtnClick(View v) {
        hideErrors();
        String phone = newTelEdit.getText().toString();
        // Tool.isPhone gates the request; a rejected number shows the message under the number
        // field and sends nothing.
        if (Tool.isPhone(phone)) {
            sendVerifyCode(phone);
        } else {
            newTelError.setText("手机号不规范，请重新输入");
            newTelError.setVisibility(View.VISIBLE);
        }

    }

    @Event(R.id.activity_modify_tel_bind_btn)
    private void onActivityModifyTelBindBtnClick(View v) {
        hideErrors();
        String mobile = newTelEdit.getText().toString();
        if (Tool.isPhone(mobile)) {
            String code = codeEdit.getText().toString();
            // The code must be usable text of at least four characters, so "" or "123" shows the
            // code error without a request. The number is checked first, so a bad number hides any
            // problem with the code.
            if (!Tool.isStringEnable(code) || code.length() < 4) {
                codeError.setText("验证码错误，请重新输入");
                codeError.setVisibility(View.VISIBLE);
            } else {
                verifyCode(mobile, code);
            }
        } else {
            newTelError.setText("手机号不规范，请重新输入");
            newTelError.setVisibility(View.VISIBLE);
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the space of the error rows, so the form does not shift as
     * messages appear and vanish.
     */
    private void hideErrors() {
        newTelError.setVisibility(View.INVISIBLE);
        codeError.setVisibility(View.INVISIBLE);
    }


    public void sendVerifyCode(String phone) {
        RequestParams params = new RequestParams(ApiUrls.getVerifyCodeUrl);
        params.addBodyParameter("mobile", phone);
        params.addBodyParameter("type", "login");
        params.addBodyParameter("cat", "app手机网校");
        params.addBodyParameter("tag", Tool.getAppMetaData(this, "APP_TAG"));
        // Disabled before the request. It is re-enabled on error, on a failed status, or when the
        // countdown ends, but not in onFinished, so a success keeps it locked for the countdown.
        codeButton.setEnabled(false);
        newTelError.setVisibility(View.INVISIBLE);
        pendingRequest = HttpHelper.postForString(this, params, true, new ResponseCallback.StringCallback() {
            @Override
            public void onFinished() {
            }

            @Override
            public void onError(Result<String> ex) {
                codeButton.setEnabled(true);
                ILog.e(getPageName(), ex.getMessage());
                if (!ex.isSuccess()) {
                    ILog.makeTextShort("网络请求失败，请重试");
                } else {
                    ILog.makeTextShort(ex.getMessage());
                }
            }

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    // Only a "status" key whose string is "true" counts as sent. Anything else,
                    // including a missing key, takes the refusal branch below.
                    if (json.has("status") && json.getString("status").equals("true")) {
                        // The label shows 60 at once; the timer first fires after one second and
                        // then every second.
                        countdown = 60;
                        codeButton.setText(countdown + "秒后再获取");
                        codeButton.setBackgroundResource(R.drawable.shape_send_code_btn_sending);
                        try {
                            timer = new Timer();
                            timerTask = new TimerTask() {
                                @Override
                                public void run() {
                                    // Runs on the Timer's own thread, so it only decrements the
                                    // counter and hands the button update to timerHandler as
                                    // message 1.
                                    countdown--;
                                    timerHandler.sendEmptyMessage(1);
                                }
                            };
                            timer.schedule(timerTask, 1000L, 1000L);
                        } catch (Exception e) {
                            Log.e(getPageName(), "startTask");
                        }
                    } else {
                        codeButton.setEnabled(true);
                        // When both keys exist, "msg" wins because it is read last. If neither
                        // gives usable text, the fixed not-registered message is shown.
                        String msg = "";
                        if (json.has("message")) {
                            msg = json.getString("message");
                        }
                        if (json.has("msg")) {
                            msg = json.getString("msg");
                        }
                        if (!Tool.isStringEnable(msg)) {
                            msg = "请重新输入手机号，手机号未注册";
                        }
                        newTelError.setText(msg);
                        newTelError.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void verifyCode(String phone, String code) {
        RequestParams params = new RequestParams(ApiUrls.checkVerifyCodeUrl);
        params.setMultipart(true);
        params.addBodyParameter("mobile", phone);
        params.addBodyParameter("code", code);
        // Disabled while the code is checked and re-enabled in onFinished, whatever the outcome.
        bindButton.setEnabled(false);
        pendingRequest = HttpHelper.postForString(this, params, true, new ResponseCallback.StringCallback() {
            @Override
            public void onFinished() {
                bindButton.setEnabled(true);
            }

            @Override
            public void onError(Result<String> ex) {
                if (!ex.isSuccess()) {
                    ILog.makeTextShort("网络请求失败，请重试");
                } else {
                    ILog.makeTextShort(ex.getMessage());
                }
            }

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    // getString throws if "status", "tel" or "code" is absent. Such a response
                    // lands in the JSONException branch, which only dismisses loading and logs.
                    if (json.getString("status").equals("true")) {
                        // bindMobile receives the number and code returned by the check, not the
                        // text still in the fields.
                        bindMobile(json.getString("tel"), json.getString("code"));
                    } else {
                        // On failure the loading indicator is dismissed here; on the success path
                        // that is left to bindMobile's onFinished.
                        sendDismissLoading();
                        codeError.setText("验证码错误，请重新输入");
                        codeError.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException ex) {
                    sendDismissLoading();
                    ILog.e(getPageName(), ex);
                }
            }
        });
    }

    /**
     * countdown is decremented by the timer thread and read by TimerHandler. timer and timerTask
     * are replaced on each successful send.
     */
    private int countdown = 60;
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Created while the activity is being constructed, on the main thread, so its messages are
     * handled there and may touch views.
     */
    TimerHandler timerHandler = new TimerHandler(this);

    /**
     * Static and holding only a WeakReference, so queued messages do not keep a finished activity
     * alive. Once the activity is collected, messages are dropped.
     */
    static class TimerHandler extends Handler {
        WeakReference<ModifyTelActivity> activityRef;

        public TimerHandler(ModifyTelActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (activityRef == null || activityRef.get() == null) return;
            switch (msg.what) {
                case 1:
                    // Example: after the tick that takes countdown from 1 to 0, this takes the
                    // else branch. It restores the label and background, re-enables the button,
                    // and cancels both task and timer, so no more ticks arrive.
                    if (activityRef.get().countdown > 0) {
                        activityRef.get().codeButton.setText(activityRef.get().countdown + "秒后再获取");
                    } else {
                        activityRef.get().codeButton.setText("发送验证码");
                        activityRef.get().codeButton.setBackgroundResource(R.drawable.shape_send_code_btn);
                        activityRef.get().codeButton.setEnabled(true);
                        activityRef.get().timerTask.cancel();
                        activityRef.get().timer.cancel();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Sends uid, the confirmed number and the code to the same profile update endpoint the other
     * edit screens use. The bind button is disabled until onFinished, which also dismisses the
     * loading indicator.
     */
    private void bindMobile(final String mobile, String code) {
        RequestParams params = new RequestParams(ApiUrls.userProfileUpdateUrl);
        params.addBodyParameter("uid", MyDB.userId);
        params.addBodyParameter("mobile", "" + mobile);
        params.addBodyParameter("verifyCode", code);
        bindButton.setEnabled(false);
        pendingRequest = HttpHelper.postForString(this, params, false, new ResponseCallback.StringCallback() {
            @Override
            public void onFinished() {
                sendDismissLoading();
                if (bindButton != null) {
                    bindButton.setEnabled(true);
                }
            }

            @Override
            public void onError(Result<String> ex) {
                if (!ex.isSuccess()) {
                    ILog.makeTextShort("网络错误，请重试");
                } else {
                    ILog.makeTextShort("未知错误");
                }
            }

            @Override
            public void onSuccess(String result) {
                // Only a response InternetTool accepts stores the number, posts personInfo and
                // closes. Otherwise the server's message is toasted and the form stays open.
                if (InternetTool.getInstance().isSuccess(result)) {
                    // 绑定成功
                    personInfo.setMobile("" + mobile);
                    EventBus.getDefault().post(personInfo);
                    finishWithAnimation();
                } else {
                    // 接口错误
                    ILog.makeTextShort(InternetTool.getInstance().getMsg(result));
                }
            }
        });
    }
}
