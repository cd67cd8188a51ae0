/*
 * Lists courses in a RecyclerView with an optional single header row, and lets each course row
 * drive its video download through the shared DownloadManager. Binding a row attaches the course's
 * Download to a CourseViewHolder, fills in a default file name and save path, and may start or
 * reset the task; the holder then receives the manager's callbacks and repaints from the
 * download's integer state. Tapping a row's state area moves the task along: 1 cancels, 0 and 3
 * resume, 4 deletes the file and restarts, 5 checks network and storage first, and 2 offers
 * deletion. Every start first asks the server for a fresh video URL, and release() cancels the
 * latest such request.
 */
package com.valvolor.ms.adapter;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.valvolor.ms.R;
import com.valvolor.ms.activity.DownloadManagerActivity;
import com.valvolor.ms.config.ApiUrls;
import com.valvolor.ms.config.MyDB;
import com.valvolor.ms.config.PageKeys;
import com.valvolor.ms.course.CourseDao;
import com.valvolor.ms.dialog.LoadingDialog;
import com.valvolor.ms.dialog.MsgDialog;
import com.valvolor.ms.download.DownloadManager;
import com.valvolor.ms.download.DownloadViewHolder;
import com.valvolor.ms.http.HttpHelper;
import com.valvolor.ms.http.ResponseCallback;
import com.valvolor.ms.http.Result;
import com.valvolor.ms.util.CheckSD;
import com.valvolor.ms.util.ILog;
import com.valvolor.ms.util.MyEnvironment;
import com.valvolor.ms.util.MyPath;
import com.valvolor.ms.util.Tool;
import com.valvolor.ms.value.Course;
import com.valvolor.ms.value.Download;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class CourseDownloadAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    private ArrayList<Course> courses = new ArrayList<>();
    private Context context;
    private DownloadManager downloadManager;
    private CourseDao courseRecorder;
    private LoadingDialog loadingDialog;
    private OnItemClickListener itemClickListener;
    private OnItemLongClickListener itemLongClickListener;
    private LayoutInflater inflater;
    private View headView;
    /**
     * Either 0 or 1, set only by addHeadView; it is added to the item count and subtracted from
     * positions when rows are bound.
     */
    private int headCount = 0;
    /**
     * Only the most recent URL request is kept, for release() to cancel.
     */
    private Callback.Cancelable videoUrlRequest;

    public CourseDownloadAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        downloadManager = DownloadManager.getInstance();
        courseRecorder = new CourseDao();
    }

    /**
     * Each start posts the lesson id and waits for the reply instead of trusting a stored URL. The
     * task is handed to the manager only when the reply has ret 1 and a non-empty data.url;
     * isResume and the holder pass straight through to DownloadManager.start. A reply with another
     * ret or an empty url logs a message, and any JSON exception, including a missing field, shows
     * the course-missing toast.
     */
    private void startDownload(final Download download, final boolean isResume, final DownloadViewHolder holder) {
        RequestParams params = new RequestParams(ApiUrls.lessonVideoUrl);
        params.setMultipart(true);
        params.addBodyParameter("lesson_id", download.getCourseId());
        videoUrlRequest = HttpHelper.postForString(context, params, true, new ResponseCallback.StringCallback() {

            @Override
            public void onFinished() {
            }

            @Override
            public void onError(Result<String> ret) {
                showToast("网络请求失败，请检查网络是否开启");
            }

            @Override
            public void onSuccess(String responseBody) {
                try {
                    JSONObject object = new JSONObject(responseBody);
                    if (object.getInt("ret") == 1) {
                        JSONObject jsonObject = object.getJSONObject("data");
                        if (!TextUtils.isEmpty(jsonObject.getString("url"))) {
                            // The fetched URL is written onto the Download before the start, so
                            // later binds pass it to the manager too.
                            download.setUrl(jsonObject.getString("url"));
                            try {
                                downloadManager.start(download.getUrl(),
                                        download.getCourseId(),
                                        download.getFileName(),
                                        download.getFileSavePath(),
                                        isResume,
                                        holder);
                            } catch (DbException e) {
                                showToast("添加下载失败");
                            }
                        } else {
                            ILog.makeTextShort("地址获取失败");
                        }
                    } else {
                        ILog.makeTextShort("地址获取失败");
                    }
                } catch (Exception e) {
                    showToast("课程不存在，请刷新再试！");
                }
            }
        });
    }

    private void showDownloadDoneNotification(String title) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(context, DownloadManagerActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        // Fixed request code 2 with FLAG_UPDATE_CURRENT means every completion notification reuses
        // one pending intent that opens DownloadManagerActivity.
        PendingIntent pIntent = PendingIntent.getActivity(context, 2, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notif = new Notification.Builder(context)
                .setContentTitle(title)
                .setContentText("点击查看")
                .setTicker("下载完成!")
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentIntent(pIntent)
                .build();
        // Assigning rather than OR-ing leaves auto-cancel as the only flag, so a tap dismisses the
        // notification.
        notif.flags = Notification.FLAG_AUTO_CANCEL;
        // Id 99 is fixed, so a new completion replaces the earlier notification instead of
        // stacking.
        manager.notify(99, notif);
    }

    private void showToast(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Checks run in order and stop at the first failure, so only that failure's message appears.
     * type is the value from Tool.getNetworkType. 2 is refused outright. 1 is refused while
     * "wifidownload" is on, which it is by default. Elsewhere in this class, 1 is the non-WiFi
     * case.
     */
    private boolean canDownload(int type) {
        boolean isDownload = false;
        if (type == 2) {
            ILog.showMessageDialog(context, "没有网络，请检查网络后再试");
        } else if (MyDB.getUserPrefs(context).getBoolean("wifidownload", true) && type == 1) {
            ILog.showMessageDialog(context, "你开启了只能在WIFI状态中下载，如还需下载，请更改app设置");
        } else if (!CheckSD.checkSDCardIsAvailable()) {
            showToast("外部存储空间不可用，请检查后再试");
        } else {
            boolean isSDReady = CheckSD.initSDCard(context);
            if (!isSDReady) {
                showToast("外部存储空间初始化失败，请检查后再试");
            } else {
                // A null result and a first value below 0.3 both end in the same no-space toast.
                double[] sdSize = MyEnvironment.getMemorySize(new File(MyPath.Root));
                if (sdSize == null) {
                    showToast("您的存储空间里没有足够的空间啦。");
                } else if (sdSize[0] < 0.3) {
                    showToast("您的存储空间里没有足够的空间啦。");
                } else {
                    isDownload = true;
                }
            }
        }
        return isDownload;
    }

    @Override
    public int getItemCount() {
        // With a header, the course at index i sits at adapter position i + 1.
        return courses.size() + headCount;
    }

    /**
     * Type 2 reuses the one headView given to addHeadView, tagged 0. Course rows are inflated
     * fresh and tagged 1 until bindCourse replaces the tag with the course index, which both the
     * click and long-click handlers read.
     */
    public CourseViewHolder createCourseViewHolder(ViewGroup parent, final int itemType) {
        CourseViewHolder holder;
        if (itemType == 2) {
            headView.setTag(0);
            holder = new CourseViewHolder(headView);
        } else {
            View convertView = inflater.inflate(R.layout.adapter_my_class_review, parent, false);
            convertView.setTag(1);
            convertView.setOnClickListener(this);
            convertView.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    if (itemLongClickListener != null) {
                        itemLongClickListener.onItemLongClick(v, (Integer) v.getTag());
                    }
                    // Returning false leaves the long press unconsumed, so the view's own click
                    // handling can still run on release.
                    return false;
                }
            });
            holder = new CourseViewHolder(convertView);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindCourse((CourseViewHolder) holder, position);
    }

    public void setOnItemClickListener(OnItemClickListener clickListener) {
        this.itemClickListener = clickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener longClickListener) {
        this.itemLongClickListener = longClickListener;
    }

    public void bindCourse(final CourseViewHolder holder, int position) {
        // Header rows have nothing to bind; their content belongs to the caller's view.
        if (holder.getItemViewType() != 2) {
            // the header row shifts course positions by one
            if (headCount != 0) {
                position -= 1;
            }
            holder.itemView.setTag(position);
            Course course = courses.get(position);
            holder.courseNameText.setText(course.getName());
            holder.stateLayout.setTag(position);
            holder.progressBar.setMax(100);
            // Preview courses and courses without a usable video URI get a plain row: no progress,
            // a state area that takes no taps, and a null download so refreshState and the manager
            // callbacks have nothing to show.
            if (course.isPreview() || !Tool.isStringEnable(course.getVideoUri())) {
                holder.stateLayout.setClickable(false);
                holder.progressBackgroundImage.setImageResource(R.drawable.img_my_course_donwload_none);
                holder.progressBar.setVisibility(View.GONE);
                holder.courseSizeText.setText("");
                holder.progressText.setText("");
                holder.setDownload(null);
                return;
            }
            // The holder is bound to the download before anything starts, so callbacks from the
            // manager reach this row; setDownload also paints it once.
            Download download = downloadManager.getDownload(course.getId());
            holder.setDownload(download);
            holder.stateLayout.setClickable(true);
            holder.progressBackgroundImage.setImageResource(R.drawable.img_my_course_donwload_un_load);
            // An empty save path marks a download not yet configured; name and path are derived
            // from the course, the path from its class id and course id.
            if (TextUtils.isEmpty(download.getFileSavePath())) {
                download.setFileName(course.getName());
                download.setFileSavePath(
                        MyPath.getVideoCachePath(context.getApplicationContext(), course.getClassId(), course.getId()));
            }
            try {
                // States below 2 are started again on every bind with the stored URL and isResume
                // false. State 4 is rewritten to 3 and saved, so the row shows the stop icon and a
                // tap resumes instead of deleting and restarting.
                if (download.getState() < 2) {
                    downloadManager.start(download.getUrl(),
                            course.getId(),
                            download.getFileName(),
                            download.getFileSavePath(),
                            false, holder);
                } else if (download.getState() == 4) {
                    download.setState(3);
                    downloadManager.save(download);
                }
            } catch (DbException e) {
                // A database failure is only printed; the row still repaints below.
                e.printStackTrace();
            }
            holder.refreshState();
        }
    }

    public void setCourses(ArrayList<Course> courses) {
        this.courses = courses;
        notifyDataSetChanged();
    }

    /**
     * Null removes the header. Either way every position shifts by one, so the whole list is
     * redrawn.
     */
    public void addHeadView(View headView) {
        this.headView = headView;
        if (headView != null) {
            headCount = 1;
        } else {
            headCount = 0;
        }
        notifyDataSetChanged();
    }

    public int getItemViewType(int position) {
        int vtype;
        // Only position 0 can be the header, and only while headCount is 1.
        if (headCount == 1 && position == 0) {
            vtype = 2;
        } else {
            vtype = 1;
        }
        return vtype;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCourseViewHolder(parent, viewType);
    }

    /**
     * Cancelling keeps a late URL reply from starting a download or showing a toast after the host
     * has gone.
     */
    public void release() {
        if (videoUrlRequest != null && !videoUrlRequest.isCancelled()) {
            videoUrlRequest.cancel();
        }
        if (loadingDialog != null)
            loadingDialog.dismiss();
    }

    /**
     * position is a course index, as the row tags from bindCourse supply, not an adapter position.
     * Nothing happens for a null download or state 5. A finished download (state 2) is flagged
     * deleted before removal; any other state is first saved as 5 and then deleted. In both
     * branches the file at the save path is removed and the finally block redraws the list even
     * after a failure.
     */
    public void showDeleteDialog(int position) {
        Course course = courses.get(position);
        final Download download = downloadManager.getDownload(course.getId());
        if (download == null || download.getState() == 5)
            return;
        MsgDialog deleteDialog = new MsgDialog(context);
        if (download.getState() == 2) {
            deleteDialog.setMessage("是否删除该视频?");
            deleteDialog.setRightButton("删 除", new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        download.setState(5);
                        download.setProgress(0);
                        download.setDelete(true);
                        downloadManager.delete(download);
                        MyPath.deleteFile(download.getFileSavePath());
                    } catch (DbException e) {
                        e.printStackTrace();
                        showToast("删除视频失败");
                    } finally {
                        notifyDataSetChanged();
                    }
                }
            });
            deleteDialog.setLeftButton("取 消", null);
            deleteDialog.show();
        } else {
            deleteDialog.setMessage("是否删除该任务?");
            deleteDialog.setRightButton("删 除", new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        download.setState(5);
                        download.setProgress(0);
                        downloadManager.save(download);
                        downloadManager.delete(download);
                        MyPath.deleteFile(download.getFileSavePath());
                    } catch (DbException e) {
                        e.printStackTrace();
                        showToast("删除任务失败");
                    } finally {
                        notifyDataSetChanged();
                    }
                }
            });
            deleteDialog.setLeftButton("取 消", null);
            deleteDialog.show();
        }
    }

    @Override
    public void onClick(View v) {
        // The tag is the course index set in bindCourse, not the adapter position.
        if (itemClickListener != null)
            itemClickListener.onItemClick(v, (Integer) v.getTag());
    }

    public interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }

    public interface OnItemLongClickListener {
        public void onItemLongClick(View view, int position);
    }

    /**
     * One row's listener for its Download. It remembers when and how much was last reported so
     * onLoading can compute a rate, and every callback ends in refreshState so the row follows the
     * download's state.
     */
    public class CourseViewHolder extends DownloadViewHolder {

        @ViewInject(R.id.download_state_layout)
        View stateLayout;
        @ViewInject(R.id.bg_progress_image)
        ImageView progressBackgroundImage;
        @ViewInject(R.id.progressbar)
        ProgressBar progressBar;
        @ViewInject(R.id.course_name_text)
        TextView courseNameText;
        @ViewInject(R.id.course_size_tv)
        TextView courseSizeText;
        @ViewInject(R.id.progress_tv)
        TextView progressText;

        /**
         * Starts at construction, so the first rate covers the time since the holder was created.
         */
        long lastTimeMillis = System.currentTimeMillis();
        private long speed;
        private long lastDownloaded;

        public CourseViewHolder(View view) {
            super(view, null);
        }

        /**
         * Progress text is cleared first and only state 1 refills it, so other states never show a
         * stale percentage. State 1 shows the rate from onLoading; 0, 2, 3 and 4 show sizes
         * through formatProgressText; 5 goes back to the icon bindCourse sets before any download.
         * A state outside 0 to 5 changes only the bar's progress.
         */
        private void refreshState() {
            if (download == null)
                return;
            progressText.setText("");
            progressBar.setProgress(download.getProgress());
            switch (download.getState()) {
                case 0:
                    progressBar.setVisibility(View.VISIBLE);
                    progressBackgroundImage.setVisibility(View.VISIBLE);
                    progressBackgroundImage.setImageResource(R.drawable.img_download_wait);
                    courseSizeText.setText(formatProgressText(download.getProgress(), download.getFileLength()));
                    break;
                case 1:
                    progressBar.setVisibility(View.VISIBLE);
                    progressBackgroundImage.setVisibility(View.VISIBLE);
                    progressBackgroundImage.setImageResource(R.drawable.img_download_loading);
                    courseSizeText.setText(CheckSD.getFilesSizeString(speed) + "/s");
                    progressText.setText(download.getProgress() + "%");
                    break;
                case 2:
                    progressBar.setVisibility(View.GONE);
                    progressBackgroundImage.setImageResource(R.drawable.img_old_class_delete);
                    progressBackgroundImage.setVisibility(View.VISIBLE);
                    courseSizeText.setText(formatProgressText(download.getProgress(), download.getFileLength()));
                    break;
                case 3:
                case 4:
                    progressBar.setVisibility(View.VISIBLE);
                    progressBackgroundImage.setVisibility(View.VISIBLE);
                    progressBackgroundImage.setImageResource(R.drawable.img_download_stop);
                    courseSizeText.setText(formatProgressText(download.getProgress(), download.getFileLength()));
                    break;
                case 5:
                    progressBar.setVisibility(View.GONE);
                    progressBackgroundImage.setImageResource(R.drawable.img_my_course_donwload_un_load);
                    progressBackgroundImage.setVisibility(View.VISIBLE);
                    courseSizeText.setText("");
                    break;
            }
        }

        private String formatProgressText(long progress, long fileLength) {
            // Bytes become megabytes, and progress is read as a percent. For example, fileLength
            // 52428800 gives 50, and progress 40 gives 40 * 50 * 0.01 = 20, shown as 20 of 50 MB
            // through oneDotFormat. At 99 or 100 only the total is shown.
            double temLength = (fileLength / 1024f) / 1024f;
            double downloadLength = progress * temLength * 0.01;
            // lastDownloaded is filled here only while it is still 0; onLoading overwrites it on
            // each update.
            if (lastDownloaded == 0) {
                lastDownloaded = (long) downloadLength;
            }
            String result = null;
            if (progress == 99 || progress == 100)
                result = Tool.oneDotFormat(temLength) + "MB";
            else
                result = Tool.oneDotFormat(downloadLength) + "MB/" + Tool.oneDotFormat(temLength) + "MB";
            return result;
        }

        /**
         * The view is disabled while the tap is handled, and every branch for states 0 to 5
         * re-enables it, state 2 before its dialog opens. State 1 clears the interrupt flag before
         * cancelTask. For state 5, canDownload shows its own message when it refuses; on network
         * type 1 the user must confirm before the start, and the course is saved to courseRecorder
         * only once the start is requested. stateView's tag is the course index set in bindCourse.
         */
        @Event(R.id.download_state_layout)
        private void onStateLayoutClick(final View stateView) {
            stateView.setEnabled(false);
            switch (download.getState()) {
                case 1:
                    stateView.setEnabled(true);
                    download.setInterrupt(false);
                    downloadManager.cancelTask(download);
                    break;
                case 5:
                    MobclickAgent.onEvent(context, PageKeys.downloadPage);
                    int netType = Tool.getNetworkType(context);
                    if (canDownload(netType)) {
                        if (netType == 1) {
                            new MsgDialog(context).setMessage("你的网络状态非WIFI，可能会产生移动流量费用")
                                    .setLeftButton("继续", new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            startDownload(download, true, CourseViewHolder.this);
                                            courseRecorder.saveCourse(courses.get((Integer) stateView.getTag()));
                                        }
                                    }).setRightButton("取消", null).show();
                        } else {
                            startDownload(download, true, this);
                            courseRecorder.saveCourse(courses.get((Integer) stateView.getTag()));
                        }
                    }
                    stateView.setEnabled(true);
                    break;
                case 0:
                case 3:
                    startDownload(download, true, this);
                    stateView.setEnabled(true);
                    break;
                case 2:
                    stateView.setEnabled(true);
                    MsgDialog deleteDialog = new MsgDialog(context);
                    deleteDialog.setMessage("是否删除此视频?");
                    // Unlike showDeleteDialog, this removes the download and its file without
                    // changing the state first.
                    deleteDialog.setRightButton("删 除", new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            try {
                                downloadManager.delete(download);
                                MyPath.deleteFile(download.getFileSavePath());
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                            notifyDataSetChanged();
                        }
                    });
                    deleteDialog.setLeftButton("取 消", null);
                    deleteDialog.show();
                    break;
                case 4:
                    // The partial file is removed first, so the restart with isResume false begins
                    // from nothing.
                    MyPath.deleteFile(download.getFileSavePath());
                    startDownload(download, false, this);
                    stateView.setEnabled(true);
                    break;
            }
        }

        @Override
        public void onStarted() {
            refreshState();
        }

        @Override
        public void onLoading(long total, long current) {
            // The rate uses the amount and time from the previous call. Integer division runs
            // before the multiply: 500000 more over 250 ms gives 2000 * 1000 = 2000000 per second.
            // A call in the same millisecond as the previous one keeps the last rate.
            long downlodedTime = System.currentTimeMillis();
            // amount downloaded per second since the previous update
            if (downlodedTime > lastTimeMillis)
                speed = ((current - lastDownloaded) / (downlodedTime - lastTimeMillis)) * 1000;
            lastDownloaded = current;
            lastTimeMillis = downlodedTime;
            refreshState();
        }

        @Override
        public void setDownload(Download download) {
            super.setDownload(download);
            // A null download, as preview rows get, skips refreshState so the row keeps the plain
            // layout bindCourse drew.
            if (download == null)
                return;
            refreshState();
        }

        @Override
        public void onSuccess(File file) {
            // downloadAlarm defaults to true, so a completion notice shows unless that setting has
            // been turned off.
            boolean isNoticeable = MyDB.getUserPrefs(context).getBoolean("downloadAlarm", true);
            if (isNoticeable)
                showDownloadDoneNotification("您有文件下载完成!");
            refreshState();
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            refreshState();
        }

        @Override
        public void onCancelled(Callback.CancelledException cex) {
            refreshState();
        }

        @Override
        public void onFinished() {
            refreshState();
        }
    }
}
