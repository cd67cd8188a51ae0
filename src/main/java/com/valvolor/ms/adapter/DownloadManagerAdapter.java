/*
 * Lists downloadable courses, pairing each row with a Download record that DownloadManager looks
 * up by course id, and lets the user start, pause, retry or delete each video from the row's state
 * area. Binding a row restarts tasks left waiting or downloading and turns failed ones into paused
 * ones, passing the row's ViewHolder as the download callback so progress, speed and state redraw
 * as the transfer runs. Before a start from the state area, startDownload asks the server for the
 * lesson's video address and only then hands the task to DownloadManager. A select mode swaps the
 * state area for a checkbox, and clicks, long clicks and deletions go to listeners the host sets.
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
import com.valvolor.ms.course.CourseDao;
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

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class DownloadManagerAdapter extends RecyclerView.Adapter
        implements View.OnClickListener {

    private Context context;
    /**
     * Each Course carries its own selected flag, which selectAll sets and bindHolder shows; the
     * list is kept by reference, so the host's own changes to it appear on the next notify.
     */
    private ArrayList<Course> courses;
    private OnDeleteListener deleteListener;
    private OnItemClickListener itemClickListener;
    private CourseDownloadAdapter.OnItemLongClickListener longClickListener;
    /**
     * When true, every row shows the checkbox layout in place of the download state layout.
     */
    private boolean selectMode;
    public String tag = "DownloadManagerAdapter";
    private LayoutInflater inflater;
    /**
     * Source of the Download records and of every task start, save and cancel made here.
     */
    private DownloadManager downloadManager;

    public interface OnDeleteListener {

        void onDelete(Course course);
    }

    public interface OnItemClickListener {

        void onItemClick(View view, int position);
    }

    public DownloadManagerAdapter(Context context, ArrayList<Course> courses) {
        this.courses = courses;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.downloadManager = DownloadManager.getInstance();
    }

    private void showToast(String content) {
        Toast.makeText(context, content, Toast.LENGTH_SHORT).show();
    }

    /**
     * The fixed id 99 makes each new completion notice replace the previous one; tapping it opens
     * DownloadManagerActivity with FLAG_ACTIVITY_CLEAR_TOP, and request code 2 with
     * FLAG_UPDATE_CURRENT keeps reusing one PendingIntent.
     */
    private void showNotification(String content) {
        NotificationManager manager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE); // 获取NotificationManager实例
        Intent intent = new Intent(context, DownloadManagerActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 2, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = (new Notification.Builder(context))
                .setContentTitle(content)
                .setContentText("点击查看")
                .setTicker("下载完成!")
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentIntent(pendingIntent)
                .build();
        // Plain assignment leaves auto-cancel as the only flag, so tapping the notice also
        // dismisses it.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        manager.notify(99, notification);
    }

    @Override
    public int getItemCount() {
        return courses.size();
    }

    public ViewHolder createHolder(ViewGroup viewGroup, int viewType) {
        View view = inflater.inflate(R.layout.adapter_download_manager, viewGroup, false);
        // Placeholder only; bindHolder overwrites the tag with the row position before any click
        // can read it.
        view.setTag(1);
        view.setOnClickListener(this);
        // Returning false leaves the long press unconsumed, so a normal click can still follow
        // when the finger lifts.
        view.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                if (longClickListener != null) {
                    longClickListener.onItemLongClick(v, (Integer) v.getTag());
                }
                return false;
            }
        });
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        bindHolder((ViewHolder) holder, position);
    }

    /**
     * Order matters: tag the views with the position, attach the Download record, set text and
     * selection UI, fill in a missing file name and path, then restart or demote the task, and
     * finally redraw.
     */
    public void bindHolder(final ViewHolder holder, final int position) {
        // 设置position
        holder.itemView.setTag(position);
        // 配置数据

        Course course = courses.get(position);
        Download download = downloadManager.getDownload(course.getId());
        holder.setDownload(download);

        course.setVideoUri("0");
        holder.courseNameText.setText(course.getName());
        // 配置选择框
        holder.checkLayout.setTag(position);
        holder.stateLayout.setTag(position);
        // Checkbox and state area are mutually exclusive: select mode shows only the checkbox,
        // otherwise only the state area.
        holder.checkLayout.setVisibility(selectMode ? View.VISIBLE : View.GONE);
        holder.stateLayout.setVisibility(holder.checkLayout.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
        // 处理选择框状态
        if (course.isSelected()) {
            holder.checkImage.setImageResource(R.drawable.selector);
        } else {
            holder.checkImage.setImageResource(R.drawable.unselected);
        }
        // Taps on the checkbox icon reach the same item listener with the bound position, so the
        // host handles selection as it does a row click.
        holder.checkImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(view, position);
                }
            }
        });

        // 设置当前下载属性
        if (TextUtils.isEmpty(download.getFileSavePath())) {
            download.setFileName(course.getName());
            download.setFileSavePath(MyPath.getVideoCachePath(
                    context.getApplicationContext(),
                    course.getClassId(),
                    course.getId()));
        }
        try {
            // This runs on every bind, including after notifyDataSetChanged, so tasks in states 0
            // and 1 are restarted with resume false and this holder as callback; state 4 is saved
            // as 3 so the row offers a retry through the paused state.
            if (download.getState() < 2) { // 等待或下载中，继续下载
                downloadManager.start(download.getUrl(), course.getId(), download.getFileName(), download.getFileSavePath(),
                        false, holder);
            } else if (download.getState() == 4) { // 出错的任务改为暂停
                download.setState(3);
                downloadManager.save(download);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        holder.refreshView();
    }

    public void setDeleteListener(OnDeleteListener listener) {
        deleteListener = listener;
    }

    public void setItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setItemLongClickListener(CourseDownloadAdapter.OnItemLongClickListener listener) {
        longClickListener = listener;
    }

    /**
     * Redraws all rows so each switches between checkbox and state area.
     */
    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createHolder(viewGroup, viewType);
    }

    /**
     * Sets every course's flag to the same value and redraws so all checkbox icons follow.
     */
    public void selectAll(boolean checked) {
        for (Course course : courses) {
            course.setSelected(checked);
        }
        notifyDataSetChanged();
    }

    /**
     * Does nothing when the course has no Download record; confirming calls deleteListener, which
     * must have been set, with the course at that position when the button is pressed.
     */
    public void showDeleteDialog(final int position) {
        Download download = downloadManager.getDownload(courses.get(position).getId());
        if (download != null) {
            MsgDialog dialog = new MsgDialog(context);
            // State 2 is a finished video, so the message asks to delete the video rather than the
            // task.
            if (download.getState() == 2) {
                dialog.setMessage("是否删除该视频?");
            } else {
                dialog.setMessage("是否删除该任务?");
            }
            dialog.setRightButton("删 除", new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    deleteListener.onDelete(courses.get(position));
                }

            }).setLeftButton("取 消", null).show();

        }
    }

    /**
     * One handler serves every row; the position comes from the tag set in bindHolder.
     */
    @Override
    public void onClick(View view) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(view, (Integer) view.getTag());
        }
    }

    /**
     * Posts lesson_id as a multipart form to ApiUrls.lessonVideoUrl; only a response with ret 1
     * and a non-empty data.url stores that url on the record and starts the task with the given
     * resume flag and callback. Other ret values or an empty url show a short message, and a
     * failed request shows a network toast.
     */
    public void startDownload(final Download download, final boolean resume, final DownloadViewHolder callback) {
        RequestParams requestParams = new RequestParams(ApiUrls.lessonVideoUrl);
        requestParams.setMultipart(true);
        requestParams.addBodyParameter("lesson_id", download.getCourseId());
        HttpHelper.postForString(context, requestParams, true, new ResponseCallback.StringCallback() {

            @Override
            public void onError(Result<String> result) {
                showToast("网络请求失败，请检查网络是否开启");
            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    int ret = object.getInt("ret");
                    if (ret == 1) {
                        JSONObject data = object.getJSONObject("data");
                        if (!TextUtils.isEmpty(data.getString("url"))) {
                            download.setUrl(data.getString("url"));
                            try {
                                downloadManager.start(download.getUrl(), download.getCourseId(), download.getFileName(), download.getFileSavePath(),
                                        resume, callback);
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
                    showToast("课程不存在！");
                }
            }
        });
    }

    final class ViewHolder extends DownloadViewHolder {

        /**
         * lastBytes and startTime hold the byte count and clock reading from the previous
         * onLoading call; speed is the resulting rate per second.
         */
        private long lastBytes;
        private long speed;
        @ViewInject(R.id.checkbox_image) ImageView checkImage;
        @ViewInject(R.id.checkbox_layout) View checkLayout;
        @ViewInject(R.id.course_name_text) TextView courseNameText;
        @ViewInject(R.id.course_size_text) TextView courseSizeText;
        @ViewInject(R.id.bg_progress_image) ImageView progressImage;
        @ViewInject(R.id.progressbar) ProgressBar progressBar;
        @ViewInject(R.id.progress_tv) TextView progressText;
        @ViewInject(R.id.download_state_layout) View stateLayout;
        /**
         * Set when the holder is built, so the first onLoading measures from holder creation.
         */
        long startTime = System.currentTimeMillis();

        public ViewHolder(View itemView) {
            // Starts with no Download; bindHolder supplies one through setDownload.
            super(itemView, null);
        }

        /**
         * True only when the SD card is available, CheckSD.initSDCard succeeds and
         * MyEnvironment.getMemorySize returns a first value of at least 0.3; every other outcome
         * shows a toast and returns false.
         */
        private boolean checkStorage() {
            if (!CheckSD.checkSDCardIsAvailable()) {
                showToast("外部存储空间不可用，请检查后再试");
            } else if (CheckSD.initSDCard(context)) {
                double numbers[] = MyEnvironment.getMemorySize(new File(MyPath.Root));
                if (numbers == null) {
                    showToast("您的存储空间里没有足够的空间啦。");
                } else if (numbers[0] < 0.3) {
                    showToast("您的存储空间里没有足够的空间啦。");
                } else {
                    return true;
                }
            } else {
                showToast("外部存储空间不可用，请检查后再试");
            }
            return false;
        }

        /**
         * Type 2 means no connection. The second test reduces to wifidownload && network == 1, so
         * with the preference on (its default) type 1, the non-WiFi type, is refused. Both
         * refusals re-enable the view the click handler disabled.
         */
        private boolean checkNetwork(int network, View view) {
            if (network == 2) {
                ILog.showMessageDialog(context, "没有网络，请检查网络后再试");
                view.setEnabled(true);
                return false;
            }
            if (!(!MyDB.getUserPrefs(context).getBoolean("wifidownload", true) || network != 1)) { // 有网络，检查是否允许下载
                ILog.showMessageDialog(context, "你开启了只能在WIFI状态中下载，如还需下载，请更改app设置");
                view.setEnabled(true);
                return false;
            }
            return true;
        }

        /**
         * total is in megabytes: max 52428800 and progress 40 give total 50 and now 20, so the
         * text is oneDotFormat(20) + "M/" + oneDotFormat(50) + "M"; at 99 or 100 only the total is
         * shown. As a side effect, a zero lastBytes is set to the whole-number part of now.
         */
        private String formatProgress(long progress, long max) {
            double total = ((float) max) / 1024f / 1024f;
            double now = total * progress * 0.01;
            if (lastBytes == 0) {
                lastBytes = (long) now;
            }
            // 如果当前比例为99或者100，则只显示文件大小
            String text;
            if (progress == 99 || progress == 100) {
                text = Tool.oneDotFormat(total) + "M";
            } else {
                text = Tool.oneDotFormat(now) + "M/" + Tool.oneDotFormat(total) + "M";
            }
            return text;
        }

        /**
         * The view is disabled first to block repeated taps, and branches 0 to 5 enable it again
         * before leaving.
         */
        @Event(R.id.download_state_layout)
        private void onStateLayoutClick(View view) {
            // Read now and captured by the dialog callbacks, which may run later.
            final int position = (Integer) view.getTag();
            view.setEnabled(false);
            // 状态：0等待 1下载中 2已完成 3暂停 4错误 5未下载
            switch (download.getState()) {
                case 0:
                case 3:
                    // Waiting or paused tasks go through startDownload, which fetches a fresh
                    // address before resuming.
                    startDownload(download, true, this);
                    view.setEnabled(true);
                    break;
                case 1:
                    view.setEnabled(true);
                    download.setInterrupt(false);
                    downloadManager.cancelTask(download);
                    break;
                case 2:
                    view.setEnabled(true);
                    MsgDialog dialog = new MsgDialog(context);
                    dialog.setMessage("是否删除此视频?");
                    dialog.setRightButton("删 除", new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // State 5 and progress 0 are saved before the delete listener runs, so
                            // the redraw shows the row as not downloaded; a DbException skips the
                            // listener, but the redraw still happens.
                            download.setState(5);
                            download.setProgress(0);
                            try {
                                downloadManager.save(download);
                                deleteListener.onDelete(courses.get(position));
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                            notifyDataSetChanged();
                        }
                    }).setLeftButton("取 消", null).show();
                    break;
                case 4:
                    // The partial file is removed so the retry does not build on the failed data.
                    MyPath.deleteFile(download.getFileSavePath());
                    startDownload(download, true, this);
                    view.setEnabled(true);
                    break;
                case 5:
                    int networkType = Tool.getNetworkType(context);
                    if (checkStorage() && checkNetwork(networkType, view)) {
                        // Only reachable with wifidownload off, since checkNetwork refuses type 1
                        // otherwise; here the start button "继续" is on the left, unlike the delete
                        // dialogs, whose confirm button is on the right.
                        if (networkType == 1) { // 不是wifi，提示网络
                            new MsgDialog(context)
                                    .setMessage("你的网络状态非WIFI，可能会产生移动流量费用")
                                    .setLeftButton("继续", new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            startDownload(download, true, ViewHolder.this);
                                            // The course is saved through CourseDao only after the
                                            // user agrees to download over a non-WiFi network.
                                            new CourseDao().saveCourse(courses.get(position));
                                        }
                                    }).setRightButton("取消", null).show();
                        } else {
                            startDownload(download, true, this);
                            new CourseDao().saveCourse(courses.get(position));
                        }
                    }
                    view.setEnabled(true);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onStarted() {
            refreshView();
        }

        /**
         * Does nothing before a Download is attached; each call resets the percent text and the
         * bar, then the state picks the bar visibility, icon and size text.
         */
        public void refreshView() {
            if (download != null) {
                progressText.setText("");
                progressBar.setProgress(download.getProgress());
                courseSizeText.setText(this.formatProgress(download.getProgress(), download.getFileLength()));
                switch (download.getState()) {
                    case 2: // 已完成
                        progressBar.setVisibility(View.GONE);
                        progressImage.setImageResource(R.drawable.img_old_class_delete);
                        progressImage.setVisibility(View.VISIBLE);
                        courseSizeText.setText(this.formatProgress(download.getProgress(), download.getFileLength()));
                        break;
                    case 1: // 下载中
                        progressBar.setVisibility(View.VISIBLE);
                        progressImage.setVisibility(View.VISIBLE);
                        progressImage.setImageResource(R.drawable.img_download_loading);
                        // speed is the per-second figure last computed in onLoading.
                        courseSizeText.setText(CheckSD.getFilesSizeString(speed) + "/s");
                        progressText.setText(download.getProgress() + "%");
                        break;
                    case 3: // 暂停
                        progressBar.setVisibility(View.VISIBLE);
                        courseSizeText.setText("暂停");
                        progressImage.setVisibility(View.VISIBLE);
                        progressImage.setImageResource(R.drawable.img_download_stop);
                        courseSizeText.setText(this.formatProgress(download.getProgress(), download.getFileLength()));
                        break;
                    case 0: // 等待
                        progressBar.setVisibility(View.VISIBLE);
                        progressImage.setVisibility(View.VISIBLE);
                        progressImage.setImageResource(R.drawable.img_download_wait);
                        courseSizeText.setText(this.formatProgress(download.getProgress(), download.getFileLength()));
                        break;
                    case 5: // 未下载
                        progressBar.setVisibility(View.GONE);
                        progressImage.setImageResource(R.drawable.img_my_course_donwload_un_load);
                        progressImage.setVisibility(View.VISIBLE);
                        courseSizeText.setText("");
                        break;
                    case 4: // 错误
                        courseSizeText.setText("错误");
                        progressImage.setImageResource(R.drawable.img_my_course_donwload_un_load);
                        progressBar.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            refreshView();
        }

        /**
         * Speed is the bytes since the last call divided by elapsed milliseconds, times 1000, in
         * integer math: 50000 bytes over 400 ms gives 125 * 1000 = 125000, while 300 bytes over
         * 400 ms gives 0 because the division truncates first. A zero elapsed time keeps the
         * previous speed.
         */
        @Override
        public void onLoading(long total, long current) {
            long now = System.currentTimeMillis();
            long elapsed = now - startTime;
            if (elapsed > 0) {
                speed = (current - lastBytes) / elapsed * 1000;
            }
            lastBytes = current;
            startTime = now;
            refreshView();
        }

        @Override
        public void onSuccess(File result) {
            // The notice is shown unless the user has turned off downloadAlarm, which defaults to
            // true.
            if (MyDB.getUserPrefs(context).getBoolean("downloadAlarm", true)) {
                showNotification("您有文件下载完成!");
            }
            refreshView();
        }

        @Override
        public void onCancelled(Callback.CancelledException cex) {
            refreshView();
        }

        @Override
        public void onFinished() {
            refreshView();
        }

        /**
         * Redraws right after attaching, so a recycled row drops the previous record's state at
         * once.
         */
        @Override
        public void setDownload(Download download) {
            super.setDownload(download);
            refreshView();
        }
    }
}
