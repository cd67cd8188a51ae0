/*
 * Shows a vertical list of spoken lessons, loaded five at a time by a multipart POST with psstype
 * 0, and adds one page each time the user stops scrolling at the end. refreshData resets paging
 * and loads page 1. requestLessons posts the current pageIndex, and its callback appends the
 * parsed lessons to the list the adapter shares. onLoadFinished then redraws the adapter and posts
 * IntValue(2) on the EventBus. The scroll listener moves paging forward through pageIndex and
 * loadMoreState and switches the inherited enabled flag, while EventBus events and the resume and
 * visibility hooks decide when a full reload happens.
 */
package com.valvolor.ms.fragment.classcenter;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.valvolor.ms.R;
import com.valvolor.ms.adapter.SpokenLessonAdapter2;
import com.valvolor.ms.base.BaseFragment;
import com.valvolor.ms.config.ApiUrls;
import com.valvolor.ms.config.MyDB;
import com.valvolor.ms.config.PageKeys;
import com.valvolor.ms.datahandler.GetChooseClassDetail;
import com.valvolor.ms.datahandler.GetUserCardInfo;
import com.valvolor.ms.e.IntBox;
import com.valvolor.ms.e.IntHolder;
import com.valvolor.ms.e.IntValue;
import com.valvolor.ms.http.HttpHelper;
import com.valvolor.ms.http.Result;
import com.valvolor.ms.http.ResponseCallback;
import com.valvolor.ms.util.ILog;
import com.valvolor.ms.util.InternetTool;
import com.valvolor.ms.value.SpokenLessonObject;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_choose_class_main)
public class ChooseClassSpokenFragment extends BaseFragment {

    @ViewInject(R.id.id_main_list)
    private RecyclerView recyclerView;
    @ViewInject(R.id.line_v)
    private View lineView;
    /**
     * Shared by reference with the adapter built in onViewCreated, so changes here appear after
     * lessonAdapter.refresh(); it is emptied on a reload and again by any page-1 success.
     */
    private ArrayList<SpokenLessonObject> lessons = new ArrayList<>();
    private LinearLayoutManager layoutManager;
    private SpokenLessonAdapter2 lessonAdapter;
    private int lastVisible;  // 最后一条
    private int firstVisible; // 第一条
    /**
     * Holds the position plus one, so it equals the adapter's item count when the last row is
     * fully shown; with three rows, position 2 gives 3.
     */
    private int lastCompletelyVisible; // 最后一条完全可见
    /**
     * One-based page number sent to the server; the scroll listener raises it before a later-page
     * request, and onFinished lowers it again if that page did not arrive.
     */
    private int pageIndex = 1;
    /**
     * 0 means ready to page on, 1 means a later page is in flight, and 2 means the toast was shown
     * during that load.
     */
    private int loadMoreState;
    /**
     * Set from each response through isMore; once false, reaching the bottom no longer requests
     * pages until refreshData sets it true again.
     */
    private boolean hasMore = true;
    /**
     * True from requestLessons until onFinished; while it is set, the touch listener swallows
     * touches on the list.
     */
    private boolean loading = false;

    /**
     * Called from onFinished after every request, whether it succeeded or failed: redraws the rows
     * from lessons, shows the empty view again, and sets enabled when displayState is -1 or no
     * adapter exists yet.
     */
    private void onLoadFinished() {
        if (lessonAdapter != null) {
            lessonAdapter.refresh();
            if (lessonAdapter.displayState == -1) enabled = true;
            lessonAdapter.setEmptyVisible(true);
        } else enabled = true;
        EventBus.getDefault().post(new IntValue(2));
    }

    /**
     * Does nothing unless the fragment is active or an IntBox event flagged a refresh; otherwise
     * it drops all rows and paging state and loads page 1.
     */
    public void refreshData() {
        if (isActive() || needRefresh) {
            hasMore = true;
            loadMoreState = 0;
            lessons.clear();
            pageIndex = 1;
            requestLessons();
        }
    }

    /**
     * Sends pageIndex as it stands, so callers set it first: refreshData sets 1, and the scroll
     * listener adds 1 before calling.
     */
    public void requestLessons() {
        // The empty view stays hidden while the request runs, so it does not flash over a list
        // that is about to fill.
        if (lessonAdapter != null) lessonAdapter.setEmptyVisible(false);
        loading = true;
        // 下面是网络请求
        RequestParams params = new RequestParams(ApiUrls.bookingCoursesUrl);
        params.setMultipart(true);
        params.addBodyParameter("uid", MyDB.userId);
        params.addBodyParameter("self", "1");
        params.addBodyParameter("psstype", "0");
        params.addBodyParameter("page", pageIndex + "");
        // Page size of five; the scroll listener only pages on once at least five lessons are
        // held.
        params.addBodyParameter("limit_coun", "5");
        // The handle is kept so that onPause can cancel this request.
        pendingRequest = HttpHelper.postForString(getContext(), params, false, new ResponseCallback.StringCallback() {
            @Override
            public void onFinished() {
                loading = false;
                // A later page that did not arrive is asked for again at the next bottom reach.
                if (loadMoreState == 1) {
                    pageIndex -= 1;
                    loadMoreState = 0;
                }
                onLoadFinished();
            }

            @Override
            public void onError(Result<String> result) {
                ILog.e(getFragmentName(), result.getMessage());
                ILog.makeTextShort("网络请求失败，请检查网络是否开启");
            }

            @Override
            public void onSuccess(String value) {
                hasMore = InternetTool.getInstance().isMore(value);
                // The page arrived, so the next bottom reach asks for the one after it.
                loadMoreState = 0;
                MyDB.saveSuspend(getContext(), value);
                // A page-1 result replaces whatever is listed; later pages are added after the
                // existing rows.
                if (pageIndex == 1) lessons.clear();
                // This screen passes 1 as the second argument; the elective screen passes 2.
                GetUserCardInfo.getCardInfo(value, 1);
                List<SpokenLessonObject> objects = GetChooseClassDetail.getSpokenLessonObjects(value);
                // A null or empty parse adds nothing and leaves the list as it was.
                if (objects != null && objects.size() != 0) {
                    lessons.addAll(objects);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe
    public void onEventAppointment(IntBox event) {
        // Only flags a reload; the next onResume performs it and clears the flag.
        if (event.getValue() == 0) needRefresh = true;
    }

    @Subscribe
    public void onEventStudyCenterRefresh(IntHolder event) {
        // Values 1 and 3 reload at once, still subject to the check in refreshData.
        if (event.getValue() == 1 || event.getValue() == 3) refreshData();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getFragmentName());
        if (lessonAdapter != null) lessonAdapter.cancelRequest();
        if (pendingRequest != null) pendingRequest.cancel();
    }

    /**
     * Read by refreshData and onResume; set by an IntBox 0 event.
     */
    boolean needRefresh = false;

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getFragmentName());
        // The flag is cleared only after refreshData, because refreshData needs it to pass its own
        // check when the fragment is not active.
        if ((lessons.size() == 0 && isActive()) || needRefresh) {
            refreshData();
            needRefresh = false;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The guard stops repeated onStart calls from registering twice; registration lasts until
        // onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setVisibility(View.VISIBLE);
        lessonAdapter = new SpokenLessonAdapter2(lessons, 0);
        lessonAdapter.setBottomVisible(true);
        recyclerView.setAdapter(lessonAdapter);
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning true consumes the touch, so the list cannot be dragged while a request
                // is in flight.
                return loading;
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Branches are tried in order. A displayState of -1, or a list that fits on screen
                // (first fully visible row is 0 and lastCompletelyVisible equals the count), sets
                // enabled. Stopping on the last row pages on. Stopping near the top sets enabled
                // and posts IntValue(1). Anything else clears enabled.
                if (lessonAdapter.displayState == -1) enabled = true;
                else if (layoutManager.findFirstCompletelyVisibleItemPosition() == 0 && lastCompletelyVisible == lessonAdapter.getItemCount()) {
                    enabled = true;
                } else if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisible + 1 == lessonAdapter.getItemCount() && hasMore && lessons.size() >= 5) {
                    // loadMoreState is 1 while a later page loads and goes back to 0 when it ends.
                    // A bottom reach meanwhile shows the toast once.
                    if (loadMoreState == 0) {
                        loadMoreState = 1;
                        // With an item count of 6, stopping with position 5 visible meets
                        // lastVisible + 1 == 6; pageIndex then goes from 1 to 2 before the request
                        // reads it.
                        pageIndex += 1;
                        MobclickAgent.onEvent(getActivity(), PageKeys.oralMorePage);
                        requestLessons();
                    } else if (loadMoreState == 1) {
                        loadMoreState = 2;
                        ILog.makeText("没有数据了 ~.~ ");
                    }
                } else if (newState == RecyclerView.SCROLL_STATE_IDLE && firstVisible <= 1) {
                    enabled = true;
                    EventBus.getDefault().post(new IntValue(1));
                } else enabled = false;
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisible = layoutManager.findLastVisibleItemPosition();
                firstVisible = layoutManager.findFirstVisibleItemPosition();
                lastCompletelyVisible = layoutManager.findLastCompletelyVisibleItemPosition() + 1;

                // firstVisible is 0 at the top and -1 when nothing is laid out, and both hide the
                // divider line.
                if (firstVisible < 1) lineView.setVisibility(View.GONE);
                else lineView.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Loads on first show only when no lessons are held and the fragment is active.
        if (lessons.size() == 0 && isActive()) {
            refreshData();
        }
    }
}
