/*
 * Second step of password recovery. It receives tel and code from the previous screen, checks the
 * new password entered twice, and posts tel, code and newpass to updateUserPassUrl. A success sets
 * MyDB.accountFlowDone, which makes the previous screen finish itself when it resumes, and then
 * closes this one. If either extra is missing or empty, onCreate closes the screen straight away.
 */
package com.valvolor.ms.activity;

import android.content.Intent;
import android.os.Bundle;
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
import com.valvolor.ms.util.InternetTool;
import com.valvolor.ms.util.MyTransition;
import com.valvolor.ms.util.Tool;
import com.valvolor.ms.util.UseString;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_getback_password_byphone_next)
public class GetBackPassWordByPhoneNextActivity extends BaseActivity {
    @ViewInject(R.id.actionbar_thrid_title)
    public TextView titleText;
    @ViewInject(R.id.tvRegisterTel)
    public TextView telText;
    @ViewInject(R.id.editRegisterPpassword1)
    public EditText newPasswordInput;
    @ViewInject(R.id.editRegisterPpassword2)
    public EditText confirmPasswordInput;
    @ViewInject(R.id.register_tv_pass_error)
    public TextView passwordError;
    @ViewInject(R.id.btnRegisterSend)
    public Button submitButton;
    /**
     * Filled from the intent in onCreate and sent unchanged in resetPassword.
     */
    private String tel, code;

    @Event(R.id.actionbar_thrid_left)
    private void onActionbarThridLeftClick(View v) {
        finishWithAnimation();
    }

    @Event({R.id.btnRegisterSend})
    @SuppressWarnings("unused")
    private void onBtnRegisterSendClick(View v) {
        // Clears an earlier message so only the result of this attempt shows.
        passwordError.setVisibility(View.INVISIBLE);
        String password1 = newPasswordInput.getText().toString();
        String password2 = confirmPasswordInput.getText().toString();
        if (checkPasswords(password1, password2)) {
            resetPassword(password1);
        }
    }

    /**
     * Checks run in order: empty, mismatch, length, then the character rule. Only the first
     * failure's message is shown. Accepted lengths are 6 through 16 characters.
     */
    public boolean checkPasswords(String newPassword, String confirmPassword) {
        // Trace: "abc12" twice passes the empty and mismatch checks, then fails the length check
        // at 5, showing the 6-16 message. "abcdef" against "abcdeg" stops at the mismatch message.
        if (newPassword.equals("")) {
            passwordError.setText("*密码请控制在6-16个字符，支持数字、字母或常用符号");
            passwordError.setVisibility(View.VISIBLE);
        } else if (confirmPassword.equals("")) {
            passwordError.setText("*密码请控制在6-16个字符，支持数字、字母或常用符号");
            passwordError.setVisibility(View.VISIBLE);
        } else if (!newPassword.equals(confirmPassword)) {
            passwordError.setText("*请输入两次相同的密码");
            passwordError.setVisibility(View.VISIBLE);
        } else if (newPassword.length() > 16 || newPassword.length() < 6) {
            passwordError.setText("*密码请控制在6-16个字符，支持数字、字母或常用符号");
            passwordError.setVisibility(View.VISIBLE);
        } else if (!UseString.isValidPassword(confirmPassword)) {
            passwordError.setText("*密码请控制在6-16个字符，支持数字、字母或常用符号");
            passwordError.setVisibility(View.VISIBLE);
        } else {
            return true;
        }
        return false;
    }

    /**
     * Sends the tel and code received from the previous screen together with the new password.
     */
    private void resetPassword(String password) {
        RequestParams params = new RequestParams(ApiUrls.updateUserPassUrl);
        params.setMultipart(true);
        params.addBodyParameter("tel", tel);
        params.addBodyParameter("code", code);
        params.addBodyParameter("newpass", password);

        // Re-enabled by onSuccess, and again by onFinished once the request ends.
        submitButton.setEnabled(false);

        pendingRequest = HttpHelper.postForString(GetBackPassWordByPhoneNextActivity.this, params, true, new ResponseCallback.StringCallback() {
            @Override
            public void onSuccess(String result) {
                ILog.print("ConfigApi.URL_PERSION_AppRegister：：" + result);
                if (InternetTool.getInstance().isSuccess(result)) {
                    ILog.makeTextShort("修改成功!");
                    // Read by GetBackPassWordByPhoneActivity.onResume, so the recovery screen
                    // behind this one closes as well.
                    MyDB.accountFlowDone = true;
                    finishWithAnimation();
                } else {
                    // A rejected reply shows the server's own message behind an asterisk, and the
                    // screen stays open for another try.
                    passwordError.setText("*" + InternetTool.getInstance().getMsg(result));
                    passwordError.setVisibility(View.VISIBLE);
                }
                submitButton.setEnabled(true);
            }

            @Override
            public void onError(Result<String> e) {

            }

            @Override
            public void onFinished() {
                submitButton.setEnabled(true);
            }
        });

    }

    @Override
    public void finishWithAnimation() {
        finish();
        MyTransition.ComeOut(GetBackPassWordByPhoneNextActivity.this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleText.setText("修改密码");

        Intent intent = getIntent();
        tel = intent.getStringExtra("tel");
        code = intent.getStringExtra("code");
        // A missing or empty extra ends the screen before the phone number and button text are
        // filled in.
        if (!Tool.isStringEnable(tel) || !Tool.isStringEnable(code)) {
            ILog.makeText("手机号码丢失，请重新开始开始");
            finishWithAnimation();
        } else {
            telText.setText("手机号码：" + tel);
            submitButton.setText("确认修改");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelled so a reply arriving after the screen is gone does not run onSuccess.
        if (null != pendingRequest) {
            pendingRequest.cancel();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through finishWithAnimation so the exit transition plays.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithAnimation();
        }
        return super.onKeyDown(keyCode, event);
    }
}
