/*
 * Drives phone-number registration in three server round trips. First a send-code request, which
 * starts a 60-second resend countdown. Then a code check, and finally account creation using the
 * phone and code echoed back by the check. Input is validated on the main thread before each
 * request, and errors go to per-field labels or toasts. A java.util.Timer ticks on its own thread
 * and only posts messages to handler, which updates the send-code button and stops the timer. Each
 * request handle is kept in pendingRequest, which onPause cancels; finishWithAnimation stops the
 * timer before closing, and onResume closes the screen once MyDB.accountFlowDone is set.
 */
package com.valvolor.ms.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.valvolor.ms.R;
import com.valvolor.ms.base.BaseActivity;
import com.valvolor.ms.config.ApiUrls;
import com.valvolor.ms.config.MyDB;
import com.valvolor.ms.config.PageKeys;
import com.valvolor.ms.datahandler.RegisterJson;
import com.valvolor.ms.http.HttpHelper;
import com.valvolor.ms.http.Result;
import com.valvolor.ms.http.ResponseCallback;
import com.valvolor.ms.util.ILog;
import com.valvolor.ms.util.InternetTool;
import com.valvolor.ms.util.MyTransition;
import com.valvolor.ms.util.Tool;
import com.valvolor.ms.util.UseString;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 【注册页】
 */

@ContentView(R.layout.activity_register)
public class RegisterActivity extends BaseActivity {

    /*
     * 注册的用户名
     */

    private String userName;

    /**
     * Filled with the nickname from the launching intent in onCreate; usernameLayout is then made
     * invisible, while usernameEdit still holds the same name for the nickname check.
     */
    @ViewInject(R.id.register_username_tv)
    private TextView usernameLabel;

    @ViewInject(R.id.register_tv_name_error)
    private TextView nameErrorText;

    @ViewInject(R.id.register_username_lv)
    private View usernameLayout;

    /**
     * Read into userName each time the register button is tapped, so the name typed here overrides
     * any name set in onCreate.
     */
    @ViewInject(R.id.register_username_edit)
    private EditText usernameEdit;

    // ----验证码----
    @ViewInject(R.id.register_layout_phone)
    private EditText phoneEdit; // 【注册手机号码输入框】
    @ViewInject(R.id.register_tv_tel_error)
    private TextView telErrorText; // 【注册手机号码错误提示】
    @ViewInject(R.id.editRegisterCode)
    private EditText codeEdit; // 【注册验证码输入框】
    /**
     * Disabled while a send-code request runs, during the whole countdown, and while a code check
     * is in flight.
     */
    @ViewInject(R.id.btnRegisterSendCode)
    private Button sendCodeButton; // 【获取验证码按钮】
    @ViewInject(R.id.register_tv_code_error)
    private TextView codeErrorText; // 【注册验证码错误提示】

    // ----注册的密码----
    @ViewInject(R.id.editRegisterPpassword1)
    private EditText passwordEdit1; // 【注册输入的密码】
    @ViewInject(R.id.editRegisterPpassword2)
    private EditText passwordEdit2; // 【注册第二次密码】
    @ViewInject(R.id.register_tv_pass_error)
    private TextView passwordErrorText; // 【注册的密码错误提示】

    // -----------------------------------------------------------
    private Timer timer;
    /**
     * Non-null while a countdown runs: verifySmsCode's onFinished reads it to decide whether to
     * re-enable the send button, and the last tick sets it back to null.
     */
    private TimerTask timerTask;// 验证码倒计时

    /**
     * 获取验证码限制的时间
     */
    private int countdown = 60;

    /**
     * 发送验证码获取到的手机号
     */
    private String phone;

    /**
     * 密码
     */
    private String password;

    /**
     * resultWhat and tickWhat are final ints with constant initializers, so they are compile-time
     * constants, which the case labels in handler require even though tickWhat is declared after
     * handler.
     */
    private final int resultWhat = 1;

    /**
     * Created while the activity is constructed, so it is bound to the main thread's looper and
     * timer ticks posted to it update views on the main thread.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // A resultWhat message must carry an Integer in obj or the cast fails: 1 shows an
                // already-registered phone error and closes the screen, 2 toasts a server error,
                // and any other value only hides the keyboard.
                case resultWhat:

                    switch ((Integer) msg.obj) {
                        case 1:
                            telErrorText.setText("*您的手机已注册,请直接登录!");
                            telErrorText.setVisibility(View.VISIBLE);
                            finishWithAnimation();
                            break;

                        case 2:
                            ILog.makeTextShort(
                                    "服务器异常,请稍后重试!");
                            break;
                    }

                    hideKeyboard();
                    break;

                case tickWhat:

                    // countdown is decremented on the timer thread and read here on the main thread.
                    // Starting from 60, the label shows 59 after 1 s and 0 after 60 s, and the
                    // tick at 61 s (countdown -1) restores the button.
                    if (countdown >= 0) {
                        sendCodeButton.setText(countdown + "秒后再获取");

                    } else {
                        // Ends the countdown: clearing timerTask lets a later code check re-enable
                        // the button, and the phone field is unlocked so a different number can be
                        // entered.
                        timer.cancel();
                        timerTask.cancel();
                        timerTask = null;
                        sendCodeButton.setEnabled(true);
                        phoneEdit.setEnabled(true);
                        sendCodeButton.setText("获取验证码");
                        sendCodeButton.setBackgroundResource(R.drawable.shape_send_code_btn);
                        // 倒计时结束，变为原色
                    }
                    break;
            }
        }

    };
    private final int tickWhat = 3;

    // --------------------第三方登录信息
    private int authType = -1;

    /**
     * With authType left at -1 no third-party fields are sent; openId and authType from the intent
     * are added to the registration only when both are set.
     */
    private String openId;

    /**
     * Sent as "content" together with the third-party fields.
     */
    private String shareContent;

    /**
     * 获取验证码请求
     *
     * @param mobile
     */
    public void requestSmsCode(String mobile) {

        // Posts the number with type "reg" and an APP_TAG value read from the app metadata.
        RequestParams params = new RequestParams(ApiUrls.getVerifyCodeUrl);
        params.setMultipart(true);
        params.addBodyParameter("mobile", mobile);
        params.addBodyParameter("type", "reg");
        params.addBodyParameter("cat", "app手机网校");
        params.addBodyParameter("tag", Tool.getAppMetaData(this, "APP_TAG"));
        // Locking the button and phone field before posting blocks duplicate sends and fixes the
        // number the code goes to; phone is set to mobile so the later code check uses the same
        // number.
        sendCodeButton.setEnabled(false);
        phoneEdit.setEnabled(false);
        phone = mobile;
        pendingRequest = HttpHelper.postForString(this, params, true, new ResponseCallback.StringCallback() {
            @Override
            public void onFinished() {

            }

            @Override
            public void onError(Result<String> result) {
                ILog.e(getPageName(), result.getMessage());
                ILog.showMessageDialog(RegisterActivity.this,
                        "网络请求失败，请检查网络是否开启");
                // On a network error both inputs are unlocked so the user can retry.
                sendCodeButton.setEnabled(true);
                phoneEdit.setEnabled(true);
            }

            @Override
            public void onSuccess(String result) {
                ILog.print("ConfigApi.URL_PERSION_Get_yanzhengma::" + result);
                JSONObject object;
                try {
                    object = new JSONObject(result);
                    // Success only when "status" is the string "true"; a missing status key takes
                    // the failure branch.
                    if (object.has("status")
                            && object.getString("status")
                            .equals("true")) {
                        // Reset on each successful send, so a second send after the countdown ends
                        // starts again from 60.
                        countdown = 60;
                        sendCodeButton.setText(countdown
                                + "秒后再获取");
                        sendCodeButton
                                .setBackgroundResource(R.drawable.shape_send_code_btn_sending);
                        try {
                            timer = new Timer();
                            timerTask = new TimerTask() {

                                @Override
                                public void run() {
                                    countdown--;
                                    handler.sendEmptyMessage(tickWhat);
                                }
                            };
                            // First tick after 1 s, then every 1 s. Ticks only post tickWhat, so
                            // the UI is touched on the main thread.
                            timer.schedule(timerTask, 1000, 1000);// 定时1s
                        } catch (Exception e) {
                            ILog.e(getPageName(), "startTask");
                        }

                    } else {
                        // On failure the inputs are unlocked; the shown text is "msg" when
                        // present, else "message", else a fallback saying the number is taken.
                        sendCodeButton.setEnabled(true);
                        phoneEdit.setEnabled(true);
                        String message = "";
                        if (object.has("message")) {
                            message = object.getString("message");
                        }
                        if (object.has("msg")) {
                            message = object.getString("msg");
                        }
                        if (!Tool.isStringEnable(message)) {
                            message = "请重新输入手机号，手机号已被占用";
                        }
                        telErrorText.setText("*" + message);
                        telErrorText.setVisibility(View.VISIBLE);

                    }
                } catch (JSONException e) {
                    // A body that is not JSON only prints the trace; the send button and phone
                    // field stay disabled in that case.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The tel parameter is the phone number returned by the code check. The nickname is the field
     * userName.
     */
    private void registerAccount(final String tel,
                                 final String code) {

        // password and userName are the fields set by onRegisterGetUpClick after validation, not
        // values passed in.
        RequestParams params = new RequestParams(ApiUrls.appRegisterUrl);
        params.setMultipart(true);
        params.addBodyParameter("tel", tel);
        params.addBodyParameter("code", code);
        params.addBodyParameter("password", password);
        params.addBodyParameter("name", userName);
        params.addBodyParameter("cat", "app手机网校");
        params.addBodyParameter("tag", Tool.getAppMetaData(this, "APP_TAG"));

        // The device token is sent only when MyDB.deviceToken is non-empty.
        if (Tool.isStringEnable(MyDB.deviceToken)) {
            params.addBodyParameter("device_tokens", MyDB.deviceToken);
        }

        // 第三方登录
        if (Tool.isStringEnable(openId) && authType != -1) {
            // authType 1 also sends openId as unionid; OAuth_do carries authType as decimal text,
            // e.g. 2 becomes "2".
            params.addBodyParameter("openid", openId);
            if (authType == 1) {
                params.addBodyParameter("unionid", openId);
            }
            params.addBodyParameter("OAuth_do", authType + "");
            params.addBodyParameter("content", shareContent);
        }


        pendingRequest = HttpHelper.postForString(this, params, true, new ResponseCallback.StringCallback() {
            @Override
            public void onFinished() {

            }

            @Override
            public void onError(Result<String> result) {
                ILog.e(getPageName(), result.getMessage());
                ILog.makeTextShort(result.getMessage());
            }

            @Override
            public void onSuccess(String result) {
                // Success is decided by the text RegisterJson.sendAuthCode extracts containing
                // "成功"; then the response is decoded, an analytics event is logged, and
                // MyDB.accountFlowDone is set, which also makes onResume close this screen if it
                // is shown again.
                String authCodeMessage = RegisterJson.sendAuthCode(result);
                if (Tool.isStringEnable(authCodeMessage)
                        && authCodeMessage.contains("成功")) {
                    // 注册成功

                    RegisterJson.decodeRegistData(result);
                    ILog.makeTextShort(
                            "注册成功!");
                    // --------------------统计数据---------------
                    MobclickAgent.onEvent(RegisterActivity.this,
                            PageKeys.registerPage);
                    // --------------------统计数据---------------

                    MyDB.accountFlowDone = true;
                    finishWithAnimation();

                } else {
                    // Error routing is by keyword and the first match wins: a message containing
                    // both "验证码" and "手机" goes to the code label, "手机" to the phone label, "用户" to
                    // the nickname label, and any other non-empty message is toasted.
                    String msg = InternetTool.getInstance().getMsg(result);

                    if (Tool.isStringEnable(msg) && msg.contains("验证码")) {
                        codeErrorText.setText(msg);
                        codeErrorText.setVisibility(View.VISIBLE);

                    } else if (Tool.isStringEnable(msg)
                            && msg.contains("手机")) {
                        telErrorText.setText(msg);
                        telErrorText.setVisibility(View.VISIBLE);

                    } else if (Tool.isStringEnable(msg)
                            && msg.contains("用户")) {
                        nameErrorText.setText(msg);
                        nameErrorText.setVisibility(View.VISIBLE);

                    } else if (Tool.isStringEnable(msg)) {
                        ILog.makeTextShort(msg);

                    } else if (Tool.isStringEnable(authCodeMessage)) {
                        ILog.makeTextShort(msg);

                    } else {
                        // Reached when neither message yields usable text.
                        ILog.makeTextShort("注册失败！");
                    }
                }


            }
        });

    }

    @Event(R.id.action_third_back)
    // 【退出注册】---- 按钮响应事件
    private void onActionbarThridLeftClick(View v) {
        finishWithAnimation();
    }

    @Event(R.id.btnRegisterSendCode)
    // -----[获取验证码按钮响应事件]
    private void onBtnRegisterSendCodeClick(View v) {

        // Code and password labels become INVISIBLE and keep their space, while the phone and name
        // labels are GONE.
        codeErrorText.setVisibility(View.INVISIBLE);
        passwordErrorText.setVisibility(View.INVISIBLE);
        telErrorText.setVisibility(View.GONE);
        nameErrorText.setVisibility(View.GONE);
        // 获取手机号，并且效验是否正确
        if (isPhoneValid()) {
            // isPhoneValid has just stored the field text in phone, so the validated number is
            // what gets sent.
            requestSmsCode(phone);
        }
    }

    @Event(R.id.register_tv_register_getup)
    // -----[【注册按钮响应事件】]
    private void onRegisterGetUpClick(View v) {

        codeErrorText.setVisibility(View.INVISIBLE);// 刚获取验证码时候的颜色
        passwordErrorText.setVisibility(View.INVISIBLE);
        telErrorText.setVisibility(View.GONE);
        nameErrorText.setVisibility(View.GONE);

        // The nickname must be non-empty, pass Tool.containsSpecialCharacters as false, and have a
        // Tool.getChineseLength of 4 to 20.
        userName = usernameEdit.getText().toString();
        // Only the special-character check uses the trimmed name; the length checks count
        // surrounding spaces.
        if (!Tool.isStringEnable(userName) // 检查用户名
                || Tool.containsSpecialCharacters(userName.trim())
                || Tool.getChineseLength(userName) < 4
                || Tool.getChineseLength(userName) > 20) {
            nameErrorText.setText("*昵称请控制在4-20个字符，支持英文、数字、横线");
            nameErrorText
                    .setVisibility(View.VISIBLE);
            return;
        }
        // isPhoneValid re-reads the phone field into phone; during a countdown that field is
        // locked, so it still holds the number the code was sent to.
        if (isPhoneValid()) {
            // Cleared first so a failed password check leaves no earlier password in the field.
            password = "";
            String passwordStr1 = passwordEdit1.getText().toString();
            String passwordStr2 = passwordEdit2.getText().toString();
            if (isPasswordValid(passwordStr1, passwordStr2)) {
                password = passwordStr1;
            } else {
                return;
            }

            String code = codeEdit.getText().toString();
            // Any code that fails Tool.isStringEnable gets the code error label and no request is
            // sent.
            if (Tool.isStringEnable(code)
                    && Tool.isStringEnable(phone)) {
                // 获取手机号，验证码，进行注册
                verifySmsCode(phone, code);
            } else {
                codeErrorText.setText("*请输入正确的验证码");
                codeErrorText
                        .setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 效验验证码
     *
     * @param mobile
     */
    public void verifySmsCode(String mobile, String code) {
        prepareRequest();
        RequestParams params = new RequestParams(ApiUrls.checkVerifyCodeUrl);
        params.setMultipart(true);
        params.addBodyParameter("mobile", mobile);
        params.addBodyParameter("code", code);
        // Blocks a new send while the check runs; onFinished decides whether to turn the button
        // back on.
        sendCodeButton.setEnabled(false);
        pendingRequest = HttpHelper.postForString(this, params, true, new ResponseCallback.StringCallback() {
            @Override
            public void onFinished() {
                // A running countdown keeps the button off; its last tick turns it back on.
                sendCodeButton.setEnabled(timerTask == null);
            }

            @Override
            public void onError(Result<String> result) {
                ILog.e(getPageName(), result.getMessage());
                ILog.showMessageDialog(RegisterActivity.this,
                        "网络请求失败，请检查网络是否开启");
            }

            @Override
            public void onSuccess(String result) {
                ILog.print("ConfigApi.URL_PERSION_Check_yanzhengma::" + result);
                try {
                    JSONObject object = new JSONObject(result);
                    // getString throws JSONException when "status" is missing, which lands in the
                    // catch below; on "true" registerAccount uses the tel and code from the
                    // response, not the local values.
                    if (object.getString("status").equals("true")) {
                        // 手机和验证码都通过，注册
                        registerAccount(object.getString("tel"),object.getString("code"));
                    } else {
                        hideKeyboard();
                        codeErrorText.setText("*验证码错误，请重新输入");
                        codeErrorText.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    hideKeyboard();
                    ILog.e(getPageName(), e);
                }
            }
        });
    }


    // -----[校验手机号]
    public boolean isPhoneValid() {

        // Validates the phone field, stores it in phone, and returns true only for 11 characters
        // that pass UseString.isPhoneNumber.
        boolean flag = false;

        // phone is overwritten even when the input is invalid; callers use it only after a true
        // return.
        phone = String.valueOf(phoneEdit.getText());//

        try {
            // E.g. "1381234567" has 10 characters and gets the 11-digit message; 11 characters
            // rejected by UseString.isPhoneNumber get the format message.
            if (phone.length() != 11) {
                telErrorText.setText("*请输入11位手机号码!");
                telErrorText
                        .setVisibility(View.VISIBLE);
            } else { // 判断号码格式 是不是正确

                if (!UseString.isPhoneNumber(phone)) {
                    telErrorText.setText("*请输入正确的手机号码!");
                    telErrorText
                            .setVisibility(View.VISIBLE);
                } else {
                    flag = true;
                }
            }

        } catch (Exception e) {
            // Any exception is logged and the method returns false.
            ILog.e(getPageName(),
                    "DecideLogin()");
        }

        return flag;
    }

    @Override
    public void finishWithAnimation() {

        // Both are stopped before finishing so no more ticks reach handler after the screen
        // closes; either may be null if no code was ever sent.
        if (timerTask != null)
            timerTask.cancel(); // 关闭定时器
        if (timer != null)
            timer.cancel(); // 关闭定时器

        // MyTransition.ComeOut runs after finish so the exit transition applies to this closing
        // screen.
        finish();

        MyTransition.ComeOut(this);
    }

    public boolean isPasswordValid(String passwordStr1, String passwordStr2) {

        // Checks run in order and only the first failure is shown. The accepted length is 6 to 16
        // characters. The format check uses the second entry, which equals the first by then.
        boolean valid = false;

        // ------验证密码------------------------
        if (passwordStr1.equals("")) {
            passwordErrorText
                    .setText("*密码请控制在6-16个字符，支持数字、字母或常用符号");
            passwordErrorText.setVisibility(View.VISIBLE);

        } else if (passwordStr2.equals("")) {
            passwordErrorText
                    .setText("*密码请控制在6-16个字符，支持数字、字母或常用符号");
            passwordErrorText.setVisibility(View.VISIBLE);

        } else if (!passwordStr1.equals(passwordStr2)) {
            passwordErrorText.setText("*请输入两次相同的密码");
            passwordErrorText.setVisibility(View.VISIBLE);

        } else if (passwordStr1.length() > 16 || passwordStr1.length() < 6) {
            passwordErrorText
                    .setText("*密码请控制在6-16个字符，支持数字、字母或常用符号");
            passwordErrorText.setVisibility(View.VISIBLE);
        }
        else if (!UseString.isValidPassword(passwordStr2)) {
            passwordErrorText.setText("*密码请控制在6-16个字符，支持数字、字母或常用符号");
            passwordErrorText.setVisibility(View.VISIBLE);
        }
        // 密码验证正确
        else {
            valid = true;
        }

        return valid;
    }


    @Event(R.id.register_layout_youtongyi_tv)
    // 【用户协议布局】---- 【布局】
    private void onUserAgreementLayoutClick(View v) {
        // Opens WebActivity with a title and MyDB.questionRuleUrl; leaving this screen triggers
        // onPause, which cancels any pending request.
        Intent i = new Intent(this, WebActivity.class);
        i.putExtra("title", "用户协议");
        i.putExtra("url", MyDB.questionRuleUrl);
        startActivity(i);
        MyTransition.ComeIn(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views used below must already be injected when super.onCreate returns.
        Intent intent = getIntent();
        if (intent.hasExtra("userName")
                && Tool.isStringEnable(intent.getStringExtra("userName"))) {
            userName = intent.getStringExtra("userName");
            usernameEdit.setText(userName);
            usernameLabel.setText(String.format(getString(R.string.register_user_name), userName));
            usernameLabel.setVisibility(View.VISIBLE);
            usernameLayout.setVisibility(View.INVISIBLE);
        }
        if (intent.hasExtra("openId")) {
            openId = intent.getStringExtra("openId");
        }
        if (intent.hasExtra("authType")) {
            // getIntExtra falls back to -1, the no-third-party value, when the extra cannot be
            // read as an int.
            authType = intent.getIntExtra("authType", -1);
        }
        if (intent.hasExtra("content")) {
            shareContent = intent.getStringExtra("content");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // finishWithAnimation stops the timer and closes; the event is still passed on to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithAnimation();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels any in-flight request whenever the screen leaves the foreground, including while
        // the user agreement page is open.
        if (pendingRequest != null) {
            pendingRequest.cancel();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Closes this screen when an account flow has already completed, such as after a
        // successful registration here.
        if (MyDB.accountFlowDone)
            finishWithAnimation();
    }

}
