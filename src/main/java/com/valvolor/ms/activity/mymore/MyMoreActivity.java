/*
 * Shows the settings screen: two switches backed by user preferences, a label for the live-class
 * reminder, the cache size with a clear action, and a bind row shown or hidden by MyDB.userId.
 * onCreate fills the switches from preferences before attaching their listeners. Each switch
 * change flips the stored flag rather than reading the new checked state. refreshStatus runs on
 * every onResume, so values changed on other screens show when the user comes back. The remaining
 * rows open further screens, each followed by MyTransition.ComeIn.
 */
package com.valvolor.ms.activity.mymore;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.valvolor.ms.R;
import com.valvolor.ms.activity.DevModeActivity;
import com.valvolor.ms.activity.WebActivity;
import com.valvolor.ms.base.BaseActivity;
import com.valvolor.ms.config.MyDB;
import com.valvolor.ms.config.PageKeys;
import com.valvolor.ms.util.DataCleanManager;
import com.valvolor.ms.util.ILog;
import com.valvolor.ms.util.MyTransition;
import com.valvolor.ms.util.Tool;
import com.valvolor.ms.view.UISwitchButton;
import com.umeng.analytics.MobclickAgent;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_mymore)
public class MyMoreActivity extends BaseActivity {

    @ViewInject(R.id.moreTvRemainTime)
    private TextView remainTimeText;
    @ViewInject(R.id.id_more_layout_bind)
    private View bindLayout;
    @ViewInject(R.id.id_more_wifi_switch)
    private UISwitchButton wifiSwitch;
    @ViewInject(R.id.id_more_alarm_switch)
    private UISwitchButton alarmSwitch;
    @ViewInject(R.id.moreTvClearcache)
    private TextView clearCacheText;

    @ViewInject(R.id.actionbar_second_title)
    private TextView titleText;

    @Event(R.id.id_more_layout_live_alarm)
    private void onIdMoreLayoutLiveAlarmClick(View v) {
        Intent intent = new Intent(this, MyMoreLiveAlarmActivity.class);
        startActivity(intent);
        MyTransition.ComeIn(this);
    }

    @Event(R.id.id_more_layout_clearcache)
    private void onIdMoreLayoutClearcacheClick(View v) {
        // Empties both the internal and the external cache folders; the toast below quotes the
        // size that was on screen before the reset.
        DataCleanManager.cleanInternalCache(this);
        DataCleanManager.cleanExternalCache(this);
        ILog.makeText("成功为你清理" + clearCacheText.getText().toString() + "缓存");
        // Sets the label to "0M" directly instead of measuring again; the next refreshStatus
        // replaces it with a measured size.
        clearCacheText.setText("0M");
    }

    @Event(R.id.main_menu_about)
    private void onMainMenuAboutClick(View v) {
        MobclickAgent.onEvent(this, PageKeys.aboutUsPage);
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("url", MyDB.aboutUrl);
        intent.putExtra("title", "关于我们");
        startActivity(intent);
        MyTransition.ComeIn(this);
    }

    @Event(R.id.id_more_layout_bind)
    private void onMainMenuBindClick(View v) {
        Intent intent = new Intent(this, BindAccountListActivity.class);
        startActivity(intent);
        MyTransition.ComeIn(this);
    }

    @Event(R.id.actionbar_second_left)
    private void onActionbarSecondLeftClick(View v) {
        finishWithAnimation();
    }


    @Event(R.id.id_main_menu_dev)
    private void onDevModeClick(View v) {
        startActivity(new Intent(this, DevModeActivity.class));
        MyTransition.ComeIn(this);
    }

    /**
     * Maps a stored reminder value to its label: 1 and 2 are hours, while 5, 15 and 30 are
     * minutes. Any other value, 0 included, gives "不提醒". For example, 15 gives "15分钟" and 1 gives
     * "1小时". The reminder picker screen only ever saves 0, 1, 5, 15 or 30.
     */
    public String getAlarmLabel(int alarmTime) {
        String titleLabel = "不提醒";
        switch (alarmTime) {
            case 0:
                titleLabel = "不提醒";
                break;
            case 1:
                titleLabel = "1小时";
                break;
            case 2:
                titleLabel = "2小时";
                break;
            case 5:
                titleLabel = "5分钟";
                break;
            case 15:
                titleLabel = "15分钟";
                break;
            case 30:
                titleLabel = "30分钟";
                break;
        }
        return titleLabel;
    }

    /**
     * 读取setting state
     */
    public void loadWifiSwitch() {

        try {
            // A missing key counts as enabled, so a fresh install shows the switch on; any
            // exception leaves the switch as the layout set it.
            boolean isEnable = MyDB.getUserPrefs(this).getBoolean("wifidownload", true);
            if (isEnable) {
                wifiSwitch.setChecked(true);
            } else {
                wifiSwitch.setChecked(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 修改setting state
     */
    public void toggleWifiDownload() {
        // Flips the stored flag instead of using the switch's checked state. Preference and switch
        // stay in step only because loadWifiSwitch first set the switch from the same key.
        SharedPreferences.Editor editor = MyDB.getUserPrefs(this).edit();
        try {
            boolean isEnable = MyDB.getUserPrefs(this).getBoolean("wifidownload", true);

            if (isEnable) {
                editor.putBoolean("wifidownload", false);
                wifiSwitch.setChecked(false);

            } else {
                editor.putBoolean("wifidownload", true);
                wifiSwitch.setChecked(true);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Applied after the catch, so a put made before an exception is still saved; apply writes
        // asynchronously.
        editor.apply();
    }

    /**
     * Same pattern as loadWifiSwitch, for the "downloadAlarm" key, with the same default of true.
     */
    public void loadAlarmSwitch() {

        try {
            boolean isEnable = MyDB.getUserPrefs(this).getBoolean("downloadAlarm", true);
            if (isEnable) {
                alarmSwitch.setChecked(true);
            } else {
                alarmSwitch.setChecked(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Mirrors toggleWifiDownload for "downloadAlarm". This flag is separate from the
     * "alarmOpenClose" flag that refreshStatus reads for the reminder label.
     */
    public void toggleAlarmDownload() {
        SharedPreferences.Editor editor = MyDB.getUserPrefs(this).edit();
        try {
            boolean isEnable = MyDB.getUserPrefs(this).getBoolean("downloadAlarm", true);
            if (isEnable) {
                editor.putBoolean("downloadAlarm", false);
                alarmSwitch.setChecked(false);
            } else {
                editor.putBoolean("downloadAlarm", true);
                alarmSwitch.setChecked(true);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        editor.apply();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        titleText.setText("设置");

        // Loaded before the listeners are attached, so setting the initial state cannot trigger a
        // toggle that would rewrite the stored flag.
        this.loadWifiSwitch();
        this.loadAlarmSwitch();

        wifiSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // isChecked is ignored; the toggle reads the stored value and inverts it.
                toggleWifiDownload();
            }
        });
        alarmSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                toggleAlarmDownload();
            }
        });
    }

    private void refreshStatus() {
        SharedPreferences prefs = MyDB.getUserPrefs(this);

        if (remainTimeText != null) {
            // With defaults true and 15, a user who never chose a reminder sees "15分钟". When the
            // flag is false, the stored time is not read at all.
            boolean alarmOn = prefs.getBoolean("alarmOpenClose", true);
            if (alarmOn) {
                int timeAlarm = prefs.getInt("alarmWathTime", 15);
                remainTimeText.setText(this.getAlarmLabel(timeAlarm));
            } else {
                remainTimeText.setText("不提醒");
            }
        }

        if (clearCacheText != null) {
            try {
                // Any exception while measuring the two cache directories shows "0M" instead of
                // failing.
                String size = DataCleanManager.getCacheSize(this.getCacheDir(),this.getExternalCacheDir());
                clearCacheText.setText(size);
            } catch (Exception e) {
                clearCacheText.setText("0M");
            }
        }

        // The bind row is shown only when MyDB.userId passes Tool.isStringEnable.
        if (!Tool.isStringEnable(MyDB.userId)) {
            bindLayout.setVisibility(View.GONE);
        } else {
            bindLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to this screen, so a reminder picked on MyMoreLiveAlarmActivity or
        // a change to MyDB.userId shows without recreating the activity.
        this.refreshStatus();
    }

}
