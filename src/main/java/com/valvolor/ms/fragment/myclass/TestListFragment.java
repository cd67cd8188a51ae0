/*
 * Shows a class's review list in three tabs: all, completed and incomplete. loadReviews posts the
 * class id to ApiUrls.classViewUrl, then splits the parsed items into the three lists held in
 * reviewLists, in tab order. A tab click swaps the adapter's items to the list at that tab's index
 * and restyles the tab row. Loading starts when the fragment becomes visible with nothing loaded
 * yet, or on resume when MyDB.listsStale is set. onViewCreated must run first, because it builds
 * the adapter, the inflater and the header that the other methods use.
 */
package com.valvolor.ms.fragment.myclass;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valvolor.ms.R;
import com.valvolor.ms.adapter.ClassReviewAdapter;
import com.valvolor.ms.base.BaseFragment;
import com.valvolor.ms.config.ApiUrls;
import com.valvolor.ms.config.MyDB;
import com.valvolor.ms.config.PageKeys;
import com.valvolor.ms.datahandler.GetClassVideo;
import com.valvolor.ms.http.HttpHelper;
import com.valvolor.ms.util.ILog;
import com.valvolor.ms.util.InternetTool;
import com.valvolor.ms.util.Tool;
import com.valvolor.ms.value.ClassReviewObject;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.xutils.common.Callback;
import org.xutils.common.util.DensityUtil;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_test_list)
public class TestListFragment extends BaseFragment {
    @ViewInject(R.id.test_list_view)
    private ListView testListView;
    @ViewInject(R.id.ll_no_net_content)
    private View noNetContent;
    @ViewInject(R.id.ll_empty_content)
    private View emptyContent;
    // 课程列表
    private ClassReviewAdapter adapter;
    /**
     * Index 0 holds all items, 1 the completed ones and 2 the incomplete ones, matching the tab
     * tags. Size 0 means nothing has been loaded yet.
     */
    public ArrayList<ArrayList<ClassReviewObject>> reviewLists = new ArrayList<>();

    private int normalTextColor;
    private LayoutInflater inflater;
    private LinearLayout classTypeLayout;

    /**
     * Kept across reloads so onSuccess reopens the tab the user last picked.
     */
    private int selectedIndex = 0;
    /**
     * Expects reviewLists to hold its three lists already, since the tab's tag is used directly as
     * the list index.
     */
    private View.OnClickListener tabClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            // The tags were set as int literals and boxed to Integer, so the unboxing cast holds.
            int index = (int)v.getTag();
            adapter.setItems(reviewLists.get(index));
            selectedIndex = index;
            adapter.notifyDataSetChanged();
            if(adapter.getCount() == 0){
                emptyContent.setVisibility(View.VISIBLE);
            }else{
                emptyContent.setVisibility(View.GONE);
            }
            // Records an analytics event on every tab click, including a click on the tab already
            // selected.
            MobclickAgent.onEvent(getActivity(), PageKeys.testStepPage);
            // 改变控件状态
            int childCount = classTypeLayout.getChildCount();
            for(int i=0;i<childCount;i++){
                TextView childItem = (TextView)classTypeLayout.getChildAt(i);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)childItem.getLayoutParams();
                // Tags are compared with Integer.equals. The chosen tab becomes 32dp tall with
                // white text; all others become 28dp with normalTextColor.
                if(v.getTag().equals(childItem.getTag())){
                    params.height = DensityUtil.dip2px(32);
                    childItem.setTextColor(Color.WHITE);
                    childItem.setBackgroundResource(R.drawable.old_class_head_pre);
                }else{
                    params.height = DensityUtil.dip2px(28);
                    childItem.setTextColor(normalTextColor);
                    childItem.setBackgroundResource(R.drawable.old_class_head_item);
                }
                childItem.setLayoutParams(params);
            }
        }
    };

    public static TestListFragment newInstance(Bundle bundle){
        TestListFragment fragment = new TestListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * 添加分类导航的view
     */
    private void addTypeTabs(){
        View head = inflater.inflate(R.layout.head_old_class_review_list,null,false);
        testListView.addHeaderView(head);
        classTypeLayout = (LinearLayout)head.findViewById(R.id.head_old_class_ll_class_type);
        // 填充容器
        classTypeLayout.setPadding(0,DensityUtil.dip2px(12),0,0);
        // 全部
        TextView textView = new TextView(getActivity());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtil.dip2px(73),
                DensityUtil.dip2px(32));
        params.leftMargin = DensityUtil.dip2px(6);
        params.rightMargin = DensityUtil.dip2px(6);
        textView.setLayoutParams(params);
        textView.setGravity(Gravity.CENTER);
        // Tags 0, 1 and 2 are the indices into reviewLists. The first tab starts in the selected
        // style to match selectedIndex 0.
        textView.setTag(0);
        textView.setText(" 全部 ");
        textView.setTextColor(Color.WHITE);
        textView.setBackgroundResource(R.drawable.old_class_head_pre);
        textView.setOnClickListener(tabClickListener);
        classTypeLayout.addView(textView);
        // 已完成
        textView = new TextView(getContext());
        params = new LinearLayout.LayoutParams(DensityUtil.dip2px(73),
                DensityUtil.dip2px(28));
        params.leftMargin = DensityUtil.dip2px(6);
        params.rightMargin = DensityUtil.dip2px(6);
        textView.setLayoutParams(params);
        textView.setText("已完成");
        textView.setTextColor(normalTextColor);
        textView.setGravity(Gravity.CENTER);
        textView.setBackgroundResource(R.drawable.old_class_head_item);
        textView.setTag(1);
        textView.setOnClickListener(tabClickListener);
        classTypeLayout.addView(textView);
        // 未完成
        textView = new TextView(getContext());
        params = new LinearLayout.LayoutParams(DensityUtil.dip2px(73),
                DensityUtil.dip2px(28));
        params.leftMargin = DensityUtil.dip2px(6);
        params.rightMargin = DensityUtil.dip2px(6);
        textView.setLayoutParams(params);
        textView.setText("未完成");
        textView.setTextColor(normalTextColor);
        textView.setGravity(Gravity.CENTER);
        textView.setBackgroundResource(R.drawable.old_class_head_item);
        textView.setTag(2);
        textView.setOnClickListener(tabClickListener);
        classTypeLayout.addView(textView);
    }

    /**
     * 加载数据
     */
    private void loadReviews(){
        RequestParams params = new RequestParams(ApiUrls.classViewUrl);
        params.setMultipart(true);

        String id = "";
        if (MyDB.classInfo != null){
            if (Tool.isStringEnable(MyDB.classInfo.getClass_id())){
                id = MyDB.classInfo.getClass_id();
                params.addBodyParameter("classid", MyDB.classInfo.getClass_id());
            }else if(Tool.isStringEnable(MyDB.classInfo.getCoursesId())){
                id = MyDB.classInfo.getCoursesId();
                params.addBodyParameter("classid", MyDB.classInfo.getCoursesId());
            } else {
                return;
            }

            // The uid is sent only when userId is non-empty and the class id is neither "159"
            // nor "716".
            if (Tool.isStringEnable(MyDB.userId) && !id.equals("159") && !id.equals("716")){
                params.addBodyParameter("uid", MyDB.userId);
            }
            // Sent with every request, whether or not uid was added.
            params.addBodyParameter("no_cache", "true");
            // Shown only once a request is sent, so onFinished always dismisses it.
            showLoading();
            pendingRequest = x.http().post(HttpHelper.normalizeParams(params),
                    new Callback.PrepareCallback<String, ArrayList<ClassReviewObject>>() {
                        @Override
                        public ArrayList<ClassReviewObject> prepare(String rawResult) {
                            // reviewLists is cleared only on a successful response. On failure,
                            // null is returned and onSuccess then shows the empty state.
                            ArrayList<ClassReviewObject> response = null;
                            // 判断接口是否返回成功
                            if (InternetTool.getInstance().isSuccess(rawResult)) {
                                // 先清空内容
                                reviewLists.clear();
                                // 再获取回顾
                                response = GetClassVideo.getClassVideos(rawResult);
                            }

                            return response;
                        }

                        @Override
                        public void onSuccess(ArrayList<ClassReviewObject> reviews) {
                            if (reviews != null && reviews.size() > 0) {
                                // 已完成和未完成 列表
                                ArrayList<ClassReviewObject> passedList = new ArrayList<ClassReviewObject>();
                                ArrayList<ClassReviewObject> unpassedList = new ArrayList<ClassReviewObject>();
                                // Only items with a non-empty test go into the completed or
                                // incomplete list, and items without one appear under "all" only.
                                // Example: A with test set and level_ok " yes " (trimmed to "yes")
                                // is completed, B with test set and level_ok "no" is incomplete,
                                // and C with an empty test gives list sizes 3, 1 and 1.
                                for(ClassReviewObject object:reviews){
                                    if(Tool.isStringEnable(object.getTest())){
                                        // 已通过
                                        if(Tool.isStringEnable(object.getLevel_ok()) && object.getLevel_ok().trim().equals("yes")){
                                            passedList.add(object);
                                        }else{
                                            unpassedList.add(object);
                                        }
                                    }
                                }
                                // The add order must match the tab tags 0, 1 and 2.
                                reviewLists.add(reviews);
                                reviewLists.add(passedList);
                                reviewLists.add(unpassedList);
                                adapter.setItems(reviewLists.get(selectedIndex));
                                // An earlier failed or empty load may have hidden the list.
                                testListView.setVisibility(View.VISIBLE);
                                if(adapter.getCount() == 0){
                                    emptyContent.setVisibility(View.VISIBLE);
                                }else{
                                    emptyContent.setVisibility(View.GONE);
                                }

                            } else { // 无数据
                                testListView.setVisibility(View.GONE);
                                emptyContent.setVisibility(View.VISIBLE);
                            }
                            // A response of any kind means the network worked, so the no-network
                            // view is hidden in both branches.
                            noNetContent.setVisibility(View.GONE);
                            adapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onError(Throwable throwable, boolean isOnCallback) {
                            // Leaves reviewLists unchanged and only swaps the list for the
                            // no-network view.
                            ILog.e(getFragmentName(),throwable.getMessage());
                            testListView.setVisibility(View.GONE);
                            noNetContent.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onCancelled(Callback.CancelledException e) {
                            ILog.print(getFragmentName() + ":cancelled");
                        }

                        @Override
                        public void onFinished() {
                            // Runs after success, error or cancel alike, so the loading indicator
                            // never stays up.
                            dismissLoading();
                        }
                    }
            );
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends the analytics page that onResume started.
        MobclickAgent.onPageEnd(getFragmentName());
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getFragmentName());
        // The stale flag is cleared only when this page is visible, so a hidden fragment leaves it
        // set and reloads on a later resume.
        if (MyDB.listsStale) {
            if (getUserVisibleHint()){
                MyDB.listsStale = false;
                loadReviews();
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 初始化列表
        adapter = new ClassReviewAdapter(getActivity());
        // 字体颜色
        normalTextColor = Tool.getColor(getContext(),R.color.main_activity_bottom_text);
        // 添加头部标题
        inflater = LayoutInflater.from(getContext());
        addTypeTabs();
        testListView.setAdapter(adapter);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser){
            // 尚未加载
            if(reviewLists.size()==0)loadReviews();
        }
    }
}
