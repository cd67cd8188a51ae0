/*
 * Shows a vertical list of elective lessons, loaded five at a time by a multipart POST with
 * psstype 1, and adds one page each time the user stops scrolling at the end. refreshData resets
 * paging and loads page 1. requestLessons posts the current pageIndex, and its callback appends
 * the parsed lessons to the list shared with the adapter. onLoadFinished then redraws the adapter
 * and posts IntValue(2). The scroll listener advances paging through pageIndex and loadMoreState
 * and switches the inherited enabled flag. A reload is triggered by IntBox 1 (deferred to resume),
 * by IntHolder 2 or 3, or by an empty list on resume or on becoming visible.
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
public class ChooseClassToChooseLessonFragment extends BaseFragment {
    @ViewInject(R.id.id_main_list)
    private RecyclerView recyclerView;
    @ViewInject(R.id.line_v)
    private View lineView;
    /**
     * The adapter built in onViewCreated holds this same list, so edits here show after
     * lessonAdapter.refresh(); a reload empties it, and so does any page-1 success.
     */
    private ArrayList<SpokenLessonObject> lessons = new ArrayList<>();
    private LinearLayoutManager layoutManager;
    private SpokenLessonAdapter2 lessonAdapter;
    private int lastVisible;  // 最后一条
    private int firstVisible; // 第一条
    /**
     * Stored as the position plus one so it can be compared with the item count; four fully shown
     * rows give 4.
     */
    private int lastCompletelyVisible; // 最后一条完全可见
    /**
     * One-based page sent to the server; it is raised before a later-page request and lowered in
     * onFinished if that page failed.
     */
    private int pageIndex = 1;
    /**
     * 0 means ready to page on, 1 means a later page is loading, and 2 means the toast was already
     * shown during that load.
     */
    private int loadMoreState;
    /**
     * Set from each response through isMore; once false, the bottom no longer triggers requests
     * until a reload sets it true.
     */
    private boolean hasMore = true;
    /**
     * Set in requestLessons and cleared in onFinished; the touch listener swallows touches while
     * it is true.
     */
    private boolean loading = false;
    /**
     * Set by an IntBox 1 event; it lets refreshData run even when the fragment is not active, and
     * onResume clears it after using it.
     */
    private boolean needRefresh = false;

    /**
     * Runs from onFinished after every request: redraws from lessons, shows the empty view again,
     * and sets enabled when displayState is -1 or no adapter exists.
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
     * Skipped unless the fragment is active or a refresh is flagged; otherwise it clears rows and
     * paging state and loads page 1.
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
     * Uses pageIndex as it stands, so callers set it first: refreshData sets 1, and the scroll
     * listener adds 1.
     */
    public void requestLessons() {
        loading = true;
        // 下面是网络请求
        RequestParams params = new RequestParams(ApiUrls.bookingCoursesUrl);
        params.setMultipart(true);
        params.addBodyParameter("uid", MyDB.userId);
        params.addBodyParameter("self", "1");
        params.addBodyParameter("psstype", "1");
        params.addBodyParameter("page", pageIndex + "");
        // Five per page, which matches the lessons.size() >= 5 check that allows paging on.
        params.addBodyParameter("limit_coun", "5");
        // The empty view stays hidden until onLoadFinished shows it again after the request.
        if (lessonAdapter != null) {
            lessonAdapter.setEmptyVisible(false);
        }

        // The handle is kept so that onPause can cancel this request.
        pendingRequest = HttpHelper.postForString(getContext(), params, false, new ResponseCallback.StringCallback() {
            @Override
            public void onFinished() {
                loading = false;
                // A later page that did not arrive is requested again at the next bottom reach.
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
                // The page arrived, so the next bottom reach requests the one after it.
                loadMoreState = 0;
                MyDB.saveSuspend(getContext(), value);
                // A page-1 result replaces what is listed; any later page is added after it.
                if (pageIndex == 1) lessons.clear();
                // This screen passes 2 as the second argument; the spoken screen passes 1.
                GetUserCardInfo.getCardInfo(value, 2);
                List<SpokenLessonObject> objects = GetChooseClassDetail.getSpokenLessonObjects(value);
                // A null or empty parse adds nothing.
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
        // Only flags a reload; the next onResume performs it.
        if (event.getValue() == 1) {
            needRefresh = true;
        }
    }


    @Subscribe
    public void onEventStudyCenterRefresh(IntHolder event) {
        // Values 2 and 3 reload at once, still subject to the check in refreshData.
        if (event.getValue() == 2 || event.getValue() == 3) refreshData();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getFragmentName());
        if (lessonAdapter != null) lessonAdapter.cancelRequest();
        // Cancels both the adapter's own request and the pending list request when the page leaves
        // the foreground.
        if (pendingRequest != null) pendingRequest.cancel();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getFragmentName());
        if ((lessons.size() == 0 && isActive()) || needRefresh) {
            // The flag is cleared only after refreshData, which reads it to pass its own check.
            refreshData();
            needRefresh = false;
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // The guard avoids registering twice on repeated onStart calls; onDestroy unregisters.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setVisibility(View.VISIBLE);
        lessonAdapter = new SpokenLessonAdapter2(lessons, 1);
        lessonAdapter.setBottomVisible(true);
        recyclerView.setAdapter(lessonAdapter);
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning true consumes the touch, so the list cannot be dragged mid-load.
                return loading;
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Branches are tried in order. A displayState of -1, or a list that fits on
                // screen, sets enabled. An idle stop on the last row pages on while hasMore holds.
                // An idle stop near the top sets enabled and posts IntValue(1). Otherwise enabled
                // is cleared.
                if (lessonAdapter.displayState == -1) enabled = true;
                else if (layoutManager.findFirstCompletelyVisibleItemPosition() == 0 && lastCompletelyVisible == lessonAdapter.getItemCount()) {
                    enabled = true;
                } else if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisible + 1 == lessonAdapter.getItemCount() && hasMore && lessons.size() >= 5) {
                    // loadMoreState is 1 while a later page loads and returns to 0 when it ends.
                    // A bottom reach meanwhile shows the toast once.
                    if (loadMoreState == 0) {
                        loadMoreState = 1;
                        // If stopping with position 5 visible on a count of 6, pageIndex goes from
                        // 1 to 2 here, before requestLessons reads it.
                        pageIndex += 1;
                        MobclickAgent.onEvent(getActivity(), PageKeys.electiveMorePage);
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
        // This check uses the visibility passed in rather than isActive(), but refreshData still
        // applies its own check before loading.
        if (lessons.size() == 0 && isVisibleToUser) {
            refreshData();
        }
    }
}
