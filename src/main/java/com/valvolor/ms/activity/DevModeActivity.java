/*
 * Switches the app between two API hosts after a developer login. A login against
 * ApiUrls.testUserCheckUrl must answer with status 1; a MsgDialog then offers two modes, and each
 * one rewrites ApiUrls.baseUrl. applyBaseUrl rebuilds the URLs derived from that base,
 * clearLoginState logs the current user out, and the activity finishes. All of this state is
 * static on ApiUrls and MyDB, so the change applies to every screen.
 */
package com.valvolor.ms.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.valvolor.ms.R;
import com.valvolor.ms.base.BaseActivity;
import com.valvolor.ms.config.ApiUrls;
import com.valvolor.ms.config.MyDB;
import com.valvolor.ms.datahandler.GetUserCardInfo;
import com.valvolor.ms.dialog.MsgDialog;
import com.valvolor.ms.e.StringBox;
import com.valvolor.ms.http.HttpHelper;
import com.valvolor.ms.http.Result;
import com.valvolor.ms.http.ResponseCallback;
import com.valvolor.ms.util.ILog;
import com.valvolor.ms.util.Tool;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_dev_mode)
public class DevModeActivity extends BaseActivity {

    @ViewInject(R.id.actionbar_second_title)
    private TextView titleText;
    //账号输入框
    @ViewInject(R.id.login_layout_name)
    private EditText nameEdit;
    @ViewInject(R.id.login_layout_password)
    private EditText passwordEdit;
    @ViewInject(R.id.login_layout_button)
    private Button loginButton;
    @ViewInject(R.id.dev_url_tv)
    private TextView urlText;

    /**
     * The derived URLs are plain strings built from baseUrl, so they must be rebuilt here after
     * every change to it. For example, a base B gives B + "Api/AppCommon/" for commonApiUrl. Every
     * switch also logs the user out and closes this screen.
     */
    private void applyBaseUrl() {
        ApiUrls.netschoolApiUrl = ApiUrls.baseUrl + "Api/AppNetschool/";
        ApiUrls.netschoolV2ApiUrl = ApiUrls.baseUrl + "Api/AppNetschoolV2/";
        ApiUrls.commonApiUrl = ApiUrls.baseUrl + "Api/AppCommon/";
        ApiUrls.siteUrl = ApiUrls.baseUrl;

        clearLoginState();
        ILog.makeTextShort("切换成功");
        finishWithAnimation();
    }

    private void requestDevLogin(String username, String password) {
        RequestParams params = new RequestParams(ApiUrls.testUserCheckUrl);
        // Disabled to block duplicate submissions. onFinished re-enables it after either success
        // or error.
        loginButton.setEnabled(false);
        params.addBodyParameter("username", username);
        params.addBodyParameter("password", password);

        // The response body arrives as a raw String and is cast back before JSON parsing.
        pendingRequest = HttpHelper.postForObject(this, params, String.class, true, new ResponseCallback.ObjectCallback<Object>() {
            @Override
            public void onFinished() {
                loginButton.setEnabled(true);
            }

            @Override
            public void onError(Result<String> result) {
                ILog.makeTextShort(getString(R.string.dev_mode_choose_error));
            }

            @Override
            public void onSuccess(Object returnObject) {
                //处理登录
                try {
                    JSONObject jsonObject = new JSONObject((String) returnObject);
                    // A missing status, or any value other than 1, shows the no-power toast. A
                    // body that is not JSON only prints the stack trace, with no message to the
                    // user.
                    if (jsonObject.has("status") && jsonObject.getInt("status") == 1) {
                        //显示选择弹出框
                        new MsgDialog(DevModeActivity.this)
                                .setMessage(getString(R.string.dev_mode_choose_mode_title))
                                .setLeftButton(getString(R.string.dev_mode_choose_mode_1), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // String.replace swaps every occurrence. If the base
                                        // contains no "dev", the URL stays the same, yet
                                        // applyBaseUrl still runs and logs the user out.
                                        ApiUrls.baseUrl = ApiUrls.baseUrl.replace("dev", "www");
                                        applyBaseUrl();
                                    }
                                })
                                .setRightButton(getString(R.string.dev_mode_choose_mode_2), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The reverse swap follows the same rule: no "www" in the
                                        // base means no change, but still a logout.
                                        ApiUrls.baseUrl = ApiUrls.baseUrl.replace("www", "dev");
                                        applyBaseUrl();
                                    }
                                }).show();
                    } else {
                        ILog.makeTextShort(getString(R.string.dev_mode_has_no_power));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Undoes the login in memory, in prefs and for subscribers. It marks shared lists stale and
     * clears card data, writes AUTO_ISCHECK false and FirstComeOn true, and saves empty teacher
     * info. It then posts an empty StringBox, the event type BindAccountActivity posts with a real
     * id.
     */
    private void clearLoginState() {
        MyDB.listsStale = true;
        GetUserCardInfo.clearAll();

        SharedPreferences.Editor edit = MyDB.getUserPrefs(this).edit();
        MyDB.userId = "";
        edit.putBoolean("AUTO_ISCHECK", false);
        // userId is blanked first, so the prefs receive the empty string rather than the old id.
        edit.putString("userUid", MyDB.userId);
        edit.putBoolean("FirstComeOn", true);
        edit.apply();
        String nickName = "";
        String userType = "";
        String url = "";
        String sex = "";
        String userName = "";
        MyDB.saveTeacherInfo(this, nickName, userType, url, sex, userName);
        EventBus.getDefault().post(new StringBox(""));
    }

    @Event(R.id.actionbar_second_left_layout)
    private void onActionbarSecondLeftClick(View v) {
        finishWithAnimation();
    }

    @SuppressWarnings("unused")
    @Event(R.id.login_layout_button)
    private void onLoginLayoutButtonClick(View v) {
        //验证账号密码
        String name = nameEdit.getText().toString();
        String password = passwordEdit.getText().toString();
        // Both fields must pass Tool.isStringEnable before any request is made; otherwise only the
        // reminder toast appears.
        if (Tool.isStringEnable(name) && Tool.isStringEnable(password)) {
            //登录
            requestDevLogin(name, password);
        } else {
            ILog.makeTextShort(getString(R.string.dev_mode_login_error_remind));
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleText.setText(getString(R.string.activity_title_dev_mode));
        // Shows the base URL in effect when the screen opens. It is not refreshed afterwards,
        // because a successful switch finishes the activity.
        urlText.setText(ApiUrls.baseUrl);
    }
}
