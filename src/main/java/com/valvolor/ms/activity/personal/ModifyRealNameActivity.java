/*
 * Lets the user edit their real name: it reads a serialized MyPersonCenterObject from the
 * launching intent under "personer_info", fills the text field with the stored name, and on save
 * posts the new name with MyDB.userId to the profile update endpoint. A response that InternetTool
 * accepts writes the name into that same object, posts it on EventBus and closes the screen. A
 * rejected response shows the server's message in the error row under the field.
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
public class ModifyRealNameActivity extends BaseActivity {

    @ViewInject(R.id.actionbar_second_title)
    private TextView titleView;

    @ViewInject(R.id.actionbar_second_right)
    private TextView rightView;

    @ViewInject(R.id.modify_person_name_edit)
    private EditText nameEdit;//修改姓名

    @ViewInject(R.id.modify_person_name_error_txt_layout)
    private LinearLayout errorLayout;

    @ViewInject(R.id.modify_person_name_error_txt_tv)
    private TextView errorText;

    @ViewInject(R.id.person_name_remind_tv1)
    private TextView remindText;

    private MyPersonCenterObject personInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        titleView.setText("修改真实姓名");
        rightView.setText("保存");
        rightView.setVisibility(View.VISIBLE);
        remindText.setVisibility(View.GONE);

        Intent intent = getIntent();
        // Either a missing extra or a stored null leaves personInfo null, and the screen closes
        // instead of showing the form.
        if (intent.hasExtra("personer_info")) {
            personInfo = (MyPersonCenterObject) intent.getSerializableExtra("personer_info");
        }

        if (personInfo == null) {
            finishWithAnimation();
        } else {
            if (Tool.isStringEnable(personInfo.getRealname())) {
                nameEdit.setText(personInfo.getRealname());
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
        // Guarded because onStart runs again each time the screen returns to the foreground, and
        // EventBus rejects registering the same subscriber twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Subscribe
    public void onEventMyPersonCenterObject(MyPersonCenterObject info) {
    }

    /**
     * 保存
     */
    @Event(R.id.actionbar_second_right)
    private void onActionbarSecondRightClick(View v) {
        saveRealName();
    }

    @Event(R.id.actionbar_second_left)
    private void onActionbarSecondLeftClick(View v) {
        finishWithAnimation();
    }

    @Event(R.id.modify_person_name_clean_imb)
    private void onModifyPersonNameCleanImbClick(View v) {
        nameEdit.setText("");
    }

    // 临时存储修改了的名字
    private String pendingName;

    /**
     * Validates the field and posts the update; it shows no dialog itself.
     */
    private void saveRealName() {
        errorLayout.setVisibility(View.GONE);
        String name = nameEdit.getText().toString();
        // Tool.isStringEnable decides whether the name is usable; a rejected name shows the error
        // row and sends no request.
        if (!Tool.isStringEnable(name)) {
            errorText.setText("用户名不能为空");
            errorLayout.setVisibility(View.VISIBLE);
        } else {
            RequestParams params = new RequestParams(ApiUrls.userProfileUpdateUrl);
            params.addBodyParameter("uid", MyDB.userId);
            params.addBodyParameter("realname", name);
            // Kept in a field so the success callback writes the name that was sent, not whatever
            // the field holds when the response arrives.
            pendingName = name;
            pendingRequest = HttpHelper.postForString(this, params, false, new ResponseCallback.StringCallback() {
                @Override
                public void onFinished() {
                    pendingName = null;
                }

                @Override
                public void onError(Result<String> ex) {
                    // A Result that is not successful gets the network-error toast, and any other
                    // Result reaching onError gets the save-failed toast. Both cases are logged
                    // under the page name.
                    if (!ex.isSuccess()) {
                        ILog.makeTextShort("网络错误，请重试");
                    } else {
                        ILog.makeTextShort("真实姓名保存失败");
                    }
                    ILog.e(getPageName(), ex.getMessage());
                }

                @Override
                public void onSuccess(String result) {
                    if (InternetTool.getInstance().isSuccess(result)) {
                        // 修改成功
                        personInfo.setRealname(pendingName);
                        EventBus.getDefault().post(personInfo);
                        finishWithAnimation();
                    } else {
                        // 接口错误
                        errorText.setText(InternetTool.getInstance().getMsg(result));
                        errorLayout.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }
}
