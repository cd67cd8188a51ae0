/*
 * Lists the downloaded course videos and offers three ways to work with them: sorting by download
 * time, filtering by step through a directory of classes, and an edit mode for selecting and
 * deleting downloads. loadDownloads fills visibleCourses, which backs downloadAdapter, and clones
 * it into allCourses; groupCoursesByClass turns allCourses into courseGroups, which backs
 * dirAdapter. Entering edit mode copies visibleCourses into courseBackup and narrows the list;
 * leaving it restores that copy. Two flags, editMode and inFilterMode, decide what the back key,
 * the left action-bar button and the tabs do. Every deletion path removes the course from
 * allCourses, visibleCourses and courseBackup so the three lists stay consistent.
 */
package com.valvolor.ms.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.valvolor.ms.R;
import com.valvolor.ms.adapter.CourseDownloadAdapter;
import com.valvolor.ms.adapter.CourseStepAdapter;
import com.valvolor.ms.adapter.DownloadManagerAdapter;
import com.valvolor.ms.base.BaseActivity;
import com.valvolor.ms.course.CourseDao;
import com.valvolor.ms.dialog.MsgDialog;
import com.valvolor.ms.download.DownloadManager;
import com.valvolor.ms.util.CheckSD;
import com.valvolor.ms.util.MyEnvironment;
import com.valvolor.ms.util.MyPath;
import com.valvolor.ms.util.MyTransition;
import com.valvolor.ms.util.Tool;
import com.valvolor.ms.value.Course;
import com.valvolor.ms.value.Download;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.xutils.common.util.DensityUtil;
import org.xutils.ex.DbException;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_download_manager)
public class DownloadManagerActivity extends BaseActivity {

    @ViewInject(R.id.dir_list)
    private RecyclerView dirList;

    @ViewInject(R.id.clean_layout)
    private View cleanLayout;
    @ViewInject(R.id.menu_layout)
    private View menuLayout;
    @ViewInject(R.id.all_button)
    private Button allButton;

    /**
     * Built over courseGroups, so regrouping in place followed by notifyDataSetChanged is enough
     * to refresh the directory.
     */
    private CourseStepAdapter dirAdapter;
    private Context context;

    /**
     * Running totals of the edit-mode selection, changed one item at a time on taps, recomputed on
     * select-all, and reset to zero on entering edit mode and after removal.
     */
    private int selectedCount;
    private long selectedSize;
    private boolean editMode;

    /**
     * The active tab label uses themeColor and the inactive one normalTextColor; showDownloadList
     * and onFilterClick swap them.
     */
    private int normalTextColor;
    private int themeColor;
    private DownloadManagerAdapter downloadAdapter;
    private DownloadManager downloadManager;

    /**
     * Every downloaded course in the order sorted at load time; it stays null when loadDownloads
     * finds no downloads, which the edit button checks for.
     */
    private ArrayList<Course> allCourses;

    @ViewInject(R.id.space_text)
    private TextView spaceText;

    @ViewInject(R.id.space_progressbar)
    private ProgressBar spaceProgressBar;

    @ViewInject(R.id.total_selection_text)
    private TextView selectionText;

    @ViewInject(R.id.download_list)
    private RecyclerView downloadList;

    @ViewInject(R.id.empty_layout)
    private View emptyLayout;

    @ViewInject(R.id.sort_by_time_text)
    private TextView sortByTimeText;

    @ViewInject(R.id.sort_by_time_line)
    private View sortByTimeLine;

    @ViewInject(R.id.filter_text)
    private TextView filterText;

    @ViewInject(R.id.filter_line)
    private View filterLine;

    @ViewInject(R.id.actionbar_second_title)
    private TextView titleText;

    @ViewInject(R.id.actionbar_second_right)
    private TextView rightText;

    @ViewInject(R.id.space_layout)
    private View spaceLayout;

    /**
     * Read by CourseTimeComparator at sort time and used to pick the up or down arrow drawable.
     */
    private boolean sortDescending = true;

    /**
     * Snapshot of visibleCourses taken when edit mode starts.
     */
    private ArrayList<Course> courseBackup = new ArrayList<>();
    /**
     * Passed to the DownloadManagerAdapter constructor and never reassigned; every change clears
     * and refills it in place, then notifies the adapter.
     */
    private ArrayList<Course> visibleCourses = new ArrayList<>();
    /**
     * Passed to CourseStepAdapter and never reassigned; groupCoursesByClass clears and refills it.
     */
    private HashMap<String, ArrayList<Course>> courseGroups = new HashMap<>();
    /**
     * True while the directory list is shown; set only by showCourseDirectory and cleared only by
     * showDownloadList.
     */
    private boolean inFilterMode = false;

    /**
     * Deletes a single course: the download record first, then the video file, then its entry in
     * every list, and finally the directory grouping is rebuilt.
     */
    DownloadManagerAdapter.OnDeleteListener deleteListener = new DownloadManagerAdapter.OnDeleteListener() {

        @Override
        public void onDelete(Course course) {
            try {
                // If this throws DbException, the remaining steps are skipped, so the file and the
                // lists are left as they were.
                downloadManager.deleteByCourseId(course.getId());
                MyPath.deleteFile(course.getVideoPath());
                allCourses.remove(course);
                visibleCourses.remove(course);
                // Also from courseBackup, which refills the list when edit mode ends.
                courseBackup.remove(course);
                downloadAdapter.notifyDataSetChanged();
                groupCoursesByClass();
                dirAdapter.notifyDataSetChanged();
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    };

    // Shows the empty view whenever the download list has no items
    private RecyclerView.AdapterDataObserver adapterObserver = new RecyclerView.AdapterDataObserver() {

        @Override
        public void onChanged() {
            super.onChanged();

            // Tests visibleCourses directly rather than the adapter's item count, so it assumes
            // the adapter shows exactly that list.
            if (visibleCourses.size() == 0) {
                emptyLayout.setVisibility(View.VISIBLE);
            } else {
                emptyLayout.setVisibility(View.INVISIBLE);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views injected through @ViewInject are used only after super.onCreate.
        downloadManager = DownloadManager.getInstance();
        context = this;

        dirAdapter = new CourseStepAdapter(context, courseGroups);
        dirList.setLayoutManager(new LinearLayoutManager(context));
        dirList.setAdapter(dirAdapter);

        titleText.setText("下载管理");
        rightText.setText("编辑");
        rightText.setVisibility(View.VISIBLE);

        normalTextColor = getResources().getColor(R.color.personer_fragment_text);
        themeColor = getResources().getColor(R.color.theme1);

        // The adapter shares visibleCourses, which loadDownloads fills further down.
        downloadAdapter = new DownloadManagerAdapter(context, visibleCourses);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        downloadList.setLayoutManager(layoutManager);
        downloadList.setAdapter(downloadAdapter);
        downloadAdapter.setItemClickListener(new DownloadManagerAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                // In edit mode a tap toggles the course's selection and updates the totals. For
                // example, with two visible courses of sizes 10 and 30, tapping both gives count 2
                // and size 40 and changes the label to deselect-all; tapping the first again gives
                // count 1 and size 30 and changes it back to select-all.
                if (editMode) {
                    Course course = visibleCourses.get(position);
                    if (course.isSelected()) {
                        course.setSelected(false);
                        // Any deselection means not everything is selected, so the label goes back
                        // to select-all.
                        rightText.setText("全选");
                        selectedSize -= course.getSize();
                        selectedCount--;
                    } else {
                        course.setSelected(true);
                        selectedSize += course.getSize();
                        selectedCount++;
                        if (selectedCount == visibleCourses.size()) {
                            rightText.setText("取消全选");
                        }
                    }
                    downloadAdapter.notifyDataSetChanged();
                    updateSelectedInfo();
                } else {
                    // Outside edit mode the whole visible list is sent as a Serializable extra
                    // together with the tapped index, so every Course in it must serialize.
                    Intent intent = new Intent(context, VideoActivity.class);
                    intent.putExtra("video_list", visibleCourses);
                    intent.putExtra("video_index", position);

                    startActivity(intent);
                    MyTransition.ComeIn(DownloadManagerActivity.this);
                }
            }
        });

        downloadAdapter.setItemLongClickListener(new CourseDownloadAdapter.OnItemLongClickListener() {

            @Override
            public void onItemLongClick(View view, int position) {
                downloadAdapter.showDeleteDialog(position);
            }
        });

        // A maximum of 100 matches the percentage that updateSpaceInfo computes.
        spaceProgressBar.setMax(100);

        loadDownloads();

        downloadAdapter.setDeleteListener(deleteListener);
        // The observer is attached only after the first load. An empty first load is therefore
        // shown by the else branch of loadDownloads, not by the observer.
        downloadAdapter.registerAdapterDataObserver(adapterObserver);
        // A step tap narrows the list to courses with that step id from allCourses, sorts them in
        // the current order, and switches back to the list view.
        dirAdapter.setOnStepClickListener(new CourseStepAdapter.StepClickListener() {

            @Override
            public void OnStepClick(int stepId) {
                visibleCourses.clear();
                for (Course course : allCourses) {
                    if (course.getStepId() == stepId) {
                        visibleCourses.add(course);
                    }
                }
                Collections.sort(visibleCourses, new CourseTimeComparator());
                downloadAdapter.notifyDataSetChanged();

                showDownloadList();
            }
        });
    }

    @Override
    public void onDestroy() {
        // Detaches the observer this activity registered in onCreate.
        downloadAdapter.unregisterAdapterDataObserver(adapterObserver);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only back is handled here; other keys and the non-edit, non-filter back go to super.
        boolean handled = false;
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            handled = super.onKeyDown(keyCode, event);
        } else if (!editMode) {
            // While the directory is shown, back returns to the list and consumes the key instead
            // of closing the screen.
            if (inFilterMode) {
                showDownloadList();
                handled = true;
            } else {
                finishWithAnimation();
                handled = super.onKeyDown(keyCode, event);
            }
        } else {
            // Leaving edit mode restores courseBackup, which is the list from before editing minus
            // any courses deleted in the meantime. The left action-bar button runs the same steps,
            // so change both together.
            editMode = false;
            titleText.setText("下载管理");
            rightText.setText("编辑");
            spaceLayout.setVisibility(View.VISIBLE);
            menuLayout.setVisibility(View.VISIBLE);
            cleanLayout.setVisibility(View.GONE);
            downloadAdapter.setSelectMode(false);
            visibleCourses.clear();
            visibleCourses.addAll(courseBackup);
            downloadAdapter.notifyDataSetChanged();
        }
        return handled;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Returning to the list view on pause means the screen never comes back in filter mode.
        showDownloadList();
    }

    private void loadDownloads() {
        ArrayList<Download> downloads = downloadManager.getAllDownloads();
        // With no downloads, allCourses stays null and only the empty view is shown.
        if (downloads != null && !downloads.isEmpty()) {
            CourseDao courseDao = new CourseDao();
            visibleCourses.addAll(courseDao.findCourses(downloads));
            Collections.sort(visibleCourses, new CourseTimeComparator());
            // ArrayList.clone is shallow, so allCourses and visibleCourses share the same Course
            // objects and selection flags are visible through both.
            allCourses = (ArrayList<Course>) visibleCourses.clone();
            downloadAdapter.notifyDataSetChanged();
            groupCoursesByClass();
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
        }
        // The storage figures are refreshed whether or not any downloads were found.
        updateSpaceInfo();
    }

    /**
     * Rebuilds courseGroups from allCourses, keyed by class name, each list in allCourses' order.
     * For class ids A, A, B, A all three A courses go into A's list and B gets its own.
     */
    private void groupCoursesByClass() {
        courseGroups.clear();
        String classId = "";
        if (allCourses != null && allCourses.size() > 0) {
            ArrayList<Course> courses = null;
            for (Course course : allCourses) {
                // The map lookup runs only when the class id differs from the previous course's. A
                // run of consecutive courses with the same id is appended to the list already
                // fetched, while the map itself is keyed by class name.
                if (!classId.equals(course.getClassId())) {
                    classId = course.getClassId();
                    courses = courseGroups.get(course.getClassName());
                    if (courses == null) {
                        courses = new ArrayList<>();
                        courseGroups.put(course.getClassName(), courses);
                    }
                }
                courses.add(course);
            }
        }
    }

    @Event(R.id.actionbar_second_left_imb)
    private void onActionBarLeftImbClick(View v) {
        // Mirrors the back key, except there is no super call when closing.
        if (!editMode) {
            if (inFilterMode) {
                showDownloadList();
            } else {
                finishWithAnimation();
            }
        } else {
            editMode = false;
            titleText.setText("下载管理");
            rightText.setText("编辑");
            spaceLayout.setVisibility(View.VISIBLE);
            menuLayout.setVisibility(View.VISIBLE);
            cleanLayout.setVisibility(View.GONE);
            downloadAdapter.setSelectMode(false);
            visibleCourses.clear();
            visibleCourses.addAll(courseBackup);
            downloadAdapter.notifyDataSetChanged();
        }
    }

    @Event(R.id.actionbar_second_right)
    private void onActionBarRightTvClick(View v) {
        if (!editMode) {
            // Edit mode is refused when there are no downloads at all.
            if (allCourses == null || allCourses.isEmpty()) {
                Toast.makeText(context, "无下载文件", Toast.LENGTH_SHORT).show();
                return;
            }
            editMode = true;
            titleText.setText("编辑");
            rightText.setText("全选");
            downloadAdapter.setSelectMode(true);
            cleanLayout.setVisibility(View.VISIBLE);
            spaceLayout.setVisibility(View.GONE);
            menuLayout.setVisibility(View.GONE);
            // Clears any earlier selection flags and counters so the totals start from zero.
            downloadAdapter.selectAll(false);
            selectedCount = 0;
            selectedSize = 0;
            // The snapshot may be a step-filtered list, and it is that filtered list that comes
            // back when edit mode ends.
            courseBackup.clear();
            courseBackup.addAll(visibleCourses);
            // Only downloads in state 2 are offered for removal
            ArrayList<Course> completedCourses = new ArrayList<>();
            for (Course course : courseBackup) {
                Download download = downloadManager.getDownload(course.getId());
                if (download != null && download.getState() == 2) {
                    completedCourses.add(course);
                }
            }
            visibleCourses.clear();
            visibleCourses.addAll(completedCourses);
            downloadAdapter.notifyDataSetChanged();
        } else {
            // Select-all toggles. When every visible course is selected, all are cleared;
            // otherwise all are selected and the size is summed again from scratch. For example,
            // three courses of sizes 5, 5 and 10 with one already selected become count 3 and size
            // 20.
            if (selectedCount == visibleCourses.size()) {
                selectedCount = 0;
                selectedSize = 0;
                downloadAdapter.selectAll(false);
                rightText.setText("全选");
            } else {
                selectedSize = 0;
                selectedCount = visibleCourses.size();
                for (Course course : visibleCourses) {
                    selectedSize += course.getSize();
                }
                downloadAdapter.selectAll(true);
                rightText.setText("取消全选");
            }
        }
        updateSelectedInfo();
    }

    @Event(R.id.all_button)
    private void onAllButtonClick(View v) {
        // Shows every course again, sorted by the current order.
        visibleCourses.clear();
        visibleCourses.addAll(allCourses);
        Collections.sort(visibleCourses, new CourseTimeComparator());
        downloadAdapter.notifyDataSetChanged();
        showDownloadList();
    }

    @Event(R.id.filter_button)
    private void onFilterClick(View v) {
        // Leaves edit mode first, which restores the full list, before switching to the directory.
        if (editMode) {
            onActionBarLeftImbClick(null);
        }

        // A second tap while the directory is already shown does nothing.
        if (!inFilterMode) {
            rightText.setVisibility(View.INVISIBLE);
            sortByTimeLine.setVisibility(View.INVISIBLE);
            filterLine.setVisibility(View.VISIBLE);
            sortByTimeText.setTextColor(normalTextColor);
            // On the directory tab the time label uses the drawables without _pre;
            // showDownloadList and toggleSortOrder use the _pre ones. Both follow sortDescending.
            if (sortDescending) {
                sortByTimeText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.time_down_xxh, 0);
            } else {
                sortByTimeText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.time_up_xxh, 0);
            }
            filterText.setTextColor(themeColor);
            showCourseDirectory();
        }
    }

    @Event(R.id.sort_by_time_button)
    private void onSortByTimeClick(View v) {
        // The first tap on the time tab while filtering only switches back to the list; later taps
        // reverse the order.
        if (inFilterMode) {
            showDownloadList();
        } else {
            toggleSortOrder();
        }
    }

    @Event(R.id.remove_button)
    private void onSelectedRemoveClick(View v) {
        if (selectedCount == 0) {
            Toast.makeText(context, "未选择视频文件", Toast.LENGTH_SHORT).show();
        } else {
            MsgDialog msgDialog = new MsgDialog(context);
            msgDialog.setMessage("是否删除所选视频文件?");
            msgDialog.setRightButton("删 除", new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        // Groups are cleared first and rebuilt in finally, so the directory
                        // matches whatever was deleted even if a later deletion throws.
                        courseGroups.clear();

                        // Walks from the end so that removing the course at i leaves the indices
                        // below i unchanged.
                        for (int i = visibleCourses.size() - 1; i >= 0; i--) {
                            Course course = visibleCourses.get(i);
                            if (course.isSelected()) {
                                downloadManager.deleteByCourseId(course.getId());
                                MyPath.deleteFile(course.getVideoPath());
                                allCourses.remove(course);
                                visibleCourses.remove(course);
                                courseBackup.remove(course);
                            }
                        }
                        downloadAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        // On failure, courses deleted before the exception stay removed, and the
                        // rest stay in the lists.
                        Toast.makeText(context, "文件删除失败", Toast.LENGTH_SHORT).show();
                    } finally {
                        groupCoursesByClass();
                        if (visibleCourses == null || visibleCourses.isEmpty()) {
                            emptyLayout.setVisibility(View.VISIBLE);
                        }
                    }

                    // Resets the totals, then reuses the left-button handler to leave edit mode,
                    // which refills the list from the already pruned courseBackup.
                    updateSpaceInfo();
                    selectedCount = 0;
                    selectedSize = 0;
                    updateSelectedInfo();
                    onActionBarLeftImbClick(null);
                }
            });
            msgDialog.setLeftButton("取 消", null);
            msgDialog.show();
        }
    }

    /**
     * Switches to the list view and restyles the tabs without changing what visibleCourses
     * contains.
     */
    private void showDownloadList() {
        rightText.setVisibility(View.VISIBLE);
        sortByTimeLine.setVisibility(View.VISIBLE);
        filterLine.setVisibility(View.INVISIBLE);
        sortByTimeText.setTextColor(themeColor);
        filterText.setTextColor(normalTextColor);
        if (sortDescending) {
            sortByTimeText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.time_down_pre_xxh, 0);
        } else {
            sortByTimeText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.time_up_pre_xxh, 0);
        }
        dirList.setVisibility(View.INVISIBLE);
        allButton.setVisibility(View.INVISIBLE);
        downloadList.setVisibility(View.VISIBLE);
        inFilterMode = false;
    }

    private void showCourseDirectory() {
        // Set before the early return below, so back and touch still leave this mode even when no
        // groups exist.
        inFilterMode = true;
        groupCoursesByClass();
        // With no groups, both lists are hidden and only the empty view remains.
        if (courseGroups.size() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
            dirList.setVisibility(View.INVISIBLE);
            downloadList.setVisibility(View.INVISIBLE);
        } else {
            // With more than one class, an "all courses" button is added as the directory footer;
            // the hasFooter check keeps it from being added again on later visits.
            if (courseGroups.size() > 1) {
                if (!dirAdapter.hasFooter()) {
                    Button button = new Button(context);
                    RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(
                            RecyclerView.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(42));
                    button.setLayoutParams(layoutParams);
                    layoutParams.topMargin = DensityUtil.dip2px(10);
                    button.setBackgroundColor(Color.WHITE);
                    button.setText("全部课程");
                    button.setTextColor(0xFF333333);
                    button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                    button.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            visibleCourses.clear();
                            visibleCourses.addAll(allCourses);
                            Collections.sort(visibleCourses, new CourseTimeComparator());
                            downloadAdapter.notifyDataSetChanged();

                            showDownloadList();
                        }
                    });
                    dirAdapter.addFooterView(button);
                }
            } else {
                if (dirAdapter.hasFooter()) {
                    dirAdapter.removeFooter();
                }
                allButton.setVisibility(View.VISIBLE);
            }
            dirAdapter.notifyDataSetChanged();
            dirList.setVisibility(View.VISIBLE);
            downloadList.setVisibility(View.INVISIBLE);
        }
    }

    private void updateSpaceInfo() {
        double[] memorySize = MyEnvironment.getMemorySize(new File(MyPath.Root));

        String memoSizeText = "0";
        // Expects exactly two values; any other result leaves the bar unchanged.
        if (memorySize != null && memorySize.length == 2) {
            // Progress is the share not covered by memorySize[0] out of memorySize[1]: 20 of 80
            // gives 100 - 25 = 75. Without a two-element result the bar keeps its value and the
            // text shows "0".
            int progress = (int) (100 - (100 * (memorySize[0] / memorySize[1])));
            spaceProgressBar.setProgress(progress);
            memoSizeText = Tool.twoDotFormat(memorySize[0]);
        }
        // The text shows memorySize[0] formatted by Tool.twoDotFormat.
        spaceText.setText(String.format(getString(R.string.download_manager_menory_count), "" + memoSizeText));
    }

    private void updateSelectedInfo() {
        // Shows the selected count and the byte total as formatted by CheckSD.
        selectionText.setText(String.format(getString(R.string.download_manager_del_size),
                "" + selectedCount, "" + CheckSD.getFilesSizeString(selectedSize)));
    }

    private void toggleSortOrder() {
        // The flag flips before sorting because the comparator reads it during the sort.
        sortDescending = !sortDescending;
        if (sortDescending) {
            sortByTimeText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.time_down_pre_xxh, 0);
        } else {
            sortByTimeText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.time_up_pre_xxh, 0);
        }
        Collections.sort(visibleCourses, new CourseTimeComparator());
        downloadAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Activity.onTouchEvent receives only touches that no view consumed, so in filter mode a
        // tap on empty space returns to the list.
        boolean handled = false;
        if (inFilterMode) {
            showDownloadList();
            handled = true;
        } else {
            handled = super.onTouchEvent(ev);
        }
        return handled;
    }

    // Orders courses by download time, newest first while sortDescending is set
    public class CourseTimeComparator implements Comparator<Course> {

        @Override
        public int compare(Course lhs, Course rhs) {
            return compareByDownloadTime(lhs, rhs);
        }

        /**
         * Returns 0 for equal download times, so such courses keep their order. Because the class
         * is an inner class, every sort follows the flag's current value.
         */
        public int compareByDownloadTime(Course lhs, Course rhs) {
            // For download times 5 and 9 in descending mode, compare(5, 9) gives 1, so 9 sorts
            // first; in ascending mode it gives -1, so 5 sorts first.
            int result = 1;
            if (lhs.getDownloadTime() == rhs.getDownloadTime()) {
                result = 0;
            } else if (sortDescending) {
                if (lhs.getDownloadTime() >= rhs.getDownloadTime()) {
                    result = -1;
                } else {
                    result = 1;
                }
            } else {
                if (lhs.getDownloadTime() >= rhs.getDownloadTime()) {
                    result = 1;
                } else {
                    result = -1;
                }
            }
            return result;
        }
    }
}
