/*
 * Lets the user pick a gender from three rows (boy, girl, secret), read from and written back to a
 * MyPersonCenterObject passed in the intent under "personer_info". Each row's click handler
 * highlights its own row and dims the other two. Once the screen is initialized, the handler also
 * posts the matching code (1, 2 or 0) to the profile update endpoint. onCreate reuses these
 * handlers to show the stored value before it sets initialized, so that first highlight sends
 * nothing. A successful save writes the code into the object, posts it on EventBus and closes.
 */
package com.valvolor.ms.activity.personal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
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

@ContentView(R.layout.activity_modify_sex)
public class ModifySexActivity extends BaseActivity {

    @ViewInject(R.id.actionbar_second_title)
    private TextView titleView;//标题

    @ViewInject(R.id.modify_sex_boy_tv)
    private TextView boyText;

    @ViewInject(R.id.modify_sex_boy_iv)
    private ImageView boyIcon;

    @ViewInject(R.id.modify_sex_girl_tv)
    private TextView girlText;

    @ViewInject(R.id.modify_sex_girl_iv)
    private ImageView girlIcon;

    @ViewInject(R.id.modify_sex_secret_tv)
    private TextView secretText;

    @ViewInject(R.id.modify_sex_secret_iv)
    private ImageView secretIcon;

    private MyPersonCenterObject personInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        titleView.setText("修改性别");

        Intent intent = getIntent();
        if (intent.hasExtra("personer_info")) {
            personInfo = (MyPersonCenterObject) intent.getSerializableExtra("personer_info");
        }
        if (personInfo == null) {
            finishWithAnimation();
        } else {
            // Mapping after trimming: "1" selects boy, "2" selects girl, and any other usable text
            // selects secret. So " 2 " highlights girl, while "0" or "x" highlights secret. A
            // value Tool.isStringEnable rejects leaves no row highlighted.
            if (Tool.isStringEnable(personInfo.getGender())) {
                String sex = personInfo.getGender();
                if (sex.trim().equals("1")) {
                    // Passing null works because the handlers never read their View argument.
                    onModifySexBoyLayoutClick(null);
                } else if (sex.trim().equals("2")) {
                    onModifySexGirlLayoutClick(null);
                } else {
                    onModifySexSecretLayoutClick(null);
                }
            }
        }
        // Set only after the preselection above, so those calls only recolor rows; every later tap
        // also sends the update.
        initialized = true;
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

    /**
     * The colors and icons change before the request and are not rolled back, so a failed save
     * leaves the tapped row highlighted while personInfo keeps the old gender.
     */
    @Event(R.id.modify_sex_boy_layout)
    private void onModifySexBoyLayoutClick(View v) {
        boyText.setTextColor(getColorRes(R.color.theme1));
        boyIcon.setVisibility(View.VISIBLE);

        girlText.setTextColor(getColorRes(R.color.personer_fragment_text));
        girlIcon.setVisibility(View.INVISIBLE);

        secretText.setTextColor(getColorRes(R.color.personer_fragment_text));
        secretIcon.setVisibility(View.INVISIBLE);

        if (initialized) {
            updateGender(1);
        }
    }

    @Event(R.id.modify_sex_girl_layout)
    private void onModifySexGirlLayoutClick(View v) {
        boyText.setTextColor(getColorRes(R.color.personer_fragment_text));
        boyIcon.setVisibility(View.INVISIBLE);

        girlText.setTextColor(getColorRes(R.color.theme1));
        girlIcon.setVisibility(View.VISIBLE);

        secretText.setTextColor(getColorRes(R.color.personer_fragment_text));
        secretIcon.setVisibility(View.INVISIBLE);
        if (initialized) {
            updateGender(2);
        }
    }

    @Event(R.id.modify_sex_secret_layout)
    private void onModifySexSecretLayoutClick(View v) {
        boyText.setTextColor(getColorRes(R.color.personer_fragment_text));
        boyIcon.setVisibility(View.INVISIBLE);

        girlText.setTextColor(getColorRes(R.color.personer_fragment_text));
        girlIcon.setVisibility(View.INVISIBLE);

        secretText.setTextColor(getColorRes(R.color.theme1));
        secretIcon.setVisibility(View.VISIBLE);
        if (initialized) {
            updateGender(0);
        }
    }

    /**
     * Declared after its users, but as an instance field it is already false when onCreate runs.
     */
    private boolean initialized = false;

    /**
     * The code is sent as decimal text, e.g. 2 becomes "2", the same form onCreate reads back from
     * getGender.
     */
    private void updateGender(final int gender) {
        RequestParams params = new RequestParams(ApiUrls.userProfileUpdateUrl);
        params.addBodyParameter("uid", MyDB.userId);
        params.addBodyParameter("gender", "" + gender);
        pendingRequest = HttpHelper.postForString(this, params, false, new ResponseCallback.StringCallback() {
            @Override
            public void onFinished() {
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
                // Only a response InternetTool accepts updates personInfo and closes the screen.
                // Otherwise the server's message is toasted and the screen stays open for another
                // choice.
                if (InternetTool.getInstance().isSuccess(result)) {
                    // 修改成功
                    personInfo.setGender("" + gender);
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
