/*
 * Loads the lessons of one class from the server, groups them into step tabs, and lists them in a
 * RecyclerView whose item click opens VideoActivity. The class comes from the fragment arguments,
 * from the shared MyDB.classInfo when set, or else from MyDB.currentCourseId. requestCourses
 * parses the reply into allCourses and stepMap in the callback's prepare step. onSuccess then
 * fills shownCourses and builds the tabs, and each tab click refilters shownCourses from
 * allCourses. Saved playback progress drives a bottom bar that resumes the last lesson, and
 * loading waits until the page is visible or its view is created.
 */
package com.valvolor.ms.fragment.myclass;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvolor.ms.R;
import com.valvolor.ms.adapter.CourseDownloadAdapter;
import com.valvolor.ms.activity.VideoActivity;
import com.valvolor.ms.base.BaseFragment;
import com.valvolor.ms.config.ApiUrls;
import com.valvolor.ms.config.MyDB;
import com.valvolor.ms.config.PageKeys;
import com.valvolor.ms.download.DownloadManager;
import com.valvolor.ms.http.HttpHelper;
import com.valvolor.ms.util.ILog;
import com.valvolor.ms.util.MyTransition;
import com.valvolor.ms.util.Tool;
import com.valvolor.ms.value.ClassObject;
import com.valvolor.ms.value.Course;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.DensityUtil;
import org.xutils.common.util.KeyValue;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_my_class_review)
public class OldClassReviewFragment extends BaseFragment {

    // Orders step ids by their "sort" value, descending
    class KeyOrderComparator implements Comparator {
        /**
         * Maps a step id (course_id) to a KeyValue whose key is the step's sort as a string and
         * whose value is the step name; every key inserted into the TreeMap must be present here
         * for the lookup to succeed.
         */
        HashMap<String, KeyValue> sourceMap;

        public KeyOrderComparator(HashMap<String, KeyValue> sourceMap) {
            this.sourceMap = sourceMap;
        }

        /**
         * Parses both sort strings as ints and puts the larger first. It never returns 0, because
         * a tie gives -1, so two steps with equal sort both remain as separate TreeMap entries.
         * Example: sorts "5" and "2" give -1, so the step sorted 5 is listed before the step
         * sorted 2. A non-numeric sort throws NumberFormatException.
         */
        public int compareKeys(String key1, String key2) {
            int sort1 = Integer.parseInt(sourceMap.get(key1).key);
            int sort2 = Integer.parseInt(sourceMap.get(key2).key);
            return ((sort1 >= sort2) ? -1 : 1);
        }

        @Override
        public int compare(Object o1, Object o2) {
            return compareKeys((String) o1, (String) o2);
        }
    }

    /**
     * Arguments are attached only when given; onCreate reads a serialized ClassObject under
     * "class" from them.
     */
    public static OldClassReviewFragment newInstance(Bundle args) {
        OldClassReviewFragment fragment = new OldClassReviewFragment();
        if (args != null) {
            fragment.setArguments(args);
        }
        return fragment;
    }

    @ViewInject(R.id.empty_layout)
    private View emptyLayout;

    @ViewInject(R.id.empty_text_tv)
    private TextView emptyText;

    @ViewInject(R.id.empty_img_iv)
    private ImageView emptyImage;

    @ViewInject(R.id.m_recycler_view)
    private RecyclerView recyclerView;

    @ViewInject(R.id.my_class_review_bottom_layout)
    public View bottomLayout;

    @ViewInject(R.id.my_class_review_bottom_layout_tv)
    public TextView bottomLayoutText;

    /**
     * The class whose lessons are shown. Its class id is also the key for saved playback progress,
     * so onCreate must set it before onResume reads it.
     */
    private ClassObject classObject;

    private LinearLayout stepTabLayout;

    /**
     * Step tabs in display order, rebuilt by sortStepMap and iterated by buildStepTabs.
     */
    private TreeMap<String, KeyValue> stepMap;

    // all course list
    private ArrayList<Course> allCourses = new ArrayList<>();
    /**
     * The subset of allCourses for the selected tab; item click positions index into this list,
     * and it is what the adapter and VideoActivity receive.
     */
    private ArrayList<Course> shownCourses = new ArrayList<>();

    private CourseDownloadAdapter adapter;

    /**
     * Tag of the last clicked tab, either "-1" for all lessons or a step id; it stays null until a
     * tab is clicked, so the first click always refilters.
     */
    private String selectedTag;

    private int tabTextColor;

    private LayoutInflater inflater;

    private Course recentCourse;//上次学习到的位置,底部显示,点击播放

    /**
     * Replaces stepMap so that entries iterate by descending sort; the comparator keeps the given
     * map to look up sorts while putAll inserts.
     */
    private void sortStepMap(HashMap<String, KeyValue> map) {
        stepMap = new TreeMap<String, KeyValue>(new KeyOrderComparator(map));
        stepMap.putAll(map);
    }

    /**
     * Resets the empty view to its default waiting text, then posts the lesson request. Nothing is
     * sent when classObject is null or has neither a class id nor a courses id.
     */
    private void requestCourses() {
        emptyImage.setImageResource(R.drawable.empty_img);
        emptyText.setText("还没开学，请君耐心等待...");
        RequestParams params = new RequestParams(ApiUrls.classViewUrl);
        if (classObject != null) {
            String classId = "";
            if (Tool.isStringEnable(classObject.getClass_id())) {
                classId = classObject.getClass_id();
                params.addBodyParameter("classid", classObject.getClass_id());
            } else if (Tool.isStringEnable(classObject.getCoursesId())) {
                // Without a class id, the courses id is sent and copied into the class id, so
                // later progress lookups by getClass_id use the same id.
                classId = classObject.getCoursesId();
                params.addBodyParameter("classid", classObject.getCoursesId());
                //当自我评估时
                classObject.setClass_id(classObject.getCoursesId());
            } else {
                return;
            }
            // The user id is added only when it is known and the class id is not one of these two
            // values.
            if (Tool.isStringEnable(MyDB.userId) && !classId.equals("159") && !classId.equals("716"))
                params.addBodyParameter("uid", MyDB.userId);
            showLoading();
            params.addBodyParameter("no_cache","true");
            // The Cancelable from post is kept in pendingRequest. prepare turns the raw reply into
            // a list, onSuccess receives that list, and onFinished dismisses the loading view
            // whether the request succeeds, fails or is cancelled.
            pendingRequest = x.http().post(HttpHelper.normalizeParams(params),
                    new Callback.PrepareCallback<String, ArrayList<Course>>() {

                        @Override
                        public void onSuccess(final ArrayList<Course> result) {
                            // result is allCourses itself, as returned by prepare, so after a load
                            // shownCourses holds every lesson, matching the all tab that
                            // buildStepTabs marks as selected.
                            shownCourses.addAll(result);

                            if (result != null && result.size() > 0) {
                                emptyLayout.setVisibility(View.GONE);
                                buildStepTabs();
                            } else {
                                emptyLayout.setVisibility(View.VISIBLE);
                            }
                            adapter.setCourses(shownCourses);
                        }

                        @Override
                        public ArrayList<Course> prepare(String rawData) {
                            // allCourses is refilled on every reply. If parsing throws, lessons
                            // added before the failure stay and the rest are dropped, because the
                            // catch ignores the error.
                            allCourses.clear();
                            try {
                                JSONObject jsonObject = new JSONObject(rawData);
                                // Expected shape is a "data" object holding "period_course" and
                                // "all_course" arrays; each missing part is skipped.
                                if (jsonObject.optJSONObject("data") != null) {
                                    jsonObject = jsonObject.getJSONObject("data");
                                    if (jsonObject.optJSONArray("period_course") != null) {
                                        HashMap<String, KeyValue> map = new HashMap<String, KeyValue>();
                                        JSONObject period;
                                        int count = jsonObject.getJSONArray("period_course").length();
                                        String coursesId = "";
                                        for (int i = 0; i < count; i++) {
                                            period = jsonObject.getJSONArray("period_course").getJSONObject(i);
                                            coursesId = "";
                                            // A period object holds a "sort" entry and entries
                                            // that are step objects carrying course_id, sort and
                                            // course_name.
                                            Iterator keys = period.keys();
                                            while (keys.hasNext()) {
                                                String key = (String) keys.next();
                                                if ("sort".equals(key)) {
                                                    continue;
                                                }
                                                // Skips an entry whose course_id equals the one just
                                                // handled in this period; coursesId resets for each
                                                // period. Because the map is keyed by course_id, a
                                                // step repeated in later periods overwrites its
                                                // entry instead of adding a second tab.
                                                if (coursesId.equals(period.getJSONObject(key).getString("course_id"))) {
                                                    continue;
                                                }

                                                JSONObject step = period.getJSONObject(key);
                                                coursesId = step.getString("course_id");
                                                // The KeyValue key carries the step's sort, which
                                                // the comparator orders by, and its value carries
                                                // the name shown on the tab.
                                                map.put(coursesId, new KeyValue(step.getString("sort"), step.getString("course_name")));
                                            }
                                        }
                                        // stepMap is replaced only when period_course is present.
                                        sortStepMap(map);
                                    }
                                    if (jsonObject.optJSONArray("all_course") != null) {
                                        JSONArray allCourseArray = jsonObject.getJSONArray("all_course");
                                        Course course;
                                        int count = allCourseArray.length();
                                        for (int i = 0; i < count; i++) {
                                            // jsonObject is reused for each lesson entry; the
                                            // period parsing above no longer needs the data
                                            // object.
                                            jsonObject = allCourseArray.getJSONObject(i);
                                            course = new Course();
                                            course.setId(jsonObject.getString("lesson_id"));
                                            course.setClassId(jsonObject.getString("class_id"));
                                            // Every lesson takes the current ClassObject's title
                                            // as its class name.
                                            course.setClassName(classObject.getTitle());
                                            course.setStepId(jsonObject.getInt("course_id"));
                                            course.setStepName(jsonObject.getString("course_name"));
                                            course.setDescription(jsonObject.getString("description"));
                                            course.setName(jsonObject.getString("name"));
                                            course.setTest(jsonObject.getString("test"));
                                            course.setVideoUri(jsonObject.getString("video_uri"));
                                            course.setVideoName(jsonObject.getString("name"));
                                            course.setSort(jsonObject.getInt("sort"));
                                            // Only a preview value of 1 marks a free preview; any
                                            // other number gives false.
                                            course.setPreview(jsonObject.getInt("preview") == 1);
                                            allCourses.add(course);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                            }
                            return allCourses;
                        }

                        @Override
                        public void onError(Throwable throwable, boolean isOnCallback) {
                            ILog.e(getFragmentName(), throwable.getMessage());
                            emptyLayout.setVisibility(View.VISIBLE);
                            // The empty view is shown on any error. The no-network image and text
                            // replace the defaults only when the failure did not come from the
                            // callback's own methods.
                            if (!isOnCallback) {
                                emptyImage.setImageResource(R.drawable.home_no_net);
                                emptyText.setText("网络请求失败，请检查网络是否开启");
                            }
                        }

                        @Override
                        public void onCancelled(Callback.CancelledException e) {
                            ILog.print(getFragmentName() + ":cancelled");
                        }

                        @Override
                        public void onFinished() {
                            dismissLoading();
                        }
                    });
        }
    }

    /**
     * Refilters the lessons for the clicked tab and restyles every tab; a click on the tab that is
     * already selected does nothing.
     */
    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MobclickAgent.onEvent(getActivity(), PageKeys.stepPage);
            String id = (String) v.getTag();
            if (!id.equals(selectedTag)) {
                selectedTag = id;

                shownCourses.clear();
                // "-1" is the tag of the all-lessons tab that buildStepTabs adds first.
                if ("-1".equals(id)) {
                    shownCourses.addAll(allCourses);
                } else {
                    for (Course course : allCourses) {
                        // Other tags are step ids as strings; a lesson belongs to the tab when its
                        // stepId equals the parsed tag. Example: tag "12" shows lessons with
                        // stepId 12.
                        if (Integer.parseInt(id) == course.getStepId()) {
                            shownCourses.add(course);
                        }
                    }
                }
                adapter.setCourses(shownCourses);

                // change tab style
                TextView tab;
                int count = stepTabLayout.getChildCount();

                // Every child is a TextView added by buildStepTabs. The clicked tab gets the 32dp
                // height, white text and highlighted background that the all tab has at creation,
                // and the others get 28dp and the normal color.
                for (int i = 0; i < count; i++) {
                    tab = (TextView) stepTabLayout.getChildAt(i);
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tab.getLayoutParams();
                    if (v.getTag().equals(tab.getTag())) {
                        lp.height = DensityUtil.dip2px(32);
                        tab.setTextColor(Color.WHITE);
                        tab.setBackgroundResource(R.drawable.old_class_head_pre);
                    } else {
                        lp.height = DensityUtil.dip2px(28);
                        tab.setTextColor(tabTextColor);
                        tab.setBackgroundResource(R.drawable.old_class_head_item);
                    }
                    tab.setLayoutParams(lp);
                }

            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The argument is read first, but MyDB.classInfo overrides it when set. Only when both are
        // missing is a ClassObject built from MyDB.currentCourseId, with both ids set and an empty
        // title that the lessons then carry as their class name.
        Bundle args = getArguments();
        if (args != null && args.containsKey("class")) {
            classObject = (ClassObject) getArguments().getSerializable("class");
        }
        if (MyDB.classInfo != null) {
            classObject = MyDB.classInfo;
        } else if (classObject == null) {
            classObject = new ClassObject();
            classObject.setClass_id(MyDB.currentCourseId);
            classObject.setCoursesId(MyDB.currentCourseId);
            classObject.setTitle("");
        }

        // Kept for onViewCreated, which inflates the list header with it.
        inflater = LayoutInflater.from(getContext());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getFragmentName());
        // The adapter exists only after onViewCreated, hence the null check.
        if (adapter != null) adapter.release();
    }

    @Override
    public void onResume() {
        super.onResume();
        DownloadManager.getInstance().getAllDownloads();
        MobclickAgent.onPageStart(getFragmentName());
        // Progress is reloaded on each resume, so the bar reflects the lesson most recently saved,
        // including one saved by an item click in this fragment. The bar is hidden when there is
        // no saved lesson name.
        recentCourse = MyDB.loadCourseProgress(getContext(), classObject.getClass_id());
        if (recentCourse != null && Tool.isStringEnable(recentCourse.getName())) {
            bottomLayout.setVisibility(View.VISIBLE);
            bottomLayoutText.setText(recentCourse.getName());
        } else {
            bottomLayout.setVisibility(View.GONE);
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tabTextColor = getContext().getResources().getColor(R.color.main_activity_bottom_text);

        // The header is inflated without a parent and given to the adapter as its head view;
        // stepTabLayout inside it is the row that buildStepTabs fills, padded 12dp at the top.
        View headView = inflater.inflate(R.layout.head_old_class_review_list, null, false);
        stepTabLayout = (LinearLayout) headView.findViewById(R.id.head_old_class_ll_class_type);
        stepTabLayout.setPadding(0, DensityUtil.dip2px(8 + 4), 0, 0);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new CourseDownloadAdapter(getContext());
        adapter.addHeadView(headView);
        adapter.setOnItemClickListener(new CourseDownloadAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // The click position indexes shownCourses directly.
                Course course = shownCourses.get(position);
                // Only preview lessons or lessons with a video URI open the player.
                if (course.isPreview() || Tool.isStringEnable(course.getVideoUri())) {
                    Course savedCourse = MyDB.loadCourseProgress(getContext(), classObject.getClass_id());
                    // When the saved progress is for this same lesson and has a non-zero position,
                    // the lesson resumes there. Otherwise this lesson becomes the saved progress,
                    // which the bottom bar shows on the next resume.
                    if (savedCourse != null
                            && savedCourse.getPlayPosition() != 0.0F
                            && savedCourse.getId().equals(course.getId())) {
                        course.setPlayPosition(savedCourse.getPlayPosition());
                    } else {
                        MyDB.saveCourseProgress(getContext(), course);
                    }

                    Intent intent = new Intent(getContext(), VideoActivity.class);
                    // The whole filtered list goes with the index, so the index refers to
                    // shownCourses.
                    intent.putExtra("video_list", shownCourses);
                    intent.putExtra("video_index", position);
                    startActivity(intent);
                    MyTransition.ComeIn(getActivity());
                }
            }
        });
        adapter.setOnItemLongClickListener(new CourseDownloadAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(View view, int position) {
                adapter.showDeleteDialog(position);
            }
        });
        recyclerView.setAdapter(adapter);
        // Requests only when active, attached and nothing is loaded yet. A recreated view has a
        // new, empty header, so the tabs are rebuilt from the steps already held.
        if (getIsActive() && isAdded() && allCourses.size() == 0) {
            requestCourses();
        } else if (allCourses.size() > 0) {
            // A rebuilt view shows the lessons already loaded.
            buildStepTabs();
            adapter.setCourses(shownCourses);
        }

    }

    /**
     * Clears the row, then adds an all tab followed by one tab per step in stepMap order. With one
     * step or none the row is hidden, since there would be nothing to filter.
     */
    private void buildStepTabs() {
        stepTabLayout.removeAllViews();
        if (stepMap.size() > 1) {
            stepTabLayout.setVisibility(View.VISIBLE);
            int padding = DensityUtil.dip2px(6);
            TextView child = new TextView(getActivity());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, DensityUtil.dip2px(32));
            lp.leftMargin = padding;
            lp.rightMargin = padding;
            child.setLayoutParams(lp);
            child.setMinWidth(DensityUtil.dip2px(32));
            child.setGravity(Gravity.CENTER);
            // This all-lessons tab starts styled as selected, matching the state after onSuccess
            // where shownCourses holds every lesson.
            child.setTag("-1");
            child.setText(" 全部 ");
            child.setTextColor(Color.WHITE);
            child.setBackgroundResource(R.drawable.old_class_head_pre);
            child.setOnClickListener(tabClickListener);
            stepTabLayout.addView(child);

            for (Map.Entry<String, KeyValue> entry : stepMap.entrySet()) {
                child = new TextView(getContext());
                lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, DensityUtil.dip2px(28));
                lp.leftMargin = padding;
                lp.rightMargin = padding;
                child.setLayoutParams(lp);
                child.setText(entry.getValue().getValueStr());
                child.setTextColor(tabTextColor);
                child.setGravity(Gravity.CENTER);
                child.setBackgroundResource(R.drawable.old_class_head_item);
                // The tag is the step id string that tabClickListener compares with each lesson's
                // getStepId.
                child.setTag(entry.getKey());
                child.setOnClickListener(tabClickListener);
                stepTabLayout.addView(child);
            }
        } else {
            stepTabLayout.setVisibility(View.GONE);
        }
    }

    @Event(R.id.my_class_review_bottom_layout)
    private void onMyClassReviewBottomLayoutClick(View v) {
        // Resumes the last saved lesson by searching allCourses, not shownCourses, by lesson id,
        // so it works whichever tab is selected, and copies the saved play position onto the
        // match. Nothing happens when lessons are not loaded yet or the saved lesson is not among
        // them.
        if (recentCourse != null && Tool.isStringEnable(recentCourse.getClassId())) {
            int index = -1;
            for (int i = 0; i < allCourses.size(); i++) {
                if (recentCourse.getId().equals(allCourses.get(i).getId())) {
                    index = i;
                    allCourses.get(i).setPlayPosition(recentCourse.getPlayPosition());
                    break;
                }
            }
            if (index != -1) {
                Intent intent = new Intent(getContext(), VideoActivity.class);
                // The full list is passed because index was found in allCourses.
                intent.putExtra("video_list", allCourses);
                intent.putExtra("video_index", index);
                startActivity(intent);
                MyTransition.ComeIn(getActivity());
            }
        }
    }

    /**
     * Starts the lazy load when the fragment becomes visible while attached; once any lesson is
     * held, later visits do not request again.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Make sure that we are currently visible
        if (isVisibleToUser && isAdded()) {
            // Lazy loading
            if (allCourses.size() == 0) {
                requestCourses();
            }
        }
    }
}
