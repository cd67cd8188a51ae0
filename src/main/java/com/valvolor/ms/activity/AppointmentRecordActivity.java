/*
 * Shows the user's booking records for one lesson type, together with a summary of the matching
 * card. onCreate reads the type and sets up a vertical RecyclerView over records. It then fills
 * the card summary from GetUserCardInfo's maps and asks for page 1. Further pages load when
 * scrolling stops with the final item visible and hasMore set. While a request runs, loading is
 * true and the touch listener swallows touches until onFinished clears it. The right action-bar
 * button opens the booking rules page in WebActivity.
 */
package com.valvolor.ms.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.valvolor.ms.R;
import com.valvolor.ms.adapter.AppointmentRecordAdapter;
import com.valvolor.ms.base.BaseActivity;
import com.valvolor.ms.config.ApiUrls;
import com.valvolor.ms.config.MyDB;
import com.valvolor.ms.config.PageKeys;
import com.valvolor.ms.datahandler.GetUserCardInfo;
import com.valvolor.ms.http.HttpHelper;
import com.valvolor.ms.http.Result;
import com.valvolor.ms.http.ResponseCallback;
import com.valvolor.ms.util.ILog;
import com.valvolor.ms.util.InternetTool;
import com.valvolor.ms.util.MyTransition;
import com.valvolor.ms.util.Tool;
import com.valvolor.ms.value.AppointmentRecordObject;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_appointment_record)
public class AppointmentRecordActivity extends BaseActivity {
    @ViewInject(R.id.actionbar_second_title)
    private TextView titleView;
    @ViewInject(R.id.actionbar_second_right_button)
    private ImageButton rightButton;
    @ViewInject(R.id.card_name_tv)
    private TextView cardNameView;
    @ViewInject(R.id.least_count_tv)
    private TextView leastCountView;
    @ViewInject(R.id.least_time_tv)
    private TextView leastTimeView;
    @ViewInject(R.id.appointment_record_recycler)
    private RecyclerView recyclerView;
    
    /**
     * Kept as a field so the scroll listener can ask it for the last visible position.
     */
    private LinearLayoutManager layoutManager;
    private AppointmentRecordAdapter adapter;
    
    /**
     * Updated on every scroll step and read once scrolling goes idle.
     */
    private int lastVisiblePosition; // 最后一个可见Item索引
    private int lessonType = 0; // 默认类型为口语课
    private int pageIndex = 1; // 当前页，默认第一页
    private List<AppointmentRecordObject> records = new ArrayList<AppointmentRecordObject>(); // 预约记录集合
    private boolean hasMore = true; // 是否还有更多数据
    /**
     * Read by the touch listener: while it is true, every touch on the list is consumed.
     */
    private boolean loading = false; // 是否正在请求服务端

    /**
     * Treats a numeric string as seconds since the epoch and multiplies by 1000 for Date. It
     * formats in the device time zone and swaps each '-' for '.'. In a UTC zone, "86400" becomes
     * "1970.01.02". Anything Tool.isLong rejects is returned unchanged.
     */
    private String formatDate(String time) {
        if (Tool.isLong(time)) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            return sdf.format(new Date(Long.parseLong(time.trim()) * 1000))
                    .replaceAll("-", ".");
        }
        return time;
    }

    /**
     * Fills the count and end-date lines. The elective map is used only when lessonType is 1 and
     * chooseCardMap exists. Otherwise the spoken map is used if present, so a type-1 screen with
     * no elective map shows spoken card data. Either branch shows details only when the map's flag
     * is "1".
     */
    private void showCardSummary() {
        if (null != GetUserCardInfo.chooseCardMap && lessonType == 1) {
            // Hidden first, so the date line appears only if an end time is found below.
            leastTimeView.setVisibility(View.GONE);// 最后的时间默认隐藏
            if (GetUserCardInfo.chooseCardMap.containsKey("flag")
                    && GetUserCardInfo.chooseCardMap.get("flag").equals("1")) {
                // 剩余课程
                boolean leastCountUnlimited = false;
                String leastCount = null;
                // A limit_no value of "1", after trim, marks unlimited lessons. Any other value,
                // or a missing key, shows the remaining count instead, which falls back to "0"
                // when elective_surplus_count is absent.
                if (GetUserCardInfo.chooseCardMap
                        .containsKey("elective_case_limit_no")
                        && Tool.isStringEnable(GetUserCardInfo.chooseCardMap
                                .get("elective_case_limit_no"))
                        && GetUserCardInfo.chooseCardMap
                                .get("elective_case_limit_no").trim()
                                .equals("1")) {
                    leastCountUnlimited = true;
                } else {
                    leastCount = "0";
                    if (GetUserCardInfo.chooseCardMap
                            .containsKey("elective_surplus_count")) {
                        leastCount = GetUserCardInfo.chooseCardMap
                                .get("elective_surplus_count");
                    }
                    leastCount = String.format(
                            getString(R.string.appointment_least_count),
                            leastCount);
                    leastCountView.setText(leastCount);
                    leastCountView.setVisibility(View.VISIBLE);
                }

                // 截止时间
                boolean leastTimeUnlimited = false;
                String leastTime = null;
                // Same rule for the end date: "1" means no end. Otherwise the date line is shown
                // only if elective_end_time exists, and its value goes through formatDate.
                if (GetUserCardInfo.chooseCardMap
                        .containsKey("elective_time_limit_no")
                        && Tool.isStringEnable(GetUserCardInfo.chooseCardMap
                                .get("elective_time_limit_no"))
                        && GetUserCardInfo.chooseCardMap
                                .get("elective_time_limit_no").trim()
                                .equals("1")) {
                    leastTimeUnlimited = true;
                } else {
                    if (GetUserCardInfo.chooseCardMap
                            .containsKey("elective_end_time")) {
                        leastTimeView.setVisibility(View.VISIBLE);
                        leastTime = GetUserCardInfo.chooseCardMap
                                .get("elective_end_time");
                        leastTimeView.setText(String.format(
                                getString(R.string.appointment_least_time),
                                formatDate(leastTime)));
                    }
                }

                // Only when both count and date are unlimited does the count line read as a
                // lifetime card and the adapter get told so.
                if (leastCountUnlimited && leastTimeUnlimited) {
                    leastCountView.setText("终身卡");
                    leastCountView.setVisibility(View.VISIBLE);
                    adapter.setLifetimeCard(true);
                }
            } else {
                // A flag other than "1" hides the count line; the date line was already hidden
                // above.
                leastCountView.setVisibility(View.GONE);
            }
        } else if (null != GetUserCardInfo.spokenCardMap) {
            leastTimeView.setVisibility(View.GONE);
            // 剩余课程
            boolean leastCountUnlimited = false;
            String leastCount = null;
            if (GetUserCardInfo.spokenCardMap.containsKey("flag")
                    && GetUserCardInfo.spokenCardMap.get("flag").equals("1")) {
                if (GetUserCardInfo.spokenCardMap
                        .containsKey("oral_case_limit_no")
                        && Tool.isStringEnable(GetUserCardInfo.spokenCardMap
                                .get("oral_case_limit_no"))
                        && GetUserCardInfo.spokenCardMap
                                .get("oral_case_limit_no").trim().equals("1")) {
                    // 不限次数
                    leastCountUnlimited = true;
                } else {
                    // 有限次数
                    leastCount = "0";
                    if (GetUserCardInfo.spokenCardMap
                            .containsKey("oral_surplus_count")) {
                        leastCount = GetUserCardInfo.spokenCardMap
                                .get("oral_surplus_count");
                    }
                    leastCount = String.format(
                            getString(R.string.appointment_least_count),
                            leastCount);
                    leastCountView.setText(leastCount);
                    leastCountView.setVisibility(View.VISIBLE);
                }

                // 截止时间
                boolean leastTimeUnlimited = false;
                String leastTime = null;
                if (GetUserCardInfo.spokenCardMap
                        .containsKey("oral_time_limit_no")
                        && Tool.isStringEnable(GetUserCardInfo.spokenCardMap
                                .get("oral_time_limit_no"))
                        && GetUserCardInfo.spokenCardMap
                                .get("oral_time_limit_no").trim().equals("1")) {
                    // 无限期
                    leastTimeUnlimited = true;
                } else {
                    // 有限期
                    if (GetUserCardInfo.spokenCardMap
                            .containsKey("oral_end_time")) {
                        leastTimeView.setVisibility(View.VISIBLE);
                        leastTime = GetUserCardInfo.spokenCardMap
                                .get("oral_end_time");
                        leastTimeView.setText(String.format(
                                getString(R.string.appointment_least_time),
                                formatDate(leastTime)));
                    }
                }

                // A lifetime card again needs both the count and the date to be unlimited.
                if (leastCountUnlimited && leastTimeUnlimited) {
                    leastCountView.setText("终身卡");
                    leastCountView.setVisibility(View.VISIBLE);
                    adapter.setLifetimeCard(true);
                }
            } else {
                leastCountView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Requests page pageIndex, 15 records per page. loading stays true until onFinished clears
     * it.
     */
    private void requestRecords() {
        // Set before the request goes out, so touches are blocked at once. Only onFinished resets
        // it.
        loading = true;
        RequestParams params = new RequestParams(ApiUrls.recordDetailsUrl);
        params.setMultipart(true);
        params.addBodyParameter("uid", MyDB.userId);
        params.addBodyParameter("usetype", "3");
        params.addBodyParameter("psstype", lessonType + "");
        params.addBodyParameter("page", pageIndex + "");
        // Fifteen rows per page, so page 2 holds rows 16 to 30.
        params.addBodyParameter("page_number", "15");
        pendingRequest = HttpHelper.postForString(this, params, true,
                new ResponseCallback.StringCallback() {

                    @Override
                    public void onFinished() {
                        loading = false;
                    }

                    @Override
                    public void onError(Result<String> result) {
                        // The failed page is asked for again on the next scroll to the bottom.
                        if (pageIndex > 1) {
                            pageIndex--;
                        }
                        ILog.e(getPageName(), result.getMessage());
                        ILog.showMessageDialog(AppointmentRecordActivity.this, "网络请求失败，请检查网络是否开启");
                    }

                    @Override
                    public void onSuccess(String result) {
                        // 上拉加载数据需要有API支持判断接口是否还有更多的数据
                        List<AppointmentRecordObject> pageRecords = AppointmentRecordObject
                                .paseToList(result);
                        // hasMore comes from the response, not from the page size, so a short page
                        // does not by itself stop paging.
                        hasMore = InternetTool.getInstance().isMore(result);

                        // Page 1 replaces the earlier rows. An empty page adds nothing but still
                        // reaches resetState.
                        if (pageIndex == 1) {
                            records.clear();
                        }
                        if (pageRecords == null || pageRecords.size() == 0) {
                        } else {
                            records.addAll(pageRecords);
                        }
                        // records is the list handed to the adapter's constructor, so the adapter
                        // is reset after that list changes.
                        adapter.resetState();
                    }
                });
    }

    @Event(R.id.actionbar_second_left_button)
    private void onActionbarSecondLeftClick(View v) {
        finishWithAnimation();
    }

    @Event(R.id.actionbar_second_right_button)
    private void onActionbarSecondRightButtonClick(View v) {
        // Logs the rules-page event, then opens WebActivity with the booking system URL and the
        // introduce title. The transition runs after startActivity.
        MobclickAgent.onEvent(this, PageKeys.subscribeRulesPage);
        Intent i = new Intent(this, WebActivity.class);
        i.putExtra("url", MyDB.bookingSystemUrl);
        i.putExtra("title", getString(R.string.title_activity_appointment_introduce));
        startActivity(i);
        MyTransition.ComeIn(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        titleView.setText(getString(R.string.title_activity_appointment_record));
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setImageResource(R.drawable.appointment_record_btn_explain);

        // 判断课程类型
        Intent intent = getIntent();
        // Without the extra, lessonType stays 0 and the screen shows the spoken card.
        if (intent.hasExtra("type")) {
            lessonType = intent.getIntExtra("type", 0);
        }

        if (lessonType == 1) {
            cardNameView.setText("选修卡");
        } else {
            cardNameView.setText("口语卡");
        }

        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new AppointmentRecordAdapter(records);
        recyclerView.setAdapter(adapter);

        // Runs after setAdapter because a lifetime card calls adapter.setLifetimeCard.
        showCardSummary();

        // Returning loading consumes every touch during a request. The user cannot start a scroll
        // that would ask for another page before the current one has come back.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return loading;
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Stored on each scroll step, since onScrollStateChanged receives no position.
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The next page is requested only when scrolling comes to rest with the final
                // adapter item on screen. With 15 records, position 14 visible gives 14 + 1 == 15
                // and page 2 is requested. pageIndex is raised first so the request sends the new
                // value.
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && lastVisiblePosition + 1 == adapter.getItemCount()
                        && hasMore) {
                    pageIndex++;
                    // 请求更多
                    MobclickAgent.onEvent(AppointmentRecordActivity.this,
                            PageKeys.subscribeNewPage);
                    requestRecords();
                }
            }
        });

        // First load, with pageIndex still 1.
        requestRecords();
    }
}
