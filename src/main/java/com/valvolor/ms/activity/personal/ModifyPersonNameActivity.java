/*
 * Edits the user name and saves it to the profile update endpoint. The profile object arrives in
 * the "personer_info" extra and seeds the text field. Saving rejects empty input, then posts the
 * name. A successful reply sets the name on that object, posts the object on EventBus and closes
 * the screen. Empty input and server rejections show in an inline error row instead of a toast.
 */
package com.valvolor.ms.activity.personal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_modify_person_name)
public class ModifyPersonNameActivity extends BaseActivity {

    /**
     * Stays null when the extra is missing, in which case onCreate closes the screen.
     */
    private MyPersonCenterObject personInfo;
    private String pendingName;

    @ViewInject(R.id.actionbar_second_title)
    private TextView titleText;
    @ViewInject(R.id.actionbar_second_right)
    private TextView rightText;

    @ViewInject(R.id.modify_person_name_edit)
    private EditText nameEdit;

    @ViewInject(R.id.modify_person_name_error_txt_layout)
    private LinearLayout errorLayout;
    @ViewInject(R.id.modify_person_name_error_txt_tv)
    private TextView errorText;

    private void submitName() {
        // Hidden at the start of every attempt, so a message from an earlier try does not linger.
        errorLayout.setVisibility(View.GONE);
        String nameStr = nameEdit.getText().toString();
        // Input that fails Tool.isStringEnable is stopped here, before any request is built.
        if (!Tool.isStringEnable(nameStr)) {
            errorText.setText("用户名不能为空");
            errorLayout.setVisibility(View.VISIBLE);
            return;
        }
        RequestParams params = new RequestParams(ApiUrls.userProfileUpdateUrl);
        params.addBodyParameter("uid", MyDB.userId);
        params.addBodyParameter("username", nameStr);
        // Kept until the callbacks run. onFinished clears it, so onSuccess must run before
        // onFinished for the saved name to be set.
        pendingName = nameStr;
        pendingRequest = HttpHelper.postForString(this, params, true, new ResponseCallback.StringCallback() {
            @Override
            public void onError(Result<String> result) {
                // On failure, result.isSuccess() picks between the result's own message and a
                // fixed "用户名保存失败" toast.
                if (result.isSuccess()) {
                    ILog.makeTextShort(result.getMessage());
                } else {
                    ILog.makeTextShort("用户名保存失败");
                }
            }

            @Override
            public void onFinished() {
                pendingName = null;
            }

            @Override
            public void onSuccess(String result) {
                // A reply the server marks as failed shows its message in the inline error row and
                // keeps the screen open for another try.
                if (InternetTool.getInstance().isSuccess(result)) {
                    // Reads pendingName rather than the text field, so anything typed while the
                    // request runs is not what gets stored.
                    personInfo.setUser_name(pendingName);
                    EventBus.getDefault().post(personInfo);
                    ModifyPersonNameActivity.this.finishWithAnimation();
                } else {
                    errorText.setText(InternetTool.getInstance().getMsg(result));
                    errorLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Event(R.id.actionbar_second_left)
    private void onActionbarSecondLeftClick(View v) {
        finishWithAnimation();
    }

    @Event(R.id.actionbar_second_right)
    private void onActionbarSecondRightClick(View v) {
        this.submitName();
    }

    @Event(R.id.modify_person_name_clean_imb)
    private void onModifyPersonNameCleanImbClick(View v) {
        nameEdit.setText("");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        titleText.setText("修改用户名");
        rightText.setText("保存");
        rightText.setVisibility(View.VISIBLE);

        Intent intent = getIntent();
        if (intent.hasExtra("personer_info")) {
            personInfo = (MyPersonCenterObject) intent.getSerializableExtra("personer_info");
        }
        // There is no early return; the else branch is what keeps a null personInfo from being
        // read.
        if (personInfo == null) {
            this.finishWithAnimation();
        } else {
            if (Tool.isStringEnable(personInfo.getUser_name())) {
                nameEdit.setText(personInfo.getUser_name());
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart can run more than once, and EventBus throws on a second registration of the same
        // subscriber, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Subscribe
    public void onEventMyPersonCenterObject(MyPersonCenterObject obj) {

    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
