/*
 * Shows the user's class list in one RecyclerView and switches it between a live-course adapter
 * and a recorded-course adapter, which share one list of ClassObject items. reload resets the
 * paging state and calls checkCoursesAlive, which asks the server whether the user's recorded
 * courses are valid and sets liveCourses. It then calls loadData, which picks the URL and adapter,
 * fills or extends classList, and on finish refreshes the adapter and may fetch class alarms. The
 * scroll listener requests further pages and sets the inherited enabled flag. The flags loading,
 * loadState, page, hasMore, softEnd and retryCount are shared by these steps and reset together in
 * reload.
 */
package com.valvolor.ms.fragment.classcenter;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.valvolor.ms.R;
import com.valvolor.ms.adapter.ClassListAdapter;
import com.valvolor.ms.adapter.ClassListAdapter2;
import com.valvolor.ms.base.BaseFragment;
import com.valvolor.ms.config.ApiUrls;
import com.valvolor.ms.config.MyDB;
import com.valvolor.ms.config.PageKeys;
import com.valvolor.ms.datahandler.GetAlarmContent;
import com.valvolor.ms.datahandler.GetClassContent;
import com.valvolor.ms.datahandler.GetUserCardInfo;
import com.valvolor.ms.e.BooleanBox;
import com.valvolor.ms.e.IntHolder;
import com.valvolor.ms.e.IntValue;
import com.valvolor.ms.http.HttpHelper;
import com.valvolor.ms.http.Result;
import com.valvolor.ms.http.ResponseCallback;
import com.valvolor.ms.util.Alarm;
import com.valvolor.ms.util.ILog;
import com.valvolor.ms.util.InternetTool;
import com.valvolor.ms.util.SetBeforeTime;
import com.valvolor.ms.util.Tool;
import com.valvolor.ms.value.AlarmObject;
import com.valvolor.ms.value.ClassObject;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * The xUtils annotations bind the fragment_main_class layout and inject the recyclerView and
 * lineView fields.
 */
@ContentView(value = R.layout.fragment_main_class)
public class MainClassFragment extends BaseFragment {

    private LinearLayoutManager layoutManager;

    @ViewInject(R.id.main_recycler)
    private RecyclerView recyclerView;
    // 直播界面的适配器
    private ClassListAdapter liveAdapter;
    // 录播界面的适配器
    private ClassListAdapter2 recordedAdapter;

    @ViewInject(R.id.line_v)
    private View lineView;

    /**
     * Both adapters are built on this same list, so each adapter swap in loadData clears it before
     * the other adapter is attached.
     */
    private ArrayList<ClassObject> classList = new ArrayList<>();
    // 最后可见元素下标
    private int lastVisiblePosition;
    // 第一个可见的元素下标
    private int firstVisiblePosition;
    /**
     * Holds the index of the last fully visible item plus one, set in onScrolled. When it equals
     * the adapter's item count, every item fits on screen.
     */
    private int totalItemCount;

    /**
     * Holds 0 when no page request is pending, 1 while a next-page request is in flight, and 2
     * once the no-more-pages toast has been shown. onFinished and reload set it back to 0.
     */
    private int loadState = 0; // 判断加载更多的状态
    private int page = 1;// 页数
    /**
     * Limits how many times a first-page response with result code 0 or 1 triggers another
     * loadData. reload restores it to 3.
     */
    private int retryCount = 3;
    private boolean hasMore = true;// 是否有下一页
    /**
     * A cursor taken from each loadData response and sent only with recorded-course requests after
     * the first page.
     */
    private String softEnd;

    /**
     * Filled once by loadAlarm and then shifted in place by updateAlarmTime.
     */
    private List<AlarmObject> alarmList;

    // 页面是否在加载中
    public boolean loading = true;

    // liveCourses为true号表示当前列表内容是直播课
    private boolean liveCourses = true;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The recorded adapter is attached first. loadData and refreshAdapter later swap in
        // liveAdapter when the list holds live courses.
        recordedAdapter = new ClassListAdapter2(classList);
        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(recordedAdapter);
        liveAdapter = new ClassListAdapter(classList);
        // 加载的时候不允许滑动
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch, so the list cannot be scrolled while a
                // request is marked as loading.
                return loading;
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The branches are checked in order. A mode of -1 or a list that fits entirely on
                // screen always allows refresh, and only then is a bottom or top position tested.
                if (recordedAdapter.getMode() == -1) {
                    enabled = true;
                } else if (firstVisiblePosition == 0 && totalItemCount == recordedAdapter.getItemCount()) {
                    enabled = true;
                } else if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisiblePosition + 1 == recordedAdapter.getItemCount() && !loading) {
                    // 滑动到底部
                    if (loadState == 0 && hasMore) {
                        // Setting loadState to 1 keeps further idle events at the bottom from
                        // requesting another page until onFinished sets it back to 0. Page is
                        // bumped first so the request asks for the next page.
                        loadState = 1;
                        page++;
                        MobclickAgent.onEvent(getActivity(), PageKeys.majorMorePage);
                        loadData(MyDB.userId);
                    } else if (loadState == 0) {
                        // Setting 2 makes later idle events at the bottom skip both branches, so
                        // the toast is shown once until onFinished or reload resets loadState.
                        loadState = 2;
                        ILog.makeText("所有的班级都显示啦~");
                    }
                } else if (newState == RecyclerView.SCROLL_STATE_IDLE && firstVisiblePosition <= 1) {
                    // 表示滑动到顶部
                    enabled = true;
                    // Tells subscribers that the list has returned to the top.
                    EventBus.getDefault().post(new IntValue(1));
                } else {
                    // 不允许刷新
                    enabled = false;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                // For example, if items 0 to 4 are fully visible, this stores 5.
                totalItemCount = layoutManager.findLastCompletelyVisibleItemPosition() + 1;
                // The divider is hidden while item 0 is the first visible item, and also when the
                // list is empty and the position is -1.
                if (firstVisiblePosition < 1) {
                    lineView.setVisibility(View.GONE);
                } else {
                    lineView.setVisibility(View.VISIBLE);
                }
            }
        });
        // Until this point, loading stays true from its initializer, which blocks touches, reload
        // and loading more.
        loading = false;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getFragmentName());
        // Only an empty list triggers a network load. If the list is empty and a request is still
        // loading, nothing is done, because that request refreshes the adapter when it finishes.
        if (classList.size() == 0 && isActive() && !loading) {
            reload();
        } else if (classList.size() != 0) {
            refreshAdapter();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getFragmentName());
        // The requests in this class all overwrite pendingRequest, so only the most recently
        // started one is cancelled here.
        if (pendingRequest != null) {
            pendingRequest.cancel();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * uid is sent only for recorded courses. The live-course request carries no body parameters,
     * so the uid argument has no effect on it.
     */
    private void loadData(final String uid) {
        loading = true;
        RequestParams params = null;
        if (!liveCourses) {
            params = new RequestParams(ApiUrls.majorCoursesUrl);
            params.addBodyParameter("uid", uid);
            params.addBodyParameter("limit_coun", "5");
            // The cursor is left out on page 1, so a reload always starts from the first page even
            // if softEnd still held an old value.
            if (Tool.isStringEnable(softEnd) && page != 1) {
                params.addBodyParameter("softEnd", softEnd);
            }
            // 更换适配器
            if (recyclerView != null && recordedAdapter != null &&
                    (!(recyclerView.getAdapter() instanceof ClassListAdapter2))) {
                classList.clear();
                recyclerView.setAdapter(recordedAdapter);
            }
        } else {
            params = new RequestParams(ApiUrls.tiyanClassUrl);
            // 更换适配器
            if (recyclerView != null && liveAdapter != null &&
                    (!(recyclerView.getAdapter() instanceof ClassListAdapter))) {
                classList.clear();
                recyclerView.setAdapter(liveAdapter);
            }
        }
        pendingRequest = HttpHelper.postForString(getContext(), params, false, new ResponseCallback.StringCallback() {

            @Override
            public void onError(Result<String> result) {
                ILog.e(getFragmentName(), "getNetWorldData::" + result.getMessage());
                ILog.showMessageDialog(getContext(), "网络请求失败，请检查网络是否开启");
            }

            @Override
            public void onSuccess(String result) {
                int myclassRet = GetClassContent.getMyclassRet(result);
                // hasMore and softEnd are updated from every response, including ones whose result
                // code is not 2.
                hasMore = InternetTool.getInstance().isMore(result);
                softEnd = InternetTool.getInstance().getSoftEnd(result);
                MyDB.saveSuspend(getContext(), result);
                if (page == 1) {
                    // On page 1 the result code decides the path. With retryCount starting at 3,
                    // code 0 triggers two more loadData(userId) calls (retryCount 2 and 1). At 0
                    // it switches to live courses, and at -1 it shows the failure dialog. Code 1
                    // retries with an empty uid while the decremented count is still 0 or more.
                    // Code 2 replaces the list.
                    switch (myclassRet) {
                        case 0:
                            retryCount--;
                            if (retryCount > 0) {
                                loadData(MyDB.userId);
                            } else if (retryCount == 0) {
                                liveCourses = true;
                                loadData("");
                            } else {
                                ILog.showMessageDialog(getActivity(), "数据请求失败，请稍后再试");
                            }
                            break;
                        case 1:
                            retryCount--;
                            if (retryCount >= 0) {
                                loadData("");
                            }
                            break;
                        case 2:
                            classList.clear();
                            classList.addAll(GetClassContent.getMyClassList(result));
                            break;
                    }
                } else if (myclassRet == 2) {
                    classList.addAll(GetClassContent.getMyClassList(result));
                }
            }

            @Override
            public void onFinished() {
                loading = false;
                // Reset to 0 after success, error or cancel alike, so the next scroll to the
                // bottom can load another page.
                loadState = 0;
                refreshAdapter();
                // Tells subscribers which course type is now shown. The IntValue of 2 is also
                // posted when the course check fails.
                EventBus.getDefault().post(new BooleanBox(liveCourses));
                EventBus.getDefault().post(new IntValue(2));

                // Alarms are fetched only when the alarm switch is on (it defaults to on), a user
                // id is set, and the stored suspend flag is not 1.
                if (MyDB.getUserPrefs(getActivity()).getBoolean("alarmOpenClose", true)) {
                    //开启提醒开关，判断状态
                    if (!MyDB.userId.equals("")) {
                        //账号存在
                        boolean suspended = MyDB.getUserPrefs(getContext()).getInt(MyDB.suspendKey, 0) == 1;
                        if (!suspended) {
                            // 权限存在，加载提醒内容
                            loadAlarm();
                        }
                    }
                }
            }
        });
    }

    private void refreshAdapter() {
        // For live courses an adapter already attached is reset rather than reattached. A
        // logged-in user then sets its mode to 1.
        if (liveCourses && liveAdapter != null) {
            if (recyclerView != null && (recyclerView.getAdapter() == null || !(recyclerView.getAdapter() instanceof ClassListAdapter))) {
                recyclerView.setAdapter(liveAdapter);
            } else {
                liveAdapter.resetMode();
            }
            if (liveAdapter != null && liveAdapter.mode == -1) {
                enabled = true;
            }
            if (Tool.isStringEnable(MyDB.userId)) {
                liveAdapter.setMode(1);
            }
        } else if (recordedAdapter != null) {
            if (recyclerView != null && (recyclerView.getAdapter() == null || !(recyclerView.getAdapter() instanceof ClassListAdapter2))) {
                recyclerView.setAdapter(recordedAdapter);
            }
            // The recorded path rebuilds the card title on every refresh, so a change in card info
            // appears without a new request.
            updateCardTitle();
            if (recordedAdapter.getMode() == -1) {
                enabled = true;
            }
        }
        // This also clears loading when checkCoursesAlive fails, since that error path calls
        // refreshAdapter directly.
        loading = false;
    }

    public void reload() {
        // Calls made while a request is loading are ignored instead of being queued.
        if (!loading) {
            retryCount = 3;
            loadState = 0;
            page = 1;
            hasMore = true;
            softEnd = null;
            checkCoursesAlive();
        }
    }

    @Subscribe
    public void onEventStudyCenterRefresh(IntHolder event) {
        // Event values 0 and 3 both trigger a full reload, and any other value is ignored.
        switch (event.getValue()) {
            case 0: // 更新课表
                reload();
                break;
            case 3: // 权限到期
                reload();
                break;
        }
    }

    /**
     * 加载上课提醒的数据
     */
    private void loadAlarm() {
        // The alarm list is requested only while none has been stored. Once a non-empty list
        // arrives, later calls send no request.
        if (alarmList == null || alarmList.size() <= 0) {
            RequestParams params = new RequestParams(ApiUrls.lastLessonUrl);
            params.setMultipart(true);
            if (MyDB.userId != null) {
                params.addBodyParameter("uid", MyDB.userId);
            }

            pendingRequest = HttpHelper.postForString(getContext(), params, false, new ResponseCallback.StringCallback() {

                @Override
                public void onError(Result<String> result) {
                }

                @Override
                public void onSuccess(String result) {
                    alarmList = GetAlarmContent.getAlarmJson(result);
                    // Alarms are scheduled only for a non-empty list, after the lead time from
                    // preferences has been applied.
                    if (alarmList != null && alarmList.size() != 0) {
                        setAlarm();
                    }
                }

                @Override
                public void onFinished() {
                }
            });
        }
    }

    /**
     * 查询录播课是否有效，再加载录播课或直播课的内容
     */
    private void checkCoursesAlive() {
        RequestParams params = new RequestParams(ApiUrls.userCoursesAliveUrl);
        // Without a user id the check is skipped and live courses are loaded directly.
        if (Tool.isStringEnable(MyDB.userId)) {
            params.addBodyParameter("uid", MyDB.userId);
            pendingRequest = HttpHelper.postForString(getContext(), params, false, new ResponseCallback.StringCallback() {

                @Override
                public void onError(Result<String> result) {
                    EventBus.getDefault().post(new IntValue(2));
                    loadState = 0;
                    refreshAdapter();
                }

                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject json = new JSONObject(result);
                        if (json.has("data")) {
                            json = json.getJSONObject("data");
                            // Only a coursesAlive value of 1 switches to recorded courses. A
                            // missing field or any other value keeps the previous liveCourses
                            // value.
                            if (json.has("coursesAlive") && json.getInt("coursesAlive") == 1) {
                                liveCourses = false;
                            }
                        }
                    } catch (JSONException e) {
                        ILog.e(getFragmentName(), "URL_USERCOURSESALIVE json error");
                    }
                }

                // 刷新直播课或者刷新录播课
                @Override
                public void onFinished() {
                    // Whatever the check returned, the list is then loaded with the course type
                    // that the check left in liveCourses.
                    loadData(MyDB.userId);
                }

            });
        } else {
            liveCourses = true;
            EventBus.getDefault().post(new BooleanBox(liveCourses));
            loadData("");
        }
    }

    /** 修改时间 */
    public List<AlarmObject> updateAlarmTime(int leadTime) {
        // Lead times 1 and 2 are treated as hours, and 5, 15 and 30 as minutes. Any other value
        // returns the stored list unchanged.
        switch (leadTime) {
            case 1:
                // 提前一小时
                alarmList = SetBeforeTime.setBeforeTimeHour(leadTime, alarmList);
                break;
            case 2:
                // 提前两小时
                alarmList = SetBeforeTime.setBeforeTimeHour(leadTime, alarmList);
                break;
            case 5:
                // 提前5分钟
                alarmList = SetBeforeTime.setBeforeTimeMin(leadTime, alarmList);
                break;
            case 15:
                // 提前15分钟
                alarmList = SetBeforeTime.setBeforeTimeMin(leadTime, alarmList);
                break;
            case 30:
                // 提前半小时
                alarmList = SetBeforeTime.setBeforeTimeMin(leadTime, alarmList);
                break;
        }
        return alarmList;
    }

    // 获得卡背信息，并更新班级页面的卡背信息
    public void updateCardTitle() {
        // For example, title "A" with days_count "12" and no forever flag gives "A  剩余12天". A
        // missing days_count gives "A  剩余0天".
        String title = "";
        // A title is built only for recorded courses, when the card map exists and showCardTitle is
        // set. Otherwise the keyword is set to an empty string.
        if (GetUserCardInfo.classCardMap != null && MyDB.showCardTitle && !liveCourses) {
            // Nothing is added unless flag equals "1". Cards marked coursesModelValidForever "1"
            // get no remaining-days suffix.
            if (GetUserCardInfo.classCardMap.containsKey("flag") && GetUserCardInfo.classCardMap.get("flag").equals("1")) {
                if (GetUserCardInfo.classCardMap.containsKey("title")) {
                    title = GetUserCardInfo.classCardMap.get("title");
                }
                if (!(GetUserCardInfo.classCardMap.containsKey("coursesModelValidForever") &&
                        GetUserCardInfo.classCardMap.get("coursesModelValidForever").equals("1"))) {
                    String days = "0";
                    if (GetUserCardInfo.classCardMap.containsKey("days_count")) {
                        days = GetUserCardInfo.classCardMap.get("days_count");
                    }
                    title = title + "  剩余" + days + "天";
                }
            }
        }
        if (recordedAdapter != null) {
            recordedAdapter.setKeyword(title);
        }
    }

    /**
     * 课程提醒功能
     */
    public void setAlarm() {
        // With no stored value the lead time is 15, which updateAlarmTime handles through
        // setBeforeTimeMin before the alarms are set.
        int alarmTime = MyDB.getUserPrefs(getContext()).getInt("alarmWathTime", 15);
        new Alarm(getActivity(), updateAlarmTime(alarmTime)).setAlarm();
    }
}
