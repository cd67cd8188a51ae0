/*
 * First step of password recovery by phone. It checks an 11-digit number, asks the server to send
 * a code, and runs a 60-second resend countdown. Then it submits the entered code and, on a true
 * status, opens GetBackPassWordByPhoneNextActivity with the tel and code returned by the server.
 * The countdown is driven by a TimerTask on a timer thread that decrements countdown and posts
 * msgTick, and handler applies each tick to the button on the main thread. The phone field is
 * shared: isPhoneValid and sendCode write it, and verifyCode receives it. onResume closes this
 * screen once the next screen reports the password changed.
 */
package com.valvolor.ms.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.valvolor.ms.R;
import com.valvolor.ms.http.HttpHelper;
import com.valvolor.ms.http.Result;
import com.valvolor.ms.http.ResponseCallback;
import com.valvolor.ms.base.BaseActivity;
import com.valvolor.ms.config.ApiUrls;
import com.valvolor.ms.config.MyDB;
import com.valvolor.ms.util.ILog;
import com.valvolor.ms.util.MyTransition;
import com.valvolor.ms.util.Tool;
import com.valvolor.ms.util.UseString;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_getback_password_byphone)
public class GetBackPassWordByPhoneActivity extends BaseActivity {
    @ViewInject(R.id.actionbar_thrid_title)
    private TextView titleText;
    @ViewInject(R.id.register_layout_phone)
    private EditText phoneInput;
    @ViewInject(R.id.register_tv_tel_error)
    private TextView phoneError;
    @ViewInject(R.id.editRegisterCode)
    private EditText codeInput;
    @ViewInject(R.id.btnRegisterSendCode)
    private Button sendCodeButton;
    @ViewInject(R.id.register_tv_code_error)
    private TextView codeError;

    /**
     * A new Timer and TimerTask are created for each successful send. countdownTask being null
     * means no countdown is running, which verifyCode's onFinished checks.
     */
    private Timer countdownTimer;
    private TimerTask countdownTask;
    /**
     * Written by isPhoneValid on every click and by sendCode. It holds the number last read from
     * the input.
     */
    private String phone;
    /**
     * Seconds left before another code may be requested. It is written on the timer thread and
     * read by handler on the main thread.
     */
    private int countdown = 60;

    /**
     * Values of Message.what understood by handler.
     */
    private final int msgCheckPhone = 1;
    private final int msgTick = 3;
    private final int msgReset = 4;

    @Event(R.id.actionbar_thrid_left)
    private void onActionbarThridLeftClick(View v) {
        finishWithAnimation();
    }

    @Event({R.id.btnRegisterSendCode})
    @SuppressWarnings("unused")
    private void onBtnRegisterSendCodeClick(View v) {
        // Both errors are hidden before re-checking, so only messages from this click remain
        // visible.
        codeError.setVisibility(View.INVISIBLE);
        phoneError.setVisibility(View.INVISIBLE);
        if (isPhoneValid()) {
            sendCode(phone);
        }
    }

    @Event(R.id.btnRegisterGetUp)
    private void onRegisterGetUpClick(View v) {
        codeError.setVisibility(View.INVISIBLE);
        phoneError.setVisibility(View.INVISIBLE);
        // Re-reads the input into phone. After a send the input is locked, so this is the number
        // the code went to.
        if (isPhoneValid()) {
            String code = codeInput.getText().toString();
            if (Tool.isStringEnable(code) && Tool.isStringEnable(phone)) {
                verifyCode(phone, code);
            } else {
                codeError.setText("*请输入验证码");
                codeError.setVisibility(View.VISIBLE);
            }
        }

    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case msgTick:
                    // Trace: a send sets 60. After 1 s the task makes it 59 and this shows
                    // "59秒后再获取", and so on down to 0. The next tick reaches -1 and takes the else
                    // branch, so the button returns about 61 s after the send.
                    if (countdown >= 0) {
                        sendCodeButton.setText(countdown + "秒后再获取");
                    } else {
                        // Nulling countdownTask lets verifyCode's onFinished re-enable the send
                        // button again.
                        countdownTimer.cancel();
                        countdownTask.cancel();
                        countdownTask = null;
                        sendCodeButton.setEnabled(true);
                        phoneInput.setEnabled(true);
                        sendCodeButton.setText("获取验证码");
                        sendCodeButton.setBackgroundResource(R.drawable.shape_send_code_btn);
                    }
                    break;

                // Restores the label and count but leaves the enabled state of the button and
                // input unchanged.
                case msgReset:
                    countdown = 60;
                    sendCodeButton.setText("获取验证码");
                    sendCodeButton.setBackgroundResource(R.drawable.shape_send_code_btn);
                    break;
                case msgCheckPhone:
                    // msg.obj must hold an Integer, or the cast fails. A value of 1 shows the
                    // not-registered error and closes the screen, 2 shows a server-error toast,
                    // and any other value only dismisses loading.
                    switch ((int) msg.obj) {
                        case 1:
                            phoneError.setText("*您的手机未注册,请先注册!");
                            phoneError.setVisibility(View.VISIBLE);
                            finishWithAnimation();
                            break;
                        case 2:
                            ILog.makeTextShort("服务器异常,请稍后重试!");
                            break;
                    }
                    sendDismissLoading();
                    break;
            }
        }
    };


    public void sendCode(String phone) {
        // Requests a code of type "login", tagged with the APP_TAG value from the app's manifest
        // meta-data.
        RequestParams params = new RequestParams(ApiUrls.getVerifyCodeUrl);
        params.setMultipart(true);
        params.addBodyParameter("mobile", phone);
        params.addBodyParameter("type", "login");
        params.addBodyParameter("cat", "app手机网校");
        params.addBodyParameter("tag", Tool.getAppMetaData(GetBackPassWordByPhoneActivity.this, "APP_TAG"));

        // Both stay disabled while the request runs. A non-true status and onError re-enable
        // them, while success keeps them off until the countdown ends. Keeping the phone input
        // locked also keeps phone unchanged for verifyCode, since the submit click re-reads it.
        sendCodeButton.setEnabled(false);
        phoneInput.setEnabled(false);

        this.phone = phone;


        pendingRequest = HttpHelper.postForString(this, params, true, new ResponseCallback.StringCallback() {
            @Override
            public void onSuccess(String s) {
                ILog.print("ConfigApi.URL_PERSION_Get_yanzhengma::" + s);
                try {
                    JSONObject json = new JSONObject(s);
                    // Only a string status of "true" starts the countdown. For example,
                    // {"status":"false","msg":"x"} re-enables the controls and shows "*x".
                    if (json.has("status") && json.getString("status").equals("true")) {
                        countdown = 60;
                        sendCodeButton.setText(countdown + "秒后再获取");
                        sendCodeButton.setBackgroundResource(R.drawable.shape_send_code_btn_sending);
                        try {
                            countdownTimer = new Timer();
                            countdownTask = new TimerTask() {
                                @Override
                                public void run() {
                                    countdown--;
                                    handler.sendEmptyMessage(msgTick);
                                }
                            };
                            // The first tick fires 1000 ms after scheduling and then every 1000
                            // ms, so the 60 shown just before is the starting value.
                            countdownTimer.schedule(countdownTask, 1000, 1000);
                        } catch (Exception e) {
                            Log.e(getPageName(), "startTask");
                        }
                    } else {
                        sendCodeButton.setEnabled(true);
                        phoneInput.setEnabled(true);
                        // When both keys exist, "msg" overrides "message". An empty result falls
                        // back to the default not-registered text.
                        String msg = "";
                        if (json.has("message")) {
                            msg = json.getString("message");
                        }
                        if (json.has("msg")) {
                            msg = json.getString("msg");
                        }
                        msg = Tool.isStringEnable(msg) ? msg : "请重新输入手机号，手机号未注册";
                        phoneError.setText("*" + msg);
                        phoneError.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    sendDismissLoading();
                    e.printStackTrace();
                    sendCodeButton.setEnabled(true);
                    phoneInput.setEnabled(true);
                    ILog.makeTextShort("服务器异常,请稍后重试!");
                }
                sendDismissLoading();
            }

            @Override
            public void onError(Result<String> e) {
                ILog.e(getPageName(), e.getMessage());
                ILog.showMessageDialog(GetBackPassWordByPhoneActivity.this, "网络请求失败，请检查网络是否开启");
                sendCodeButton.setEnabled(true);
                phoneInput.setEnabled(true);
            }

            @Override
            public void onFinished() {

            }
        });
    }

    public void verifyCode(String phone, String code) {
        RequestParams params = new RequestParams(ApiUrls.checkVerifyCodeUrl);
        params.setMultipart(true);
        params.addBodyParameter("mobile", phone);
        params.addBodyParameter("code", code);

        // Only the send button is disabled. The phone input keeps whatever state the countdown
        // left it in.
        sendCodeButton.setEnabled(false);

        pendingRequest = HttpHelper.postForString(GetBackPassWordByPhoneActivity.this, params, true, new ResponseCallback.StringCallback() {
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject json = new JSONObject(s);
                    // A reply without status throws here and is only printed by the catch, so no
                    // error text appears on screen.
                    if (json.getString("status").equals("true")) {
                        Intent intent = new Intent(GetBackPassWordByPhoneActivity.this, GetBackPassWordByPhoneNextActivity.class);
                        // tel and code come from the server reply, not from the local inputs, and
                        // the next screen sends them back with the new password.
                        intent.putExtra("tel", json.getString("tel"));
                        intent.putExtra("code", json.getString("code"));
                        startActivity(intent);
                        MyTransition.ComeIn(GetBackPassWordByPhoneActivity.this);
                    } else {
                        codeError.setText("*验证码错误，请重新输入");
                        codeError.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Result<String> e) {
                ILog.e(getPageName(), e.getMessage());
                ILog.showMessageDialog(GetBackPassWordByPhoneActivity.this, "网络请求失败，请检查网络是否开启");
            }

            @Override
            public void onFinished() {
                // A running countdown keeps the button off; its last tick turns it back on.
                sendCodeButton.setEnabled(countdownTask == null);
            }
        });
    }

    /**
     * Also stores the input into phone as a side effect. The length is checked before the pattern,
     * so a 10-digit entry gets the 11-digit message without reaching isPhoneNumber.
     */
    public boolean isPhoneValid() {
        phone = String.valueOf(phoneInput.getText());
        try {
            if (phone.length() != 11) {
                phoneError.setText("*请输入11位手机号码!");
                phoneError.setVisibility(View.VISIBLE);
            } else if (!UseString.isPhoneNumber(phone)) {
                phoneError.setText("*请输入正确的手机号码!");
                phoneError.setVisibility(View.VISIBLE);
            } else {
                return true;
            }
        } catch (Exception e) {
            Log.e(getPageName(), "DecideLogin()");
        }
        return false;
    }


    @Override
    public void finishWithAnimation() {
        // Cancelling the timer and its task stops further msgTick posts to handler once the
        // screen is gone.
        if (null != countdownTask) {
            countdownTask.cancel();
        }
        if (null != countdownTimer) {
            countdownTimer.cancel();
        }
        finish();
        MyTransition.ComeOut(GetBackPassWordByPhoneActivity.this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleText.setText("修改密码");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != pendingRequest) {
            pendingRequest.cancel();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through finishWithAnimation, so the countdown is stopped and the exit
        // transition plays.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithAnimation();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
        // set by the next screen once the password has been changed
        if (MyDB.accountFlowDone) {
            this.finishWithAnimation();
        }
    }
}
