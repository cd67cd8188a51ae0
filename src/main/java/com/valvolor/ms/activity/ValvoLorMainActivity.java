package com.valvolor.ms.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.valvolor.ms.R;
import com.valvolor.ms.base.BaseFragment;
import com.valvolor.ms.config.MyDB;
import com.valvolor.ms.dialog.MsgDialog;
import com.valvolor.ms.datahandler.GetLoginStatus;
import com.valvolor.ms.e.BooleanIntPair;
import com.valvolor.ms.fragment.PersonerFragment;
import com.valvolor.ms.fragment.SchoolbagFragment;
import com.valvolor.ms.fragment.StudyCenterFragment;
import com.valvolor.ms.util.CheckSD;
import com.valvolor.ms.util.ILog;
import com.valvolor.ms.util.MyPath;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.message.PushAgent;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 主页
 */
@ContentView(R.layout.activity_valvolor_main)
public class ValvoLorMainActivity extends AppCompatActivity {


    private FeedbackAgent feedbackAgent;

    @ViewInject(R.id.activity_main_tap_iv1)
    private ImageView studyCenterTab;
    @ViewInject(R.id.activity_main_tap_iv2)
    private ImageView schoolbagTab;
    @ViewInject(R.id.activity_main_tap_iv3)
    private ImageView personerTab;
    @ViewInject(R.id.welcome_rv)
    private View welcomeView;
    @ViewInject(R.id.welcome_iv1)
    private ImageView welcomeImage1;
    @ViewInject(R.id.welcome_iv2)
    private ImageView welcomeImage2;
    @ViewInject(R.id.activity_main_tap_layout_persion_message_iv)
    private ImageView personalMessageIcon;//个人中心消息提示图标


    private int currentTabIndex = -1;
    private List<BaseFragment> fragments = new ArrayList<>();
    public BaseFragment currentFragment;

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setTranslucentFlag(boolean enable) {
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Only the translucent-status bit is changed; other window flags are kept.
        if (enable) {
            lp.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        } else {
            lp.flags &= ~WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        }
        window.setAttributes(lp);
    }

    /**
     * 设置MIUI6  FlyMe 状态栏字体颜色
     */
    public void setStatusBarDarkMode(boolean darkmode, Activity activity) {
        Class<? extends Window> clazz = activity.getWindow().getClass();
        try {
            // Any lookup or invoke failure is swallowed, so on other ROMs this does nothing.
            // setExtraFlags takes (value, mask): with darkModeFlag as the mask only that bit
            // changes, and passing 0 clears it.
            Class<?> layoutParamsClass = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            Field field = layoutParamsClass.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            int darkModeFlag = field.getInt(layoutParamsClass);
            Method setExtraFlags = clazz.getMethod("setExtraFlags", int.class, int.class);
            setExtraFlags.invoke(activity.getWindow(), darkmode ? darkModeFlag : 0, darkModeFlag);

            // This is inside the same try, so it runs only when every MIUI step above succeeded.
            setMeizuDarkStatusBar(activity.getWindow(), darkmode);
        } catch (Exception e) {
        }
    }


    /**
     * 设置 flyme 状态栏模式
     */
    public boolean setMeizuDarkStatusBar(Window window, boolean darkIcon) {
        boolean result = false;
        if (window != null) {
            try {
                WindowManager.LayoutParams lp = window.getAttributes();
                Field darkFlag = WindowManager.LayoutParams.class
                        .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class
                        .getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                // The flag constant is static, so it is read with a null receiver; meizuFlags is
                // read from this window's params.
                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(lp);
                // Only the one bit is set or cleared; other Meizu flags are kept.
                if (darkIcon) {
                    value |= bit;
                } else {
                    value &= ~bit;
                }
                meizuFlags.setInt(lp, value);
                window.setAttributes(lp);
                result = true;
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * 设置状态栏颜色
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void setStatusBarColor(int colorResId) {
        // 自定义设置状态栏颜色
        SystemBarTintManager statusBarHelper = new SystemBarTintManager(this);
        statusBarHelper.setStatusBarTintEnabled(true);
        statusBarHelper.setStatusBarTintResource(colorResId);
    }

    /**
     * On restore, the current fragment is looked up under the key "mFragment". When it is found,
     * no initial tab switch is made. Three new fragment instances are added every time, in place
     * of those the framework restored.
     */
    public void initFragments(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // 找到fragmentmanager中保存的当前fragment
            currentFragment = (BaseFragment) getSupportFragmentManager().getFragment(savedInstanceState, "mFragment");
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            for (Fragment restored : getSupportFragmentManager().getFragments()) {
                transaction.remove(restored);
            }
            transaction.commitNow();
        }
        // The order must stay study center, schoolbag, personal to match the TAB_ constants.
        fragments.add(new StudyCenterFragment());
        fragments.add(new SchoolbagFragment());
        fragments.add(new PersonerFragment());
        if (currentFragment == null) {
            switchTab(TAB_STUDY_CENTER);
        }
    }

    @Event(R.id.activity_main_tap_layout_mycourse)
    private void onActivityMainTapLayoutMycourseClick(View view) {
        switchTab(TAB_STUDY_CENTER);
    }

    @Event(R.id.activity_main_tap_layout_schoolbag)
    private void onActivityMainTapLayoutSchoolbagClick(View view) {
        switchTab(TAB_SCHOOLBAG);
    }

    @Event(R.id.activity_main_tap_layout_persion)
    private void onActivityMainTapLayoutPersionClick(View view) {
        switchTab(TAB_PERSONER);
    }

    /**
     * A repeated index does nothing, so tapping the current tab again does not reload it. The
     * index is stored before the switch, so an unknown index is still recorded while the icons and
     * fragment stay as they were.
     */
    public void switchTab(int index) {
        if (currentTabIndex != index) {
            currentTabIndex = index;
            switch (index) {
                case TAB_STUDY_CENTER:
                    studyCenterTab.setImageResource(R.drawable.study_centre_pre_xxh);
                    schoolbagTab.setImageResource(R.drawable.tab_bag_xxh);
                    personerTab.setImageResource(R.drawable.tab_more);
                    showFragment(TAB_STUDY_CENTER);
                    break;
                case TAB_SCHOOLBAG:
                    // 检查sd卡是否可用
                    if (!CheckSD.checkSDCardIsAvailable()) {
                        ILog.makeTextShort(MyPath.NOSDCard);
                    }

                    studyCenterTab.setImageResource(R.drawable.study_centre);
                    schoolbagTab.setImageResource(R.drawable.tab_bag_pre_xxh);
                    personerTab.setImageResource(R.drawable.tab_more);
                    showFragment(TAB_SCHOOLBAG);
                    break;
                case TAB_PERSONER:
                    // Opening the personal tab clears its red dot.
                    personalMessageIcon.setVisibility(View.GONE);
                    studyCenterTab.setImageResource(R.drawable.study_centre);
                    schoolbagTab.setImageResource(R.drawable.tab_bag_xxh);
                    personerTab.setImageResource(R.drawable.tab_more_pre);
                    showFragment(TAB_PERSONER);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Hide and show do not run fragment lifecycle callbacks, so onResume and onPause are called by
     * hand. A fragment is added to R.id.activity_main on its first show and only shown or hidden
     * after that.
     */
    protected void showFragment(int index) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.size(); i++) {
            BaseFragment fragment = fragments.get(i);
            // Every fragment is cleared first, so only the chosen one ends up active.
            fragment.setActive(false);
            if (index == i) {
                currentFragment = fragment;
                fragment.setActive(true);
                if (fragment.isAdded()) {
                    fragment.onResume();
                    transaction.show(fragment);
                } else {
                    transaction.add(R.id.activity_main, fragment);
                }
            } else {
                if (fragment.isAdded()) {
                    fragment.onPause();
                    transaction.hide(fragment);
                }
            }
        }
        transaction.commit();
    }

    /**
     * These values are also indexes into fragments, matching the order in which initFragments adds
     * them.
     */
    public final int TAB_STUDY_CENTER = 0;
    public final int TAB_SCHOOLBAG = 1;
    public final int TAB_PERSONER = 2;


    Handler handler = new MainHandler(this);

    /**
     * Static nested class holding the activity only through a WeakReference, so a pending delayed
     * message does not keep a finished activity reachable. If the activity is gone, the message is
     * dropped.
     */
    static class MainHandler extends Handler {
        WeakReference<ValvoLorMainActivity> activityRef;

        public MainHandler(ValvoLorMainActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (activityRef == null || activityRef.get() == null) {
                return;
            }
            // What 1 is the welcome-hide message sent from onCreate.
            if (msg.what == 1) {
                activityRef.get().hideWelcome();
            }
        }
    }

    public void hideWelcome() {
        welcomeView.setVisibility(View.GONE);
    }


    /**
     * @return 是否有未读的反馈消息&修改是否显示小红点
     */
    public boolean hasFeedbackMessage() {
        // 修改个人中心小红点
        boolean hasMessage = MyDB.getUserPrefs(this).getBoolean("fb_msg", false);
        if (personalMessageIcon != null) {
            if (hasMessage) {
                personalMessageIcon.setVisibility(View.VISIBLE);
            } else {
                personalMessageIcon.setVisibility(View.GONE);
            }
        }
        return hasMessage;
    }

    /**
     * 退出确定
     */
    public void showExitDialog() {
        MsgDialog dialog = new MsgDialog(this);
        dialog.setMessage("确定退出示例课堂吗 ?");
        dialog.setRightButton("残忍退出", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        dialog.setLeftButton("取 消", null);
        dialog.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On any tab other than study center, back returns to study center without calling super.
        // On study center the exit dialog is shown instead; its button finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (currentTabIndex != TAB_STUDY_CENTER) {
                switchTab(TAB_STUDY_CENTER);
                return false;
            }
            showExitDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (fragments != null) {
            // Only the personal fragment receives results. The size check covers a call made
            // before initFragments has filled the list.
            if (fragments.size() > TAB_PERSONER) {
                Fragment fragment = fragments.get(TAB_PERSONER);
                if (fragment.isAdded()) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {// 4.4+才有的全透明状态栏
            //开启透明状态栏
            setTranslucentFlag(true);
            //MIUI6 和 flyme的特殊处理方式，针对透明状态栏使用深色模式（即状态栏字体颜色深色）
            setStatusBarDarkMode(true, this);
        }

        welcomeView.setBackgroundResource(R.drawable.welcome_v1_bg);
        welcomeImage1.setImageResource(R.drawable.welcome_v1);
        welcomeImage2.setImageResource(R.drawable.welcome_v2);

        setStatusBarColor(android.R.color.transparent);
        PushAgent.getInstance(this).onAppStart();
        GetLoginStatus.getLogin(this); // 获取登陆状态

        CheckSD.initSDCard(this); // 初始化SD卡目录
        // 已标记时不显示启动页
        if (MyDB.guideShown) {
            welcomeView.setVisibility(View.GONE);
            MyDB.guideShown = false;
        } else {
            // 延迟消失启动页
            handler.sendEmptyMessageDelayed(1, 2000);
        }
        feedbackAgent = new FeedbackAgent(getApplicationContext());
        initFragments(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * 修改小红点
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventNewMessage(BooleanIntPair pair) {
        if (personalMessageIcon != null) {
            if (pair.getFlag()) {
                personalMessageIcon.setVisibility(View.VISIBLE);
            } else {
                personalMessageIcon.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onDestroy() {
        //注销事件
        EventBus.getDefault().unregister(this);
        // This static flag outlives the activity, so it is reset here.
        StudyCenterFragment.wifiUpdateChecked = false;
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        for (BaseFragment fragment : fragments) {
            fragment.setActive(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Relies on initFragments in onCreate having set currentFragment.
        currentFragment.setActive(true);
        currentFragment.onResume();
        feedbackAgent.sync();
        this.hasFeedbackMessage();
    }


    @Override
    public void onStart() {
        super.onStart();
        //注册事件
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

}
