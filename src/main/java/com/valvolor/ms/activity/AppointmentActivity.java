/*
 * Fetches bookable lessons from the booking API one page at a time and shows them in a
 * pull-to-refresh list. onCreate sets the title from lessonType, adds the dismissible hint header
 * if needed, wires the last-item listener and asks for page 1. Each later page is requested when
 * the last row becomes visible and hasMore is true. Page 1 replaces the contents of lessons and
 * later pages append to it. onPause cancels both the adapter's request and the pending page
 * request.
 */
package com.valvolor.ms.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valvolor.ms.R;
import com.valvolor.ms.adapter.SpokenLessonAdapter;
import com.valvolor.ms.base.BaseActivity;
import com.valvolor.ms.config.ApiUrls;
import com.valvolor.ms.config.MyDB;
import com.valvolor.ms.config.PageKeys;
import com.valvolor.ms.datahandler.GetChooseClassDetail;
import com.valvolor.ms.http.HttpHelper;
import com.valvolor.ms.http.Result;
import com.valvolor.ms.http.ResponseCallback;
import com.valvolor.ms.util.ILog;
import com.valvolor.ms.util.InternetTool;
import com.valvolor.ms.util.Tool;
import com.valvolor.ms.value.SpokenLessonObject;
import com.valvolor.ms.view.MTextView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * Lists bookable lessons page by page. lessonType picks the kind and title: 1 elective, 2 generic,
 * anything else oral. A hint header shows while MyDB.showAppointmentHint is set.
 */
@ContentView(R.layout.activity_appointment)
public class AppointmentActivity extends BaseActivity implements
        View.OnClickListener {
    @ViewInject(R.id.actionbar_second_title)
    private MTextView titleView;
    @ViewInject(R.id.appointment_pull_to_refresh_view)
    private PullToRefreshListView refreshView;

    /**
     * The inner list of refreshView, taken in onCreate; the hint header is added to and removed
     * from it.
     */
    private ListView listView;
    /**
     * Sent as psstype and passed to the adapter. It also picks the analytics event: 1 logs the
     * elective event, any other value logs the oral one.
     */
    private int lessonType = 0;//默认0为口语课程
    private SpokenLessonAdapter adapter;
    private View headerView;
    /**
     * The page number sent with each request, starting at 1. It is raised before a further request
     * and lowered again if that request fails.
     */
    private int pageIndex = 1;
    /**
     * Set from each successful response by InternetTool.isMore. While it is false, reaching the
     * last row requests nothing.
     */
    private boolean hasMore = true;
    private List<SpokenLessonObject> lessons = new ArrayList<SpokenLessonObject>();

    @Event(R.id.actionbar_second_left_button)
    private void onActionbarSecondLeftClick(View v) {
        finishWithAnimation();
    }

    /**
     * Requests page pageIndex, five lessons per page. Nothing is sent when MyDB.userId is not
     * usable.
     */
    public void requestLessons() {
        // If Tool.isStringEnable rejects the user id, no request is made and no callback runs.
        if (Tool.isStringEnable(MyDB.userId)) {
            RequestParams params = new RequestParams(ApiUrls.bookingCoursesUrl);
            params.addBodyParameter("uid", MyDB.userId);
            params.addBodyParameter("self", "0");
            params.addBodyParameter("psstype", lessonType + "");
            params.addBodyParameter("page", pageIndex + "");
            // Five rows per page, so page 3 holds rows 11 to 15.
            params.addBodyParameter("limit_coun", "5");
            pendingRequest = HttpHelper.postForString(this, params, true,
                    new ResponseCallback.StringCallback() {

                        @Override
                        public void onFinished() {

                        }

                        @Override
                        public void onError(Result<String> result) {
                            // The failed page is asked for again on the next scroll to the end.
                            if (pageIndex > 1) {
                                pageIndex--;
                            }
                            ILog.showMessageDialog(AppointmentActivity.this,
                                    "网络请求失败，请检查网络是否开启");
                        }

                        @Override
                        public void onSuccess(String result) {
                            // Page 1 means a fresh load, so the rows already held are dropped
                            // before the new ones are added.
                            if (pageIndex == 1) {
                                lessons.clear();
                            }
                            hasMore = InternetTool.getInstance()
                                    .isMore(result);
                            MyDB.saveSuspend(AppointmentActivity.this,result);
                            List<SpokenLessonObject> spokenLessonObjects = GetChooseClassDetail
                                    .getSpokenLessonObjects(result);
                            // A null or empty page ends paging for this screen. The toast appears
                            // only past page 1. Removing the last-item listener stops further
                            // requests even if hasMore was true. Example: page 4 comes back empty,
                            // list_no_more is shown and scrolling no longer asks for pages.
                            if (spokenLessonObjects == null
                                    || spokenLessonObjects.size() == 0) {
                                if (pageIndex != 1) {
                                    ILog.makeText(getString(R.string.list_no_more));
                                }
                                refreshView.setMode(PullToRefreshBase.Mode.DISABLED);
                                refreshView.setOnLastItemVisibleListener(null);
                            } else {
                                lessons.addAll(spokenLessonObjects);
                            }
                            // Runs in both branches, so a cleared page 1 with no rows still
                            // redraws as empty.
                            adapter.notifyDataSetChanged();
                            sendDismissLoading();
                        }
                    });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // Tapping the hint logs an event chosen by lessonType and clears the MyDB flag, so a later
        // onCreate adds no header. It also removes the header from this list.
        case R.id.header_appointment_list_tv:
            if (lessonType == 1) {
                MobclickAgent.onEvent(this, PageKeys.electiveListHintPage);
            }else {
                MobclickAgent.onEvent(this, PageKeys.oralListHintPage);
            }
            MyDB.showAppointmentHint = false;
            listView.removeHeaderView(headerView);
            break;
        default:
            break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // When the extra is present its value replaces the default 0; without it the screen is the
        // oral list.
        if (intent.hasExtra("type")) {
            lessonType  = intent.getIntExtra("type", 1);
        }
        if (lessonType == 2){
            titleView.setText("预约课");
        }else if (lessonType == 1) {//判断选修课的预约入口
            titleView.setText("选修课预约");
        }else {
            titleView.setText("口语课预约");
        }
        listView = refreshView.getRefreshableView();
        // The header is added before setAdapter further down, as older ListView versions require
        // for header views.
        if (MyDB.showAppointmentHint ) {
            headerView = LayoutInflater.from(this).inflate(
                    R.layout.header_appointment_list, null);
            TextView listHintView = (TextView) headerView
                    .findViewById(R.id.header_appointment_list_tv);
            listHintView.setText(Html.fromHtml("<u>我知道了</u>"));
            listHintView.setOnClickListener(this);
            listView.addHeaderView(headerView);
        }
        // 下拉已滑到底时的监听
        refreshView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {
                // Each time the last row shows while hasMore is set, the next page is asked for.
                // The elective event is logged only for lessonType 1.
                if (hasMore) {
                    pageIndex++;
                    if (lessonType == 1) {
                        MobclickAgent.onEvent(AppointmentActivity.this,
                                PageKeys.electiveListSubscribeNewPage);
                    }else {
                        MobclickAgent.onEvent(AppointmentActivity.this,
                                PageKeys.oralListSubscribeNewPage);
                    }

                    requestLessons();
                }
            }
        });
        // The adapter is given lessons, so the callbacks only change that list and then notify the
        // adapter.
        adapter = new SpokenLessonAdapter(this, lessons,lessonType);
        adapter.setBottomVisible(false);
        listView.setAdapter(adapter);
        // First load, with pageIndex still 1.
        requestLessons();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Both the adapter's work and any unfinished page request are cancelled when the screen
        // pauses.
        adapter.cancelRequest();
        if (null != pendingRequest) {
            pendingRequest.cancel();
        }
    }

}
