/*
 * Edits the user's region and street address and saves them to the profile update endpoint. The
 * profile object arrives in the "personer_info" extra, and its region fields seed province, city
 * and district, which the city picker dialog can replace. After a successful server reply, the new
 * values are written into that same object, which is posted on EventBus before the screen closes.
 * The activity registers itself on EventBus in onStart and unregisters in onDestroy.
 */
package com.valvolor.ms.activity.personal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valvolor.ms.R;
import com.valvolor.ms.base.BaseActivity;
import com.valvolor.ms.config.ApiUrls;
import com.valvolor.ms.config.MyDB;
import com.valvolor.ms.dialog.CityPickerDialog;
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

@ContentView(R.layout.activity_modify_location)
public class ModifyLocationActivity extends BaseActivity {

    // 传递过来的数据
    private MyPersonCenterObject personInfo;

    /**
     * Working copies of the region. city and district may be empty, but a save only happens when
     * province is set.
     */
    private String province;
    private String city;
    private String district;
    private String address;

    /**
     * Created on the first tap and reused after that; dismissed and cleared in onDestroy.
     */
    private CityPickerDialog areaDialog;

    @ViewInject(R.id.actionbar_second_title)
    private TextView titleText;
    @ViewInject(R.id.actionbar_second_right)
    private TextView rightText;

    @ViewInject(R.id.modify_location_local_tv)
    private TextView localText;
    @ViewInject(R.id.modify_location_local_edit)
    private EditText addressEdit;

    /**
     * 更新地址显示
     */
    private void updateLocalText() {
        // Shows the longest leading run of set parts. With a province present, a missing city also
        // hides the district: province "A", city empty, district "B" shows just "A". Without a
        // province, whichever of city and district are set are shown, and with none set the prompt
        // appears.
        if (Tool.isStringEnable(this.province) && Tool.isStringEnable(this.city) && Tool.isStringEnable(this.district)) {
            localText.setText(this.province + this.city + this.district);
        } else if (Tool.isStringEnable(this.province) && Tool.isStringEnable(this.city)) {
            localText.setText(this.province + this.city);
        } else if (Tool.isStringEnable(this.province)) {
            localText.setText(this.province);
        } else {
            if (Tool.isStringEnable(this.city) && Tool.isStringEnable(this.district)) {
                localText.setText(this.city + this.district);
            } else if (Tool.isStringEnable(this.city)) {
                localText.setText(this.city);
            } else if (Tool.isStringEnable(this.district)) {
                localText.setText(this.district);
            } else {
                localText.setText("请选择地区");
            }
        }
    }

    private void submitLocation() {
        // No province means there is nothing to save: the screen closes without a request or a
        // message.
        if (!Tool.isStringEnable(this.province)) {
            this.finishWithAnimation();
            return;
        }
        this.address = addressEdit.getText().toString();
        // An empty address is accepted. A non-empty one must reach 5 by Tool.getChineseLength;
        // otherwise a toast appears and the screen stays open.
        if (Tool.isStringEnable(this.address) && Tool.getChineseLength(this.address) < 5) {
            ILog.makeTextShort("详细地址不能少于5个字");
            return;
        } else {
            RequestParams params = new RequestParams(ApiUrls.userProfileUpdateUrl);
            params.addBodyParameter("uid", MyDB.userId);
            params.addBodyParameter("province", this.province);
            // Unset city, district and address are sent as empty strings, so the request always
            // carries all four location fields.
            if (Tool.isStringEnable(this.city)) {
                params.addBodyParameter("city", this.city);
            } else {
                params.addBodyParameter("city", "");
            }
            if (Tool.isStringEnable(this.district)) {
                params.addBodyParameter("residedist", this.district);
            } else {
                params.addBodyParameter("residedist", "");
            }
            if (Tool.isStringEnable(this.address)) {
                params.addBodyParameter("address", this.address);
            } else {
                params.addBodyParameter("address", "");
            }
            pendingRequest = HttpHelper.postForString(this, params, false, new ResponseCallback.StringCallback() {
                @Override
                public void onError(Result<String> result) {
                    // Only a toast is shown; the fields keep their values, so the user can tap
                    // save again.
                    ILog.makeTextShort("网络错误，请重试");
                }

                @Override
                public void onFinished() {

                }

                @Override
                public void onSuccess(String result) {
                    // InternetTool judges the reply body. Only on success is the passed-in profile
                    // object changed; a rejected save leaves it untouched and shows the server's
                    // message.
                    if (InternetTool.getInstance().isSuccess(result)) {
                        // The fields are read when the reply arrives, so a region picked while the
                        // request is running is what gets stored here.
                        personInfo.setProvince(province);
                        personInfo.setCity(city);
                        personInfo.setResidedist(district);
                        personInfo.setAddress(address);
                        // Other registered subscribers receive the edited object. This activity's
                        // own empty handler receives it too and ignores it.
                        EventBus.getDefault().post(personInfo);
                        ModifyLocationActivity.this.finishWithAnimation();
                    } else {
                        ILog.makeTextShort(InternetTool.getInstance().getMsg(result));
                    }
                }
            });
        }
    }

    @Event(R.id.modify_location_local_layout)
    private void onModifyLocationLocalLayoutClick(View v) {
        if (areaDialog == null) {
            // The picker's county value is kept as district, which is sent as "residedist".
            areaDialog = new CityPickerDialog(this, new CityPickerDialog.OnCitySelectedListener() {
                @Override
                public void onCitySelected(String province, String city, String county) {
                    ModifyLocationActivity.this.province = province;
                    ModifyLocationActivity.this.city = city;
                    ModifyLocationActivity.this.district = county;
                    ModifyLocationActivity.this.updateLocalText();
                }
            });
        }
        areaDialog.show();
    }

    @Event(R.id.actionbar_second_left)
    private void onActionbarSecondLeftClick(View v) {
        finishWithAnimation();
    }

    @Event(R.id.actionbar_second_right)
    private void onActionbarSecondRightClick(View v) {
        submitLocation();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        titleText.setText("修改所在地");
        rightText.setText("保存");
        rightText.setVisibility(View.VISIBLE);

        Intent intent = getIntent();
        // Without the extra, personInfo stays null and the screen closes. The early return keeps
        // the code below from reading a null object.
        if (intent.hasExtra("personer_info")) {
            personInfo = (MyPersonCenterObject) intent.getSerializableExtra("personer_info");
        }
        if (personInfo == null) {
            this.finishWithAnimation();
            return;
        }

        this.province = personInfo.getProvince();
        this.city = personInfo.getCity();
        this.district = personInfo.getResidedist();

        // Only a non-empty stored address replaces whatever text the layout gives the field.
        if (Tool.isStringEnable(personInfo.getAddress())) {
            addressEdit.setText(personInfo.getAddress());
        }

        // 数据初始化
        this.updateLocalText();
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart can run more than once, and EventBus throws when the same subscriber registers
        // twice, so registration is guarded.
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

        // The dialog is dismissed and the reference dropped, so it does not outlive the activity's
        // window.
        if (areaDialog != null) {
            areaDialog.dismiss();
        }
        areaDialog = null;

        super.onDestroy();
    }
}
