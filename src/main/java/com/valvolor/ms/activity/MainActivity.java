/*
 * Welcome screen that either walks a first-time user through four guide pages or waits four
 * seconds, then opens ValvoLorMainActivity through message code 1 handled by MainHandler. The
 * guide button and the timed path send the same code, so the jump logic sits in one place. On
 * creation it also posts the installed version to the version endpoint. When the reply parses,
 * decideUpdate stores it in MyDB.versionInfo with a needUp flag. Umeng page tracking runs in
 * onResume and onPause, and onPause cancels an unfinished version request.
 */
package com.valvolor.ms.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valvolor.ms.R;
import com.valvolor.ms.adapter.ViewPagerAdapter;
import com.valvolor.ms.apkupdate.ApkUtils;
import com.valvolor.ms.config.ApiUrls;
import com.valvolor.ms.config.MyDB;
import com.valvolor.ms.datahandler.GetVersion;
import com.valvolor.ms.http.HttpHelper;
import com.valvolor.ms.http.Result;
import com.valvolor.ms.http.ResponseCallback;
import com.valvolor.ms.util.ILog;
import com.valvolor.ms.util.Tool;
import com.valvolor.ms.value.VersionObject;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.xutils.common.Callback.Cancelable;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

// 欢迎界面
@ContentView(R.layout.activity_main)
public class MainActivity extends AppCompatActivity {

    public static int photoSelectLimit = 1;
    @ViewInject(R.id.welcome_viewpager)
    private ViewPager guideViewPager = null;
    @ViewInject(R.id.welcome_layout)
    private LinearLayout dotLayout = null;// 圆点父布局

    public ViewPagerAdapter guideAdapter;
    /**
     * One dot per guide page, in the same order as guidePages; createDots fills the array and
     * updateDots restyles it.
     */
    private ImageView[] dotViews;// 小圆点图标
    private ArrayList<View> guidePages = null;// 引导页
    public long startTime;
    // 版本升级
    public VersionObject version = null;// version对象

    /**
     * Static handler that holds the activity only weakly, so a jump message queued for up to four
     * seconds does not keep a closed activity in memory.
     */
    Handler handler = new MainHandler(this);
    /**
     * Kept so onPause can cancel the version request; it is null until checkVersion runs.
     */
    private Cancelable versionRequest;

    // 设置底部圆点
    private void updateDots(int selectedItem) {
        // Shown again here because onPageSelected hides the dot row on the last page, and a swipe
        // back must bring it back.
        dotLayout.setVisibility(View.VISIBLE);
        for (int i = 0, len = dotViews.length; i < len; i++) {
            if (i == selectedItem) {
                dotViews[i].setBackgroundResource(R.drawable.guide_dot_pre);
            } else {
                dotViews[i].setBackgroundResource(R.drawable.guide_dot);
            }
        }
    }

    @TargetApi(19)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        // OR adds the translucent status bar flag and AND NOT removes it, leaving every other
        // window flag as it was; the change only takes effect once the attributes are written back
        // with setAttributes.
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    // 创建底部圆点
    private void createDots() {
        // Sized from guidePages, so initGuidePages must fill the list before calling this; with
        // four pages this builds four dots, and the first is drawn as selected to match page 0.
        dotViews = new ImageView[guidePages.size()];
        for (int i = 0, len = guidePages.size(); i < len; i++) {
            ImageView dot = new ImageView(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(12, 10, 12, 10);// (左,上,右,下)
            dot.setLayoutParams(params);
            dotViews[i] = dot;
            if (i == 0) {
                dotViews[i].setBackgroundResource(R.drawable.guide_dot_pre);
            } else {
                dotViews[i].setBackgroundResource(R.drawable.guide_dot);
            }
            dotLayout.addView(dotViews[i]);
        }
        dotLayout.setVisibility(View.VISIBLE);
    }

    public String getPageName() {
        // Class name relative to the app package, used both as the Umeng page key and as the log
        // tag.
        return MainActivity.this.getLocalClassName();
    }

    public void checkVersion() {
        // 检查版本更新
        RequestParams params = new RequestParams(ApiUrls.versionInfoUrl);
        // Sent as multipart form fields: old_ver is the installed version name with a V prefix, so
        // a name 1.2.0 is sent as V1.2.0; category is a fixed value.
        params.setMultipart(true);
        String currentVerName = "V" + Tool.getVersion(MainActivity.this);
        params.addBodyParameter("old_ver", currentVerName);
        params.addBodyParameter("category", "1_0_0");
        versionRequest = HttpHelper.postForString(MainActivity.this, params, false, new ResponseCallback.StringCallback() {
            @Override
            public void onError(Result<String> result) {
                ILog.e(getPageName(), result.getMessage());
            }
            @Override
            public void onSuccess(String result) {
                ILog.print("ConfigApi.URL_MYMORE_Version::" + result);
                // If parsing yields null, decideUpdate does nothing and MyDB.versionInfo keeps its
                // previous value.
                version = GetVersion.getVersion(result);
                decideUpdate();
            }
            @Override
            public void onFinished() {
            }
        });
    }

    // 决定是否需要更新
    public void decideUpdate() {
        if (version != null) {
            // MyDB.versionInfo and version are the same object, so the needUp flag set below is
            // visible to any screen that reads MyDB. The flag starts false and only becomes true
            // on the two paths below.
            MyDB.versionInfo = version;
            MyDB.versionInfo.setNeedUp(false);
            try {
                String newVerCode = version.getVer_number();// 最新版本
                String desc=version.getVer_content();// 更新内容
                // Only an update value of 1 can mark an update; any other value leaves needUp
                // false.
                if (version.getUpdate() == 1) {// 提示更新
                    // A numeric ver_number is compared with the installed version code: a server
                    // value of 25 against a local code of 24 sets needUp, while 24 against 24 does
                    // not.
                    if (Tool.isInteger(newVerCode)) {
                        int oldVersion = Tool.getVerCode(MainActivity.this);
                        if (Integer.valueOf(newVerCode) > oldVersion) {
                            MyDB.versionInfo.setNeedUp(true);// 不相等则说明版本还未更新
                        }
                    } else {
                        String oldVerName = Tool.getVersion(MainActivity.this);
                        // Otherwise the value is treated as a version name. Every V is stripped,
                        // so a server value of V2.0.1 compares as 2.0.1 against the local name,
                        // which has no prefix. Only a result of 1 sets needUp; 0 and -1 are just
                        // logged.
                        if (newVerCode.contains("V")) {
                            newVerCode = newVerCode.replace("V", "");
                        }
                        int compareResult = ApkUtils.compareVersions(newVerCode, oldVerName);
                        switch (compareResult) {
                            case 0:
                                ILog.print("版本号相同无需升级");
                                break;
                            case 1:
                                MyDB.versionInfo.setNeedUp(true);
                                ILog.print("---版本号不同 ,提示用户升级-----");
                                break;
                            case -1:
                                ILog.print("最新版本号过低无需升级");
                                break;
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception from parsing or comparing is logged here, and needUp keeps
                // whatever value it had at that point.
                ILog.e(getPageName(), "Decide", e);
            }
        }
    }

    // 初始化引导界面Viewpager
    public void initGuidePages() {
        LayoutInflater inflater = LayoutInflater.from(MainActivity.this);
        // Four guide layouts whose order fixes the page indices; the last one, index 3, carries
        // the button that leaves the welcome screen.
        View guide0 = inflater.inflate(R.layout.welcome_first, null);
        View guide1 = inflater.inflate(R.layout.welcome_first_a, null);
        View guide2 = inflater.inflate(R.layout.welcome_first_b, null);
        View guide3 = inflater.inflate(R.layout.welcome_first_c, null);

        guidePages = new ArrayList<>();
        guidePages.add(guide0);
        guidePages.add(guide1);
        guidePages.add(guide2);
        guidePages.add(guide3);

        guideAdapter = new ViewPagerAdapter(guidePages, MainActivity.this);
        guideViewPager.setAdapter(guideAdapter);
        guideViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Index 3 is the last guide page, where the dot row is hidden; every other page
                // highlights its own dot.
                if (position != 3) {
                    updateDots(position);
                } else {
                    dotLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        guide3.findViewById(R.id.welcome_first_c_button).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Uses the same code 1 as the timed jump but is sent without delay, so
                        // tapping the button on the last page opens the main screen at once.
                        Message message = new Message();
                        message.what = 1;
                        handler.sendMessage(message);
                    }
                }
        );
        // Must run after guidePages is filled and after view injection, because it reads both the
        // page list and dotLayout.
        createDots();
    }

    public void scheduleJump(){
        Message message = new Message();
        message.what = 1;
        // The delay is 4000 ms; onDestroy removes this message if the activity goes away first.
        handler.sendMessageDelayed(message, 4000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences userPrefs = MyDB.getUserPrefs(MainActivity.this);
        // FirstComeOn stays false until the guide has been shown once, so false here means first
        // launch and turns on guideShown. This method never resets guideShown, so a value already
        // true in MyDB also shows the guide.
        boolean isBoot = userPrefs.getBoolean("FirstComeOn", false);// true 不是第一次  false 是第一次
        if (!isBoot)
            MyDB.guideShown = true;
        // 适应4.4
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
        }

        // Fills the @ViewInject fields and applies the @ContentView layout; guideViewPager and
        // dotLayout are null before this call, so it must come before initGuidePages.
        x.view().inject(this);

        MyApplication.getInstance().initUmeng();
        MobclickAgent.openActivityDurationTrack(false);
        startTime = System.currentTimeMillis();

        // FirstComeOn is written as true at the moment the guide is shown, so the next launch
        // takes the timed path instead.
        if (MyDB.guideShown) {
            guideViewPager.setVisibility(View.VISIBLE);
            SharedPreferences.Editor editor = MyDB.userPrefs.edit();
            editor.putBoolean("FirstComeOn",true);
            editor.apply();//提交修改
            initGuidePages();
        } else {
            // 如果不是第一次
            scheduleJump();//延迟跳转 直接执行(4秒后跳转)
        }
        // Runs on both paths. If the screen pauses before the reply arrives, the request is
        // cancelled and no update decision is made.
        checkVersion();// 检查版本
        // 重置为-1
        SharedPreferences.Editor editor = MyDB.userPrefs.edit();
        editor.putInt("apkDownloadVersion", -1);
        editor.apply();//提交修改
    }

    /**
     * Message 1 opens ValvoLorMainActivity with a fade and then closes this screen. Other codes,
     * and messages that arrive after the activity is collected, are ignored.
     */
    static class MainHandler extends Handler {
        WeakReference<MainActivity> activityRef;
        public MainHandler(MainActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (activityRef == null || activityRef.get() == null) {
                return;
            }
            switch (msg.what) {
                case 1:
                    // 加载首页
                    Intent intent = new Intent(activityRef.get(), ValvoLorMainActivity.class);
                    activityRef.get().startActivity(intent);
                    // 加载完毕后渐变效果
                    activityRef.get().overridePendingTransition(R.anim.fade, R.anim.hold);
                    // Finishing removes the welcome screen from the back stack, so Back on the
                    // main screen does not return here.
                    activityRef.get().finish();
                    break;
                default:
                    break;
            }
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (guidePages != null && guidePages.size() > 0) {
            for (View guidePage : guidePages) {
                // Runs only if the guide was built; the image in each page's ivTop view is
                // released through Tool.
                ImageView imageView = guidePage.findViewById(R.id.ivTop);
                Tool.releaseImageViewResource(imageView);
            }
        }
        if (handler != null) {
            // Drops a pending jump message so that a destroyed welcome screen can no longer open
            // the main screen.
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getPageName());
        MobclickAgent.onPause(this);
        // The request is cancelled here and onResume does not start it again, so the version check
        // is attempted at most once per creation.
        if (versionRequest != null)
            versionRequest.cancel();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause, using the same page name from getPageName.
        MobclickAgent.onPageStart(getPageName());
        MobclickAgent.onResume(this);
    }
}
