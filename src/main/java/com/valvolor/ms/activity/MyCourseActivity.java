/*
 * Class detail screen with up to three tabs, live, review and test, each shown as a fragment page
 * in a ViewPager. The class comes either from a classId extra or from MyDB.classInfo. The live tab
 * is built for every classId start and for stored classes whose course model is L; otherwise it is
 * hidden and only two pages exist. Tab indices stay 0 to 2 in both cases: switchTab turns a tab
 * index into a page index, and selectTab restyles the tab bar and logs a Umeng event. Back on a
 * non-live tab first returns to live, and closing the screen clears the class state in MyDB.
 */
package com.valvolor.ms.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvolor.ms.R;
import com.valvolor.ms.adapter.FragmentAdapter;
import com.valvolor.ms.base.BaseFragmentActivity;
import com.valvolor.ms.config.MyDB;
import com.valvolor.ms.config.PageKeys;
import com.valvolor.ms.datahandler.GetLoginStatus;
import com.valvolor.ms.fragment.myclass.OldClassReviewFragment;
import com.valvolor.ms.fragment.myclass.OnlineClassFragment;
import com.valvolor.ms.fragment.myclass.TestListFragment;
import com.valvolor.ms.util.MyTransition;
import com.valvolor.ms.util.Tool;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

// 查看班级所有信息
@ContentView(R.layout.activity_my_course)
public class MyCourseActivity extends BaseFragmentActivity {
    @ViewInject(R.id.mycourse_layout_live)
    private View liveLayout;
    @ViewInject(R.id.mycourse_live)
    private ImageView liveIcon;
    @ViewInject(R.id.mycourse_tv_live)
    private TextView liveText;
    @ViewInject(R.id.my_course_menu_line_1)
    private View liveLine;

    @ViewInject(R.id.mycourse_layout_over)
    private View overLayout;
    @ViewInject(R.id.mycourse_over)
    private ImageView overIcon;
    @ViewInject(R.id.mycourse_tv_over)
    private TextView overText;
    @ViewInject(R.id.my_course_menu_line_2)
    private View overLine;

    @ViewInject(R.id.mycourse_test)
    private ImageView testIcon;
    @ViewInject(R.id.mycourse_tv_test)
    private TextView testText;
    @ViewInject(R.id.my_course_menu_line_3)
    private View testLine;

    @ViewInject(R.id.actionbar_second_title)
    private TextView titleText;
    @ViewInject(R.id.actionbar_second_right_button)
    private ImageButton rightButton;

    @ViewInject(R.id.my_course_viewpager)
    private ViewPager contentPager;

    //颜色
    private int selectedTextColor;
    private int unselectedTextColor;

    //参数
    private String classId;
    /**
     * onKeyDown reads this to decide whether Back switches to the live tab or closes the screen.
     */
    private boolean liveSelected = true;
    /**
     * Page order must follow tab order, less any missing live tab, because switchTab maps indices
     * by the size of this list.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();

    //初始化Fragment与ViewPager
    private void initTabsWithoutLive(Bundle bundle) {
        // Review and test only; they become pages 0 and 1 for tab indices 1 and 2.
        fragments.add(OldClassReviewFragment.newInstance(bundle));//回顾
        fragments.add(TestListFragment.newInstance(bundle));//考试
        contentPager.setAdapter(new FragmentAdapter(getSupportFragmentManager(), fragments));
        // A limit of at least the page count minus one keeps every page alive, so switching tabs
        // does not rebuild fragments.
        contentPager.setOffscreenPageLimit(2);
        // The default tab is review: switchTab(1) lands on page 0 in this layout.
        onMycourseLayoutOverClick(overLayout);//默认显示
    }

    //初始化含直播的Fragment与ViewPager
    private void initTabsWithLive(Bundle bundle) {
        // With live present, the tab index equals the page index; the live fragment is created
        // without the bundle.
        fragments.add(new OnlineClassFragment());//直播
        fragments.add(OldClassReviewFragment.newInstance(bundle));//回顾
        fragments.add(TestListFragment.newInstance(bundle));//考试
        contentPager.setAdapter(new FragmentAdapter(getSupportFragmentManager(), fragments));
        contentPager.setOffscreenPageLimit(3);
        // Opens on the live tab, which is page 0.
        onMycourseLayoutLiveClick(liveLayout);//默认显示
    }

    //点击直播
    @Event(R.id.mycourse_layout_live)
    private void onMycourseLayoutLiveClick(View v) {
        switchTab(0);
    }

    //点击回顾
    @Event(R.id.mycourse_layout_over)
    private void onMycourseLayoutOverClick(View v) {
        switchTab(1);
    }

    //点击考试
    @Event(R.id.mycourse_layout_test)
    private void onMycourseLayoutTestClick(View v) {
        switchTab(2);
    }

    // 选中Tab
    private void selectTab(int index) {
        switch (index) {
            // Each case shows one underline, swaps that tab's icon to its _pre drawable, colors
            // its text as selected and records its page event, while the other two tabs are reset.
            case 0:
                liveSelected=true;
                liveLine.setVisibility(View.VISIBLE);
                overLine.setVisibility(View.INVISIBLE);
                testLine.setVisibility(View.INVISIBLE);

                liveIcon.setImageResource(R.drawable.my_course_live_pre);
                overIcon.setImageResource(R.drawable.my_course_over);
                testIcon.setImageResource(R.drawable.my_course_test);

                liveText.setTextColor(selectedTextColor);
                overText.setTextColor(unselectedTextColor);
                testText.setTextColor(unselectedTextColor);
                MobclickAgent.onEvent(this, PageKeys.liveCalendarPage);
                break;
            case 1:
                liveSelected=false;
                liveLine.setVisibility(View.INVISIBLE);
                overLine.setVisibility(View.VISIBLE);
                testLine.setVisibility(View.INVISIBLE);
                liveIcon.setImageResource(R.drawable.my_course_live);
                overIcon.setImageResource(R.drawable.my_course_over_pre);
                testIcon.setImageResource(R.drawable.my_course_test);
                liveText.setTextColor(unselectedTextColor);
                overText.setTextColor(selectedTextColor);
                testText.setTextColor(unselectedTextColor);
                MobclickAgent.onEvent(this, PageKeys.courseReviewPage);
                break;
            case 2:
                liveSelected=false;
                liveLine.setVisibility(View.INVISIBLE);
                overLine.setVisibility(View.INVISIBLE);
                testLine.setVisibility(View.VISIBLE);
                liveIcon.setImageResource(R.drawable.my_course_live);
                overIcon.setImageResource(R.drawable.my_course_over);
                testIcon.setImageResource(R.drawable.my_course_test_pre);
                liveText.setTextColor(unselectedTextColor);
                overText.setTextColor(unselectedTextColor);
                testText.setTextColor(selectedTextColor);
                MobclickAgent.onEvent(this, PageKeys.lessionTestPage);
                break;
        }
    }

    // 切换Tab
    protected void switchTab(int index) {
        // The page count, not the pager's child views: those are 0 until the first layout.
        if (fragments.size() == 3)
            contentPager.setCurrentItem(index, false);
        else {
            // Without live there are two pages: tab 1 goes to page 0 and tab 2 to page 1. Tab 0
            // has no page, so it returns here and the styling is left unchanged.
            if (index - 1 < 0)
                return;
            contentPager.setCurrentItem(index - 1, false);
        }
        // selectTab is also reached from the page-change listener in initData when the user
        // swipes.
        selectTab(index);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent startIntent = getIntent();
        // classId stays null when the extra is absent, which makes initData use MyDB.classInfo
        // instead.
        if (startIntent.hasExtra("classId"))
            classId = startIntent.getStringExtra("classId");
        if (MyDB.classInfo == null && classId == null)
            finishWithAnimation();
        initData();
    }

    public void initData() {
        // Resolved before any tab is selected, because selectTab applies these colors.
        selectedTextColor = getResources().getColor(R.color.theme1);// 选中
        unselectedTextColor = getResources().getColor(R.color.personer_fragment_text);// 未选中

        // 班级详情文字设置
        titleText.setText("班级详情");
        rightButton.setImageResource(R.drawable.my_course_to_study_report);

        Bundle bundle = new Bundle();
        if (MyDB.userId == null)
            GetLoginStatus.getLogin(this);
        // Without an extra, the tab set depends on MyDB.classInfo, with live only for course model
        // L; a null classInfo also gets the two-tab layout.
        if (classId == null) {
            rightButton.setVisibility(View.VISIBLE);// 显示右按钮
            if (MyDB.classInfo != null
                    && Tool.isStringEnable(MyDB.classInfo.getCoursesModel())
                    && MyDB.classInfo.getCoursesModel().equals("L"))
                initTabsWithLive(bundle);
            else {
                liveLayout.setVisibility(View.GONE);
                initTabsWithoutLive(bundle);
            }
            // 班级159、716不显示学习报告按钮
            if (MyDB.classInfo != null && (MyDB.classInfo.getClass_id().equals("159") || MyDB.classInfo.getClass_id().equals("716")))
                rightButton.setVisibility(View.GONE);
            // 课程159、716不显示学习报告按钮
            if ((MyDB.classInfo != null) && (Tool.isStringEnable(MyDB.classInfo.getCoursesId())) && (MyDB.classInfo.getCoursesId().equals("159") || MyDB.classInfo.getCoursesId().equals("716"))) {
                rightButton.setVisibility(View.GONE);
            }
        } else {
            // Stored in MyDB and cleared again in finishWithAnimation; a classId start always
            // shows all three tabs.
            MyDB.currentCourseId = classId;
            initTabsWithLive(bundle);
            // 班级159、716不显示学习报告按钮
            if (classId != null && (classId.equals("159") || (classId.equals("716")))) {
                rightButton.setVisibility(View.GONE);
            }
        }

        // ViewPager滑动监听
        contentPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                if (contentPager.getChildCount() == 3)
                    selectTab(position);
                else
                    selectTab(position + 1);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    // 查看班级详情(学习报告)
    @Event(R.id.actionbar_second_right_button)
    private void onActionbarSecondRightButtonClick(View v) {
        MobclickAgent.onEvent(this, PageKeys.studyReportPage);
        Intent intent = new Intent(this, StudyReportActivity.class);
        // Passes the extra id first, then the stored class id; with neither, the report screen
        // gets no classId.
        if (Tool.isStringEnable(classId))
            intent.putExtra("classId", classId);
        else if (MyDB.classInfo != null)
            intent.putExtra("classId", MyDB.classInfo.getClass_id());
        startActivity(intent);
        MyTransition.ComeIn(this);
    }

    @Event(R.id.actionbar_second_left)
    private void onActionbarSecondLeftClick(View v) {
        finishWithAnimation();
    }

    @Override
    public void finishWithAnimation() {
        // Clears the shared class state this screen used, so a later screen does not pick up this
        // class.
        MyDB.currentCourseId = null;
        MyDB.classInfo = null;
        MyTransition.ComeOut(MyCourseActivity.this);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Only with three pages does Back first switch to the live tab. Returning false
            // without calling super keeps the platform from treating the press as back navigation,
            // so the screen stays open.
            if ((!liveSelected) && (fragments.size() == 3)) {
                onMycourseLayoutLiveClick(liveLayout);
                result = false;
            } else {
                // Clears the class state in MyDB and plays the exit transition before the default
                // key handling runs.
                finishWithAnimation();
                result = super.onKeyDown(keyCode, event);
            }
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
}
