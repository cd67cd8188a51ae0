/*
 * Binds a third-party authorization to an existing account by logging in with a typed account and
 * password. onCreate reads the openId, content and authType extras. The confirm button runs
 * submitBind, which checks those extras and the inputs; bindAccount then posts everything to the
 * login endpoint. GetLoginData.sendLogin turns the response into a status string, and
 * handleLoginResult either saves the session and shows a success dialog or shows the error under
 * the matching field. DismissHandler closes that dialog 2000 ms later, and closing it finishes the
 * activity.
 */
package com.valvolor.ms.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvolor.ms.R;
import com.valvolor.ms.base.BaseActivity;
import com.valvolor.ms.config.ApiUrls;
import com.valvolor.ms.config.MyDB;
import com.valvolor.ms.config.PageKeys;
import com.valvolor.ms.dialog.BindSuccessDialog;
import com.valvolor.ms.datahandler.GetLoginData;
import com.valvolor.ms.e.StringBox;
import com.valvolor.ms.http.HttpHelper;
import com.valvolor.ms.http.Result;
import com.valvolor.ms.http.ResponseCallback;
import com.valvolor.ms.util.ILog;
import com.valvolor.ms.util.MyTransition;
import com.valvolor.ms.util.Tool;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * Description:绑定账号
 */
@ContentView(R.layout.activity_bind_account)
public class BindAccountActivity extends BaseActivity {

    @SuppressWarnings("unused")
    @Event(R.id.actionbar_second_left_layout)
    private void onActionbarSecondLeftClick(View v) {
        finishWithAnimation();
    }

    @SuppressWarnings("unused")
    @Event(R.id.bind_ok_btn)
    private void onBindOkBtnClick(View v) {
        submitBind();
    }

    @SuppressWarnings("unused")
    @Event(R.id.login_layout_getbackpass)
    private void onLoginLayoutGetbackpassClick(View v) {
        openFindPassword();
    }

    @ViewInject(R.id.actionbar_second_title)
    private TextView titleText;
    //账号解释信息
    @ViewInject(R.id.bind_remian_lv1)
    private LinearLayout accountErrorLayout;
    @ViewInject(R.id.bind_remian_lv2)
    private LinearLayout passwordErrorLayout;

    @ViewInject(R.id.bind_remian_tv1)
    private TextView accountErrorText;
    @ViewInject(R.id.bind_remian_tv2)
    private TextView passwordErrorText;

    //账号输入框
    @ViewInject(R.id.bind_name_editv)
    private EditText accountEdit;
    @ViewInject(R.id.bind_pass_editv)
    private EditText passwordEdit;

    //第三方授权数据
    private String openId;
    private String content;
    /**
     * 0 means no authType extra was passed. 1, 2 and 3 choose the event bindAccount logs
     * (weChatBindingPage, qqBindingPage, weiboBindingPage), and 1 also adds the unionid parameter.
     */
    private int authType = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // Each extra is read only when present, so otherwise the fields keep their defaults: null
        // strings and authType 0. submitBind refuses to send unless Tool.isStringEnable accepts
        // both openId and content.
        if (intent.hasExtra("openId"))
            openId = intent.getStringExtra("openId");
        if (intent.hasExtra("content"))
            content = intent.getStringExtra("content");
        if (intent.hasExtra("authType"))
            authType = intent.getIntExtra("authType", 0);

        titleText.setText(getString(R.string.title_activity_bind_account_list));
    }

    /**
     * Opens GetBackPassWordByPhoneActivity with the slide-in transition; it shows no dialog.
     */
    public void openFindPassword() {
        Intent intent = new Intent(this, GetBackPassWordByPhoneActivity.class);
        startActivity(intent);
        MyTransition.ComeIn(BindAccountActivity.this);
    }

    /**
     * Receives either the status from GetLoginData.sendLogin or the fixed "绑定失败!" from the
     * request's onError. "y" is the only success value. Any other text that Tool.isStringEnable
     * accepts is shown as an error. Both paths end by dismissing the loading indicator.
     */
    public void handleLoginResult(String result) {
        //处理返回的登录数据

        if (result.equals("y")) {
            // Copies the MyDB login fields into the user prefs under the key names used here, for
            // example wxOpenid is stored as "wxUid".
            SharedPreferences preferences = MyDB.getUserPrefs(BindAccountActivity.this);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("userUid", MyDB.userId);
            editor.putBoolean("AUTO_ISCHECK", true);
            editor.putString("wxUid", MyDB.wxOpenid);
            editor.putString("qqUid", MyDB.qqOpenid);
            editor.putString("wbUid", MyDB.wbOpenid);
            editor.putString("userPas", MyDB.userPassword);
            // Subscribers receive the new user id as a StringBox. DevModeActivity posts the same
            // type with an empty id when it logs the user out.
            EventBus.getDefault().post(new StringBox(
                    MyDB.userId));
            editor.apply();

            // This dismiss listener is what finishes the activity, whether the user closes the
            // dialog or the delayed message below closes it.
            successDialog = new BindSuccessDialog(this);
            successDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    finishWithAnimation();
                }
            });
            successDialog.show();
            // what = 1 is the only code DismissHandler acts on. After 2000 ms it dismisses
            // successDialog, which in turn triggers finishWithAnimation through the listener
            // above.
            Message message = dismissHandler.obtainMessage();
            message.what = 1;
            dismissHandler.sendMessageDelayed(message, 2000);
            // The shared bound flag is set only on this success path; failures leave it unchanged.
            MyDB.accountBound = true;
        } else {
            if (Tool.isStringEnable(result)) {
                // Messages containing 码 (as in 密码) go under the password field. Everything else,
                // including "绑定失败!" from onError, goes under the account field.
                if (result.contains("码")) {
                    passwordErrorText.setText(result);
                    accountErrorLayout.setVisibility(View.GONE);
                    passwordErrorLayout.setVisibility(View.VISIBLE);
                } else {
                    accountErrorText.setText(result);
                    accountErrorLayout.setVisibility(View.VISIBLE);
                    passwordErrorLayout.setVisibility(View.GONE);
                }
            }
        }
        sendDismissLoading();
    }

    /**
     * Builds a multipart POST to ApiUrls.userLoginUrl carrying the credentials together with the
     * stored authorization data. The request handle is kept in pendingRequest.
     */
    public void bindAccount(String account, String password) {
        RequestParams params = new RequestParams(ApiUrls.userLoginUrl);
        params.setMultipart(true);
        params.addBodyParameter("username", account);
        params.addBodyParameter("password", password);
        //推送消息token
        if (Tool.isStringEnable(MyDB.deviceToken)) {
            // device_tokens is added only when a push token is present; otherwise the parameter is
            // left out rather than sent empty.
            params.addBodyParameter("device_tokens", MyDB.deviceToken);
        }

        // For authType 1 the same openId value is sent twice, once as unionid and once as openid.
        if (authType == 1) {
            params.addBodyParameter("unionid", openId);
        }

        params.addBodyParameter("openid", openId);
        // authType is sent as a decimal string, so 2 becomes "2". "0" is sent when no extra was
        // given.
        params.addBodyParameter("OAuth_do", authType + "");
        params.addBodyParameter("content", content);

        // Hides both error rows before the request so an old message is not left beside the new
        // result.
        accountErrorLayout.setVisibility(View.GONE);
        passwordErrorLayout.setVisibility(View.GONE);

        // Any authType other than 1, 2 or 3 logs no analytics event.
        if (authType == 1) {
            MobclickAgent.onEvent(this, PageKeys.weChatBindingPage);
        } else if (authType == 2) {
            MobclickAgent.onEvent(this, PageKeys.qqBindingPage);
        } else if (authType == 3) {
            MobclickAgent.onEvent(this, PageKeys.weiboBindingPage);
        }
        pendingRequest = HttpHelper.postForString(this, params, true, new ResponseCallback.StringCallback() {
            @Override
            public void onFinished() {
            }

            @Override
            public void onError(Result<String> result) {
                // Logs the failure under getPageName(), then goes through handleLoginResult, which
                // also dismisses the loading indicator.
                ILog.e(getPageName(), result.getMessage());
                handleLoginResult("绑定失败!");
            }

            @Override
            public void onSuccess(String response) {
                sendDismissLoading();
                handleLoginResult(GetLoginData.sendLogin(response));
            }
        });
    }

    /**
     * Runs the checks in order: authorization data, empty account, empty password, then password
     * length. The first failure shows its message and stops. Loading is shown before the input
     * checks, so each rejecting branch after that must dismiss it again.
     */
    public void submitBind() {
        if (!Tool.isStringEnable(openId) || !Tool.isStringEnable(content)) {
            ILog.showMessageDialog(this, "授权信息丢失，请重新授权！");
            return;
        }
        sendShowLoading();
        String account = String.valueOf(accountEdit.getText());
        String password = String.valueOf(passwordEdit.getText());

        if (account.length() == 0) {
            accountErrorText.setText("帐号不能为空!");
            accountErrorLayout.setVisibility(View.VISIBLE);
            passwordErrorLayout.setVisibility(View.GONE);
            sendDismissLoading();
        } else {
            if (password.length() == 0) {
                passwordErrorText.setText("密码不能为空!");
                accountErrorLayout.setVisibility(View.GONE);
                passwordErrorLayout.setVisibility(View.VISIBLE);
                sendDismissLoading();
            } else {
                // Accepts 4 to 18 characters inclusive. "abc" (3 characters) and any 19-character
                // password are rejected, while passwords of 4 or 18 characters go on to
                // bindAccount.
                if (password.length() < 4 || password.length() > 18) {
                    passwordErrorText.setText("密码不正确");
                    accountErrorLayout.setVisibility(View.GONE);
                    passwordErrorLayout.setVisibility(View.VISIBLE);
                    sendDismissLoading();
                } else {
                    bindAccount(account, password);
                }
            }
        }
    }

    private BindSuccessDialog successDialog;
    DismissHandler dismissHandler = new DismissHandler(this);

    /**
     * Reaches the activity only through a WeakReference. A delayed message still queued after the
     * activity is gone then returns early instead of touching its dialog.
     */
    static class DismissHandler extends Handler {
        WeakReference<BindAccountActivity> activityRef;

        public DismissHandler(BindAccountActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (activityRef == null || activityRef.get() == null)
                return;

            switch (msg.what) {
                case 1:
                    if (activityRef.get().successDialog != null) {
                        activityRef.get().successDialog.dismiss();
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }
}
