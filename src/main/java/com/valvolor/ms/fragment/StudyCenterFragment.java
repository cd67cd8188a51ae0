/*
 * Runs the study center screen: a collapsing header that shows the user's profile or a guest
 * prompt, a three-tab ViewPager of course pages, and a pull-to-refresh wrapper around both.
 * onViewCreated calls initViews, which builds the tabs, two pager adapters and the scroll, tab and
 * page listeners. onResume calls refreshUserInfo while no profile is held. That method either
 * draws the guest state or posts a profile request whose onFinished chains the card request and
 * the update check. EventBus messages, received from onStart until onDestroy, switch between the
 * single-page and full adapters through mainClassMode, and most changes end by recomputing whether
 * pull-to-refresh is allowed.
 */
package com.valvolor.ms.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshCC;
import com.valvolor.ms.R;
import com.valvolor.ms.adapter.FragmentAdapter;
import com.valvolor.ms.activity.LoginActivity;
import com.valvolor.ms.activity.ShoppingActivity;
import com.valvolor.ms.activity.StudyScoreActivity;
import com.valvolor.ms.http.HttpHelper;
import com.valvolor.ms.http.Result;
import com.valvolor.ms.http.ResponseCallback;
import com.valvolor.ms.base.BaseFragment;
import com.valvolor.ms.config.ApiUrls;
import com.valvolor.ms.config.MyDB;
import com.valvolor.ms.config.PageKeys;
import com.valvolor.ms.dialog.MsgDialog;
import com.valvolor.ms.datahandler.GetClassPersoncenter;
import com.valvolor.ms.datahandler.GetLoginStatus;
import com.valvolor.ms.datahandler.GetUserCardInfo;
import com.valvolor.ms.download.DownloadManager;
import com.valvolor.ms.apkupdate.ApkUpdater;
import com.valvolor.ms.e.BooleanBox;
import com.valvolor.ms.e.BooleanIntPair;
import com.valvolor.ms.e.IntHolder;
import com.valvolor.ms.e.IntValue;
import com.valvolor.ms.e.StringBox;
import com.valvolor.ms.fragment.classcenter.ChooseClassSpokenFragment;
import com.valvolor.ms.fragment.classcenter.ChooseClassToChooseLessonFragment;
import com.valvolor.ms.fragment.classcenter.MainClassFragment;
import com.valvolor.ms.util.ILog;
import com.valvolor.ms.util.ImageLoader;
import com.valvolor.ms.util.MyTransition;
import com.valvolor.ms.util.Tool;
import com.valvolor.ms.value.MyPersonCenterObject;
import com.valvolor.ms.view.CircleImageView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.xutils.common.util.DensityUtil;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 学习中心
 */
@ContentView(R.layout.fragment_stu_center)
public class StudyCenterFragment extends BaseFragment {
    @ViewInject(R.id.viewpager)
    private ViewPager viewPager;

    @ViewInject(R.id.refresh_layout)
    private PullToRefreshCC refreshLayout;

    @ViewInject(R.id.app_bar_layout)
    private AppBarLayout appBarLayout;

    @ViewInject(R.id.collapsing_toolbar)
    private CollapsingToolbarLayout collapsingToolbar;

    @ViewInject(R.id.login_v)
    private RelativeLayout loginLayout;

    @ViewInject(R.id.persion_header_iv)
    private CircleImageView headImage;

    @ViewInject(R.id.user_name_tv)
    private TextView userNameText;

    @ViewInject(R.id.un_login_v)
    private LinearLayout unLoginLayout;

    @ViewInject(R.id.tablayout)
    private TabLayout tabLayout;

    @ViewInject(R.id.toolbar)
    private View toolbar;

    @ViewInject(R.id.user_scroe_tv)
    private TextView scoreText;

    /**
     * The three course pages in tab order. A tab position and a page position are both used
     * directly as an index here. The full adapter shows the whole list and the single adapter
     * shows only element 0.
     */
    private ArrayList<Fragment> pageFragments = new ArrayList<>();
    /**
     * Both adapters are built in initViews. fullPagerAdapter holds all three pages and
     * singlePagerAdapter holds just the first, the one page they share.
     */
    private FragmentAdapter fullPagerAdapter;
    private FragmentAdapter singlePagerAdapter;
    /**
     * The page whose isEnabled result, together with appBarExpanded, decides whether
     * pull-to-refresh is on. Every adapter swap resets it to element 0.
     */
    private BaseFragment currentFragment;
    /**
     * Last selected position, 0 to 2. onRefresh uses it to pick an analytics event, and
     * refreshUserInfo uses it to decide whether to jump back to the first tab.
     */
    private int selectedTab = 0;

    /**
     * True only while verticalOffset is at least 0, that is with the app bar fully expanded.
     * Pull-to-refresh is enabled only in that state.
     */
    private boolean appBarExpanded = true;
    /**
     * Recomputed on every offset change as one eighth of the toolbar height. For example, a height
     * of 400 px gives 50, so the collapsed title appears once the offset reaches -50.
     */
    private int collapseOffset;

    /**
     * Last parsed profile. While it is null, onResume calls refreshUserInfo; onError clears it
     * after using it, so the next resume fetches again.
     */
    private MyPersonCenterObject personCenter;

    /**
     * Static, so it is shared by every instance of this fragment. Once set, checkUpdateOnWifi does
     * nothing more for as long as the class stays loaded.
     */
    public static boolean wifiUpdateChecked = false;

    /**
     * Runs only when MyDB.userId passes isStringEnable, and is called from the profile request's
     * onFinished. It posts the uid as a multipart form and hands a successful body to
     * GetUserCardInfo.mapData.
     */
    private void requestUserCard() {
        if (Tool.isStringEnable(MyDB.userId)) {
            RequestParams params = new RequestParams(ApiUrls.surplusValueUrl);
            params.setMultipart(true);
            params.addBodyParameter("uid", MyDB.userId);
            // Assigning to pendingRequest overwrites the handle of the profile request, which
            // started this call from its own onFinished.
            pendingRequest = HttpHelper.postForString(getContext(), params, false,
                    new ResponseCallback.StringCallback() {

                        @Override
                        public void onSuccess(String result) {
                            GetUserCardInfo.mapData(result);
                        }

                        @Override
                        public void onError(Result<String> result) {
                        }

                        @Override
                        public void onFinished() {
                            // Posts IntHolder(3), a value outside the 0 to 2 range that tab
                            // reselection and the guest path post, then re-evaluates refresh.
                            EventBus.getDefault().post(new IntHolder(3));
                            updateRefreshEnabled();
                        }
                    });
        }
    }

    /**
     * Needs a non-null personCenter; both callers check this first. It copies the three social ids
     * and the total score into the user prefs, and apply() writes them asynchronously.
     */
    private void saveUserPrefs() {
        // 更新本地信息
        SharedPreferences.Editor editor = MyDB.getUserPrefs(getActivity())
                .edit();
        editor.putString("wxUid", personCenter.getWxUnionid());
        editor.putString("qqUid", personCenter.getQqOpenid());
        editor.putString("wbUid", personCenter.getWbOpenid());
        editor.putString("score", personCenter.getTotal_score());
        editor.apply();
    }

    /**
     * True selects the single-page adapter and hidden tabs; false selects the full adapter and
     * visible tabs. It is set by BooleanBox events and forced back to true by a login event with
     * an unusable value. initViews still starts on the full adapter whatever the mode.
     */
    private boolean mainClassMode = true;

    /**
     * Raised to 72 by initViews on KitKat and later. That is 20 more than the default, matching
     * the 20 dp top margin added to the toolbar there.
     */
    int expandedHeight = 52;

    /**
     * Swaps the adapter only when its page count disagrees with the mode: more than one page in
     * main-class mode gives the single adapter, and any count other than 3 otherwise gives the
     * full adapter. Both branches point currentFragment at element 0, the one page the two
     * adapters share.
     */
    private void updatePagerAdapter() {
        if (viewPager != null) {
            if (mainClassMode && viewPager.getAdapter() != null &&
                    viewPager.getAdapter().getCount() > 1) {
                viewPager.setAdapter(singlePagerAdapter);
                currentFragment = (BaseFragment) pageFragments.get(0);
            } else if (!mainClassMode && viewPager.getAdapter().getCount() != 3) {
                viewPager.setAdapter(fullPagerAdapter);
                currentFragment = (BaseFragment) pageFragments.get(0);
            }
        }
    }

    /**
     * There are three outcomes, each logging its own analytics event. With no user id, a dialog
     * offers to log in. With an id but no stored password, a message asks for a new login.
     * Otherwise the shopping screen opens.
     */
    @Event(R.id.goto_shopping_iv)
    private void onShoppingIvClick(View view) {
        // 先检查登录状态
        if (!Tool.isStringEnable(MyDB.userId)) {
            MobclickAgent.onEvent(getActivity(), PageKeys.buyGuestPage);
            // The left button passes a null listener. The right button logs the guest avatar event
            // and opens LoginActivity with the app's enter transition.
            new MsgDialog(getActivity()).setMessage("尚未登录，请先登录后再试！")
                    .setLeftButton("不登录", null)
                    .setRightButton("去登录", new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            MobclickAgent.onEvent(getActivity(), PageKeys.avatarGuestPage);
                            Intent intent = new Intent(getActivity(),
                                    LoginActivity.class);
                            startActivity(intent);
                            MyTransition.ComeIn(getActivity());
                        }
                    }).show();
            return;
        }

        // The password is checked only after the id has passed, so a guest never sees this
        // message.
        if (!Tool.isStringEnable(MyDB.userPassword)) {
            ILog.showMessageDialog(getActivity(), "个人信息不全，请重新登录后再试！");
            return;
        }

        MobclickAgent.onEvent(getActivity(), PageKeys.buyUserPage);
        Intent intent = new Intent(getActivity(), ShoppingActivity.class);
        startActivity(intent);
        MyTransition.ComeIn(getActivity());
    }

    @Event(R.id.login_click_v)
    private void onLoginClickVClick(View view) {
        MobclickAgent.onEvent(getActivity(), PageKeys.avatarGuestPage);
        startActivity(new Intent(getActivity(), LoginActivity.class));
        MyTransition.ComeIn(getActivity());
    }

    @Event(R.id.user_scroe_layout)
    private void onUserScroeLayoutClick(View view) {
        MobclickAgent.onEvent(getActivity(), PageKeys.centerCreditRecordPage);
        startActivity(new Intent(getActivity(), StudyScoreActivity.class));
        MyTransition.ComeIn(getActivity());
    }

    /**
     * viewpager跳转页面
     *
     * @param position
     */
    protected void selectPage(int position) {
        // Jumps without animation. ViewPager clamps the position to the adapter's count, so while
        // the single adapter is set, any position lands on page 0.
        viewPager.setCurrentItem(position, false);
    }

    // 初始化标题
    public void initViews() {
        // On KitKat and later, the toolbar gets a 20 dp top margin and the login header is fixed
        // at 170 dp.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            CollapsingToolbarLayout.LayoutParams lp = (CollapsingToolbarLayout.LayoutParams) toolbar.getLayoutParams();
            lp.topMargin = DensityUtil.dip2px(20);
            toolbar.setLayoutParams(lp);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) loginLayout.getLayoutParams();
            layoutParams.height = DensityUtil.dip2px(170);
            loginLayout.setLayoutParams(layoutParams);
            expandedHeight = 72;
        }

        // 三个专修课程页; a rebuilt view keeps the pages made for the first one.
        if (pageFragments.isEmpty()) {
            pageFragments.add(new MainClassFragment());
            pageFragments.add(new ChooseClassSpokenFragment());
            pageFragments.add(new ChooseClassToChooseLessonFragment());
        }
        // Matches the selectPage(0) call at the end of this method, so the refresh state starts
        // from the first page.
        currentFragment = (BaseFragment) pageFragments.get(0);

        // Only gravity and colours are set here; the title text itself is set solely by the offset
        // listener below.
        collapsingToolbar.setCollapsedTitleGravity(Gravity.CENTER);
        collapsingToolbar.setExpandedTitleGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

        collapsingToolbar.setCollapsedTitleTextColor(Color.WHITE);
        collapsingToolbar.setExpandedTitleColor(getResources().getColor(R.color.theme1));

        // 设置标题
        TabLayout.Tab majorTab = tabLayout.newTab().setText("主修课");
        TabLayout.Tab spokenTab = tabLayout.newTab().setText("口语课");
        TabLayout.Tab electiveTab = tabLayout.newTab().setText("选修课");
        tabLayout.setBackgroundColor(Color.WHITE);
        // Tabs start hidden and appear only through updateTabVisibility when mainClassMode is
        // false.
        tabLayout.setVisibility(View.GONE);
        tabLayout.addTab(majorTab);
        tabLayout.addTab(spokenTab);
        tabLayout.addTab(electiveTab);

        // Logs a per-tab event, stores the position, moves the pager and recomputes refresh.
        // Moving the pager fires onPageSelected, which keeps currentFragment in step.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                if (position == 0) {
                    MobclickAgent.onEvent(getActivity(), PageKeys.majorPage);
                } else if (position == 1) {
                    MobclickAgent.onEvent(getActivity(), PageKeys.oralPage);
                } else if (position == 2) {
                    MobclickAgent.onEvent(getActivity(), PageKeys.electivePage);
                }
                selectedTab = position;
                selectPage(position);
                tabLayout.clearFocus();
                updateRefreshEnabled();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Tapping the already-selected tab broadcasts its position, 0 to 2, as an
                // IntHolder for other subscribers.
                EventBus.getDefault().post(new IntHolder(tab.getPosition()));
            }
        });

        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // AppBarLayout reports 0 when fully expanded and negative values as it collapses.
                // With collapseOffset 50, an offset of -60 shows the title and -30 clears it.
                collapseOffset = collapsingToolbar.getHeight() / 8;
                if (verticalOffset <= -collapseOffset) {
                    collapsingToolbar.setTitle("学习中心");
                } else {
                    collapsingToolbar.setTitle("");
                }

                appBarExpanded = verticalOffset >= 0;
                updateRefreshEnabled();
            }
        });

        // Only pulling down from the top starts a refresh, and content can still scroll while the
        // spinner shows.
        refreshLayout.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        refreshLayout.setScrollingWhileRefreshingEnabled(true);
        refreshLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<CoordinatorLayout>() {

            @Override
            public void onRefresh(PullToRefreshBase<CoordinatorLayout> refreshView) {
                // Only the analytics event depends on the tab; every pull runs refreshUserInfo.
                // The spinner is ended by onRefreshComplete in onPageSelected, updateTabVisibility
                // and onPause.
                if (selectedTab == 0) {
                    MobclickAgent.onEvent(getActivity(), PageKeys.downloadPage);
                } else if (selectedTab == 1) {
                    MobclickAgent.onEvent(getActivity(), PageKeys.oralNewPage);
                } else if (selectedTab == 2) {
                    MobclickAgent.onEvent(getActivity(), PageKeys.electiveNewPage);
                }
                refreshUserInfo();
            }
        });

        // 初始化视图 主体
        ArrayList<Fragment> singlePagerFragments = new ArrayList<>();
        // Both adapters use the child fragment manager and the same first-page instance, so
        // switching adapters does not create a new main-class page.
        fullPagerAdapter = new FragmentAdapter(getChildFragmentManager(), pageFragments);
        singlePagerFragments.add(pageFragments.get(0));
        singlePagerAdapter = new FragmentAdapter(getChildFragmentManager(), singlePagerFragments);
        viewPager.setAdapter(fullPagerAdapter);
        // A limit of 3 exceeds the two neighbours of any of the three pages, so every page stays
        // alive in the pager.
        viewPager.setOffscreenPageLimit(3);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Ends any running spinner and syncs the tab strip when the page changes by swipe
                // or by selectPage.
                refreshLayout.onRefreshComplete();
                TabLayout.Tab tab = tabLayout.getTabAt(position);
                if (tab != null) {
                    tab.select();
                }
                selectedTab = position;
                // The page position is used directly as the pageFragments index. This relies on the
                // two lists having the same order.
                currentFragment = (BaseFragment) pageFragments.get(position);
                updateRefreshEnabled();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Starts on the first page so currentFragment, selectedTab and the visible page agree.
        selectPage(0);
    }

    /**
     * Enables refresh only when all three hold: there is a current page, that page reports
     * isEnabled, and the app bar is fully expanded. It is re-run after tab, page and offset
     * changes, after requests finish, and on an IntValue of 1.
     */
    public void updateRefreshEnabled() {
        if (refreshLayout != null) {
            if (currentFragment != null && currentFragment.isEnabled() && appBarExpanded) {
                refreshLayout.setEnable(true);
            } else {
                refreshLayout.setEnable(false);
            }
        }
    }
    /**
     * Triggered by an IntValue of 2. Tab visibility follows mainClassMode, and any running spinner
     * is stopped as well.
     */
    public void updateTabVisibility() {
        if (tabLayout != null) {
            if (mainClassMode) {
                tabLayout.setVisibility(View.GONE);
            } else {
                tabLayout.setVisibility(View.VISIBLE);
            }
        }
        if (refreshLayout != null) {
            refreshLayout.onRefreshComplete();
        }
    }

    // 获取个人信息
    public void refreshUserInfo() {
        // There are two paths. With no usable user id after the login-status call, the guest state
        // is drawn locally. Otherwise the profile is requested and drawn in the callback.
        if (!Tool.isStringEnable(MyDB.userId)) {
            GetLoginStatus.getLogin(getActivity());
        }
        // userId is read again here, after the login-status attempt above.
        if (TextUtils.isEmpty(MyDB.userId)) {
            // The guest path draws the default avatar and the "未登录" name and shows the guest
            // layout. It also returns to the first tab, shrinks the pager to one page, hides the
            // tabs and posts IntHolder(0). mainClassMode itself is left unchanged.
            checkUpdateOnWifi();
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                    R.drawable.head_portrait_xxh);
            headImage.setImageBitmap(bitmap);
            userNameText.setText("未登录");
            loginLayout.setVisibility(View.GONE);
            unLoginLayout.setVisibility(View.VISIBLE);
            // Selecting tab 0 runs onTabSelected, which moves the pager to page 0 before the
            // adapter is swapped below.
            if (selectedTab != 0) {
                TabLayout.Tab tab = tabLayout.getTabAt(0);
                if (tab != null) {
                    tab.select();
                }
            }
            // 更新分页模式
            if (viewPager.getAdapter() != null && viewPager.getAdapter().getCount() > 1) {
                viewPager.setAdapter(singlePagerAdapter);
                currentFragment = (BaseFragment) pageFragments.get(0);
            }
            tabLayout.setVisibility(View.GONE);
            EventBus.getDefault().post(new IntHolder(0));
        } else {
            // When MyDB.noLiveCourses is false, a logged-in refresh returns the tabs to the first page.
            if (!MyDB.noLiveCourses && selectedTab != 0) {
                TabLayout.Tab tab = tabLayout.getTabAt(0);
                if (tab != null) {
                    tab.select();
                }
            }

            // Unlike the card request, this one is not marked multipart.
            RequestParams params = new RequestParams(ApiUrls.userInfoUrl);
            params.addBodyParameter("uid", MyDB.userId);
            pendingRequest = HttpHelper.postForString(getContext(), params, false,
                    new ResponseCallback.StringCallback() {

                        @Override
                        public void onSuccess(String result) {
                            // A null parse result leaves the header untouched, and saveUserPrefs
                            // is then skipped.
                            personCenter = GetClassPersoncenter
                                    .getClassPersonCenter(result);

                            if (personCenter != null) {

                                userNameText.setText(personCenter
                                        .getUser_name());

                                // A score that passes isStringEnable is formatted through the
                                // user_scroe_count string; otherwise "0" is shown.
                                if (Tool.isStringEnable(
                                        personCenter.getTotal_score()))
                                    scoreText.setText(String.format(
                                            getString(R.string.user_scroe_count),
                                            personCenter.getTotal_score()));
                                else
                                    scoreText.setText("0");

                                loginLayout.setVisibility(View.VISIBLE);

                                unLoginLayout.setVisibility(View.GONE);

                                // 检查是否有新信息

                                if (Tool.isStringEnable(personCenter
                                        .getMes_count())
                                        && !personCenter.getMes_count().equals(
                                        "0"))
                                    EventBus.getDefault().post(
                                            new BooleanIntPair(true, 2));

                                // 更新本地信息
                                saveUserPrefs();

                                // 加载用户头像
                                ImageLoader.getInstance().disPlayImage(
                                        personCenter.getHead_img(), headImage);
                            }
                        }

                        @Override
                        public void onError(Result<String> result) {
                            // When a request fails, the profile from an earlier success is redrawn
                            // and saved again. It is then cleared so the next onResume retries.
                            if (personCenter != null) {
                                userNameText.setText(personCenter.getUser_name());

                                // 更新本地信息
                                saveUserPrefs();

                                // 加载用户头像
                                ImageLoader.getInstance().disPlayImage(personCenter.getHead_img(), headImage);
                                personCenter = null;
                            }
                        }

                        @Override
                        public void onFinished() {
                            // The card request and update check run only after this request
                            // finishes. requestUserCard rechecks the user id itself.
                            requestUserCard();
                            checkUpdateOnWifi();
                            updateRefreshEnabled();
                        }
                    });
        }
    }

    public void checkUpdateOnWifi() {
        // Runs at most once per loaded class, and only when getNetworkType returns 0.
        if (Tool.getNetworkType(getActivity()) == 0 && !wifiUpdateChecked) {
            // The static flag is set before the update call, so a failed check is not retried.
            wifiUpdateChecked = true;
            ApkUpdater.checkUpdate(getActivity(), true);
        }
    }

    /**
     * The subscription spans from the first onStart to onDestroy, so the handlers below also run
     * while the fragment is stopped.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The guard is needed because onStart runs again after each stop while registration
        // persists; EventBus throws on a second register of the same subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getFragmentName());
        // Every page, not just the current one, gets setUserVisibleHint(false), and any running
        // spinner is ended.
        for (Fragment f : pageFragments) {
            f.setUserVisibleHint(false);
        }
        refreshLayout.onRefreshComplete();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getFragmentName());
        // Only the current page is marked active and resumed directly here; the other pages are
        // not touched.
        if (currentFragment != null) {
            currentFragment.setActive(true);
            currentFragment.onResume();
        }

        // A null profile, whether never loaded or cleared by onError, triggers a fetch on every
        // resume.
        if (personCenter == null) {
            refreshUserInfo();
        }
    }

    /**
     * The handler cancels all downloads and reloads the profile. When the StringBox value fails
     * isStringEnable, it also forces main-class mode and the single-page adapter.
     */
    @Subscribe
    public void onEventUserLogin(StringBox msg) {
        // 后台有下载时主动取消
        DownloadManager.getInstance().cancelAll();
        refreshUserInfo();
        if (!Tool.isStringEnable(msg.getValue())) {
            mainClassMode = true;
            updatePagerAdapter();
        }
    }

    /**
     * A value of 1 recomputes refresh and 2 updates tab visibility; other values are ignored.
     */
    @Subscribe
    public void onEventListView(IntValue msg) {
        if (msg.getValue() == 1) {
            updateRefreshEnabled();
        } else if (msg.getValue() == 2) {
            updateTabVisibility();
        }
    }

    /**
     * Only the adapter follows the new mode here; tab visibility changes later, on an IntValue of
     * 2.
     */
    @Subscribe
    public void onEventClassType(BooleanBox msg) {
        mainClassMode = msg.getValue();
        updatePagerAdapter();
    }
}
