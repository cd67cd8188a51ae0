/*
 * Lets a user who arrives with an external identity (openId, content and authType extras) either
 * link an existing account or choose a nickname to register a new one. onCreate reads the extras,
 * prefills the nickname and shows the avatar; the same identity values are passed on to
 * BindAccountActivity or RegisterActivity. Registration first checks the nickname locally, then
 * posts it to a server check, and opens RegisterActivity only when the server reports status 1.
 * onResume closes the screen whenever MyDB.userId holds a usable value.
 */
package com.valvolor.ms.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvolor.ms.R;
import com.valvolor.ms.config.ApiUrls;
import com.valvolor.ms.config.MyDB;
import com.valvolor.ms.http.HttpHelper;
import com.valvolor.ms.http.Result;
import com.valvolor.ms.http.ResponseCallback;
import com.valvolor.ms.base.BaseActivity;
import com.valvolor.ms.util.ILog;
import com.valvolor.ms.util.ImageLoader;
import com.valvolor.ms.util.Tool;

import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 先创建账户
 */
@ContentView(R.layout.activity_to_bind_account)
public class ToBindAccountActivity extends BaseActivity {
    /**
     * Starts as the suggested name from the intent; each check replaces it with the current field
     * text, and that value is what registration receives.
     */
    private String userName;
    private String userHeader;
    private String openId;
    private String content;
    /**
     * Stays 0 when the intent has no authType extra, and is forwarded unchanged to both follow-up
     * screens.
     */
    private int authType = 0;

    @ViewInject(R.id.actionbar_second_title)
    private TextView titleText;
    @ViewInject(R.id.bind_layout_name)
    private EditText nameEdit;
    @ViewInject(R.id.bind_user_header)
    private ImageView headerImage;
    @ViewInject(R.id.login_tv_remian)
    private TextView tipText;
    @ViewInject(R.id.bind_remian_lv)
    private LinearLayout tipLayout;


    @Event(R.id.actionbar_second_left_layout)
    private void onActionbarSecondLeftClick(View v) {
        finishWithAnimation();
    }

    @Event(R.id.bind_btn_to_bind)
    private void ontoBindBtnClick(View v) {
        // Linking forwards only the identity extras, not the nickname, and no nickname check runs
        // on this path.
        Intent toBindIntent = new Intent(ToBindAccountActivity.this, BindAccountActivity.class);
        toBindIntent.putExtra("openId", openId);
        toBindIntent.putExtra("content", content);
        toBindIntent.putExtra("authType", authType);
        startActivity(toBindIntent);
    }

    @Event(R.id.bind_btn_to_regist)
    private void ontoRegistAndBindBtnClick(View v) {
        checkUserName();
    }

    /**
     * 检测用户名是否可用
     */
    public void checkUserName() {
        // The untrimmed text is what gets length-checked, sent to the server and forwarded; only
        // the special-character test uses the trimmed form.
        userName = nameEdit.getText().toString();
        //先判断是否符合规则
        if (!Tool.isStringEnable(userName) || Tool.containsSpecialCharacters(userName.trim()) || Tool.getChineseLength(userName) < 4 || Tool.getChineseLength(userName) > 20) {
            tipText.setText("*昵称请控制在4-20个字符，支持英文、数字、横线");
            tipLayout.setVisibility(View.VISIBLE);
            return;
        }

        RequestParams params = new RequestParams(ApiUrls.userNameCheckUrl);
        params.setMultipart(true);
        params.addBodyParameter("username", userName);
        // Hiding the tip before the request clears any earlier error while the server check runs.
        tipLayout.setVisibility(View.INVISIBLE);

        pendingRequest = HttpHelper.postForString(ToBindAccountActivity.this, params, true, new ResponseCallback.StringCallback() {
            @Override
            public void onFinished() {
            }

            @Override
            public void onError(Result<String> result) {
                // A failed request shows a dialog instead of the inline tip, so the tip stays
                // hidden.
                ILog.showMessageDialog(ToBindAccountActivity.this, "网络请求失败，请检查网络是否开启");
            }

            @Override
            public void onSuccess(String jsonStr) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    // A missing ret or any value other than 1 counts as a rejected name.
                    if (!jsonObj.has("ret") || jsonObj.getInt("ret") != 1) {
                        tipLayout.setVisibility(View.VISIBLE);
                        tipText.setText("用户名不规范，输入以中文、英文、数字组成的昵称");
                        return;
                    }
                    // data must exist and read as a non-empty string before it is parsed as an
                    // object. If it is a plain string, getJSONObject throws and the catch below
                    // shows the generic tip.
                    if (!jsonObj.has("data") || !Tool.isStringEnable(jsonObj.getString("data"))) {
                        tipLayout.setVisibility(View.VISIBLE);
                        tipText.setText("用户名不规范，输入以中文、英文、数字组成的昵称");
                        return;
                    }
                    JSONObject dataObj = jsonObj.getJSONObject("data");
                    // Status 1 means the name is available, 2 means it is taken, and 0 or any
                    // other value means it is invalid. A data object without status is treated as
                    // non-standard.
                    if (dataObj.has("status")) {
                        switch (dataObj.getInt("status")) {
                            case 0:
                                tipLayout.setVisibility(View.VISIBLE);
                                tipText.setText("用户名不合法，输入以中文、英文、数字组成的昵称");
                                break;
                            case 1:
                                tipLayout.setVisibility(View.INVISIBLE);
                                // Only this branch moves on: the identity extras plus the checked
                                // nickname go to registration.
                                Intent regIntent = new Intent(ToBindAccountActivity.this, RegisterActivity.class);
                                regIntent.putExtra("openId", openId);
                                regIntent.putExtra("content", content);
                                regIntent.putExtra("authType", authType);
                                regIntent.putExtra("userName", userName);
                                startActivity(regIntent);
                                break;
                            case 2:
                                tipLayout.setVisibility(View.VISIBLE);
                                tipText.setText("用户名已存在，重新输入以中文、英文、数字组成的昵称");
                                break;
                            default:
                                tipLayout.setVisibility(View.VISIBLE);
                                tipText.setText("用户名不合法，输入以中文、英文、数字组成的昵称");
                                break;
                        }
                    } else {
                        tipLayout.setVisibility(View.VISIBLE);
                        tipText.setText("用户名不规范，输入以中文、英文、数字组成的昵称");
                    }
                } catch (Exception e) {
                    // Any parse error is logged under the page name and shown to the user as the
                    // generic non-standard-name tip.
                    ILog.e(getPageName(), e.getLocalizedMessage());
                    tipLayout.setVisibility(View.VISIBLE);
                    tipText.setText("用户名不规范，输入以中文、英文、数字组成的昵称");
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // Each extra is optional. Strings left absent stay null and authType stays 0.
        if (intent.hasExtra("userName")) {
            userName = intent.getStringExtra("userName");
        }
        if (intent.hasExtra("userHeader")) {
            userHeader = intent.getStringExtra("userHeader");
        }
        if (intent.hasExtra("openId")) {
            openId = intent.getStringExtra("openId");
        }
        if (intent.hasExtra("content")) {
            content = intent.getStringExtra("content");
        }
        if (intent.hasExtra("authType")) {
            authType = intent.getIntExtra("authType", 0);
        }

        titleText.setText(getString(R.string.title_activity_bind_account));
        // With a suggested name the field is prefilled and no tip shows. Otherwise the nickname
        // rules are shown before any input is made.
        if (Tool.isStringEnable(userName)) {
            nameEdit.setText(userName);
        } else {
            nameEdit.setHint("请输入用户名");
            tipText.setText("*昵称请控制在4-20个字符，支持英文、数字、横线");
            tipLayout.setVisibility(View.VISIBLE);
        }
        ImageLoader.getInstance().disPlayImage(userHeader, headerImage);
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every return to the screen. A blank userId or the literal text "null"
        // counts as not logged in, so only a real id closes the screen.
        if (Tool.isStringEnable(MyDB.userId) && !MyDB.userId.trim().equals("null")) {
            finishWithAnimation();
        }
    }
}
