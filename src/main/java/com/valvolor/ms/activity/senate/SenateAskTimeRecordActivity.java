/*
 * Fetches the current user's leave records from the server and shows them in an
 * ExpandableListView, one record per group. onCreate calls initRecordList, which sets up the list
 * and starts loadRecords. On success, the callback parses the response into records, and
 * showRecords then either builds the adapter or shows the empty view. Only one group stays
 * expanded at a time, and back, whether from the hardware key or the actionbar, closes the screen
 * with the exit transition.
 */
package com.valvolor.ms.activity.senate;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.valvolor.ms.R;
import com.valvolor.ms.adapter.SenateRecordAdapter;
import com.valvolor.ms.config.MyDB;
import com.valvolor.ms.base.BaseActivity;
import com.valvolor.ms.config.ApiUrls;
import com.valvolor.ms.datahandler.GetSenateRecord;
import com.valvolor.ms.http.HttpHelper;
import com.valvolor.ms.http.Result;
import com.valvolor.ms.http.ResponseCallback;
import com.valvolor.ms.util.ILog;
import com.valvolor.ms.util.MyTransition;
import com.valvolor.ms.value.SenateAskTimeRecordObject;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 请假记录界面
 */
@ContentView(R.layout.activity_senate_asktime_record)
public class SenateAskTimeRecordActivity extends BaseActivity {
    @ViewInject(R.id.senate_asktime_record_list)
    private ExpandableListView listView;
    @ViewInject(R.id.actionbar_thrid_title)
    private TextView titleText;

    @ViewInject(R.id.empty_layout)
    private View emptyView;
    /**
     * Created only in showRecords, and only when there are records.
     */
    private SenateRecordAdapter adapter;
    /**
     * Public, and null until a request succeeds. Each successful load replaces it with the newly
     * parsed list.
     */
    public ArrayList<SenateAskTimeRecordObject> records = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initRecordList sets up the list and starts the request.
        initRecordList();
    }

    /**
     * 初始化界面并加载请假记录
     */
    public void initRecordList() {
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        titleText.setText("请假记录");
        // Expanding a group collapses every other group. The listener reads adapter, which is set
        // only when showRecords attaches it, and groups cannot be expanded before that.
        listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                for (int i = 0; i < adapter.getGroupCount(); i++) {
                    if (groupPosition != i)// 关闭其他分组
                        listView.collapseGroup(i);
                }

            }
        });
        // 请求数据
        loadRecords();
    }

    @Override
    public void finishWithAnimation() {
        finish();
        MyTransition.ComeOut(this);
    }

    /**
     * 显示请假记录
     */
    public void showRecords() {
        // 构造数据模型
        if (records != null && records.size() > 0) {
            // Each record becomes its own group whose child list holds just that record, and this
            // is the shape SenateRecordAdapter receives. For example, three records give three
            // groups of one record each.
            List<ArrayList<SenateAskTimeRecordObject>> list = new ArrayList<ArrayList<SenateAskTimeRecordObject>>();
            for (SenateAskTimeRecordObject record : records) {
                ArrayList<SenateAskTimeRecordObject> group = new ArrayList<SenateAskTimeRecordObject>();
                group.add(record);
                list.add(group);
            }
            adapter = new SenateRecordAdapter(this, list);
            listView.setAdapter(adapter);
            // Passing null removes the default expand indicator from the groups.
            listView.setGroupIndicator(null);
            emptyView.setVisibility(View.INVISIBLE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }

        // Reached on both branches, so it runs after every successful response, including one with
        // no records.
        sendDismissLoading();
    }

    /**
     * 加载请假记录
     */
    public void loadRecords() {
        RequestParams params = new RequestParams(ApiUrls.leaveListUrl);
        params.setMultipart(true);
        params.addBodyParameter("uid", MyDB.userId);
        params.addBodyParameter("addTp", "1");
        pendingRequest = HttpHelper.postForString(this, params, true,
                new ResponseCallback.StringCallback() {

                    @Override
                    public void onFinished() {
                    }

                    @Override
                    public void onError(Result<String> result) {
                        ILog.e(getPageName(),  result.getMessage());
                        // A failure is logged and shown in a dialog. showRecords is not called, so
                        // the list and the empty view stay as they were.
                        ILog.showMessageDialog(SenateAskTimeRecordActivity.this, "网络请求失败，请检查网络是否开启");
                    }

                    @Override
                    public void onSuccess(String result) {
                        // GetSenateRecord parses the raw response string. A null or empty result
                        // leads showRecords to the empty view.
                        records = GetSenateRecord.getSenateRecordByResult(result);
                        showRecords();
                    }
                });
    }

    /**
     * 实体键 回退
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key closes the screen with the exit transition, and the event is still passed
        // on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {// 回退
            finishWithAnimation();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 头部回退 按钮
     *
     * @param view
     */
    @Event(R.id.actionbar_thrid_left)
    private void onActionbarThridLeftClick(View view) {
        finishWithAnimation();
    }

}
