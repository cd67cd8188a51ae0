/*
 * Shows the school bag tab, a fixed menu of four entries. Two entries open download management and
 * wrong-answers screens. The other two open separate apps, which are offered for download when not
 * installed. Each tap is reported to analytics, and page start and end are recorded on resume and
 * pause.
 */
package com.valvolor.ms.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valvolor.ms.R;
import com.valvolor.ms.activity.DownloadManagerActivity;
import com.valvolor.ms.activity.ErrorAnswersListActivity;
import com.valvolor.ms.base.BaseFragment;
import com.valvolor.ms.config.MyDB;
import com.valvolor.ms.config.PageKeys;
import com.valvolor.ms.util.MyTransition;
import com.valvolor.ms.util.OpenAPK;
import com.umeng.analytics.MobclickAgent;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_schoolbag)
public class SchoolbagFragment extends BaseFragment {
    @ViewInject(R.id.tv_main_activity_fragment_title)
    private TextView titleText;
    /**
     * Cached in onViewCreated and used by the first two menu handlers; it stays null until the
     * view exists.
     */
    private Activity activity;
    @ViewInject(R.id.status_bar)
    private View statusBar;

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getFragmentName());
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getFragmentName());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleText.setText(getString(R.string.fragment_schoolbag_name));
        // set status
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            statusBar.setVisibility(View.VISIBLE);
        }

        activity = getActivity();
    }

    @Event(R.id.rl_schoolbag_menu1)
    private void onRlSchoolbagMenu1Click(View view) {
        MobclickAgent.onEvent(getActivity(), PageKeys.downManagerPage);
        startActivity(new Intent(activity, DownloadManagerActivity.class));
        MyTransition.ComeIn(activity);
    }

    @Event(R.id.rl_schoolbag_menu2)
    private void onRlSchoolbagMenu2Click(View view) {
        MobclickAgent.onEvent(getActivity(), PageKeys.wrongTestPage);
        startActivity(new Intent(activity, ErrorAnswersListActivity.class));
        MyTransition.ComeIn(activity);
    }

    @Event(R.id.rl_schoolbag_menu3)
    private void onRlSchoolbagMenu3Click(View view) {
        MobclickAgent.onEvent(getActivity(), PageKeys.grammarCoolPage);
        // Passes the package and entry activity, a download URL, a file name and the prompt shown
        // when the app is missing.
        OpenAPK.openSoft("com.valvolor.gc", "com.valvolor.gc.activity.WelcomActivity",
                MyDB.grammarCoolApkUrl, getActivity(), "yufaku.apk", "您手机中没有安装语法酷客户端,是否现在下载");
    }

    @Event(R.id.rl_schoolbag_menu4)
    private void onRlSchoolbagMenu4Click(View view) {
        MobclickAgent.onEvent(getActivity(), PageKeys.phonogramPage);
        // Uses the same pattern as the third entry, with a different package, download URL and
        // file name.
        OpenAPK.openSoft("com.valvolor.gps", "com.valvolor.gps.activity.WelcomActivity",
                MyDB.fiftyYinApkUrl, getActivity(), "wushiyintu.apk", "您手机中没有安装五十音图客户端,是否现在下载");
    }
}
