/*
 * Tracks course downloads for the current user in two maps keyed by course id: `downloads` caches
 * rows from a local xUtils database, and `tasks` holds the running `DownloadTask` objects. `start`
 * finds or creates the row, picks its state and launches an xUtils HTTP GET that saves to a file.
 * Pause, cancel and delete operations then look up rows and tasks by course id. The code only
 * reads and writes state codes 0, 1 and 5, and state 1 is what `hasDownloading` and
 * `pauseDownloading` look for.
 */
package com.valvolor.ms.download;

import android.view.View;

import com.valvolor.ms.config.MyDB;
import com.valvolor.ms.value.Download;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.common.task.PriorityExecutor;
import org.xutils.common.util.LogUtil;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.x;

public final class DownloadManager {

    /**
     * Created on the first `getInstance` call.
     */
    private static DownloadManager instance;

    /**
     * One worker thread, so downloads sharing this executor take turns on it.
     */
    private final PriorityExecutor executor = new PriorityExecutor(1, true);
    /**
     * Holds one row per course id; a later put with the same id replaces the earlier one.
     */
    private final HashMap<String, Download> downloads = new HashMap<String, Download>();
    private final HashMap<String, DownloadTask> tasks = new HashMap<String, DownloadTask>();
    /**
     * Database named "download", schema version 1.
     */
    private final DbManager db = x.getDb(new DbManager.DaoConfig().setDbName("download").setDbVersion(1));
    /**
     * Set by each `start` call: true when that call inserted a new row.
     */
    private boolean newTaskAdded;
    /**
     * Holder view for tasks started without a UI holder; its tag of 1 makes `DownloadViewHolder`
     * run view injection.
     */
    private View tagView;

    private DownloadManager() {
        tagView = new View(x.app());
        tagView.setTag(1);
        loadDownloads();
    }

    public static DownloadManager getInstance() {
        if (instance == null) instance = new DownloadManager();
        return instance;
    }

    /**
     * Returns the task of a state 0 download whose id differs from `id`, or null if there is no
     * such download or no task for it. `HashMap` order is unspecified, so with several matches the
     * one returned is not tied to start time.
     */
    public DownloadTask findPendingTaskExcept(long id) {
        Object[] downloadArray = downloads.values().toArray();
        for (int i = downloadArray.length - 1; i >= 0; i--) {
            Download download = (Download) downloadArray[i];
            if(download.getId() != id && download.getState() == 0){
                return tasks.get(download.getCourseId());
            }
        }
        return null;
    }

    /**
     * Unknown course ids get a fresh state 5 `Download` that is neither cached nor saved.
     */
    public Download getDownload(String courseId) {
        Download download = downloads.get(courseId);
        if (download == null) {
            download = new Download();
            download.setCourseId(courseId);
            download.setState(5);
        }
        return download;
    }

    public void save(Download download) throws DbException {
        db.saveOrUpdate(download);
    }

    public synchronized void start(String url, String courseId, String fileName, String saveFilePath,
                                   boolean autoResume, DownloadViewHolder viewHolder) throws DbException {

        File target = new File(saveFilePath);
        saveFilePath = target.getAbsolutePath();

        // Matches rows owned by the current user or with an empty user id, as `loadDownloads`
        // does.
        WhereBuilder whereBuilder = WhereBuilder.b();
        whereBuilder.or("user_id", "=", MyDB.userId);
        whereBuilder.or("user_id", "=", "");

        Download download = db.selector(Download.class)
                .where("course_id", "=", courseId)
                .and(whereBuilder)
                .findFirst();

        if (download == null) {
            download = new Download();
            download.setUrl(url);
            download.setCourseId(courseId);
            download.setFileName(fileName);
            download.setFileSavePath(saveFilePath);
            download.setStartTime(System.currentTimeMillis());
            download.setUserId(MyDB.userId);
            // Inserts the row and writes the generated id back into `download`.
            db.saveBindingId(download);
            newTaskAdded = true;
        } else {
            newTaskAdded = false;
            DownloadTask task = tasks.get(download.getCourseId());
            if (task != null) {
                if (viewHolder == null) viewHolder = new DownloadViewHolder(tagView, download);
                // When the running task accepts the new holder it keeps running and nothing
                // restarts; otherwise it is cancelled so the new task below can replace it.
                if (task.switchViewHolder(viewHolder)) return;
                task.cancel();
            }
        }

        // Only with `autoResume` does the state change. A new row becomes 0 when another download
        // is in state 1; an existing row pauses all state 1 downloads and becomes 1 itself.
        if (autoResume) {
            if(newTaskAdded){
                if(hasDownloading()){
                    download.setState(0);
                }
            }else{
                pauseDownloading();
                download.setState(1);
            }
        }
        if (viewHolder == null) viewHolder = new DownloadViewHolder(tagView, download);
        viewHolder.setDownload(download);

        downloads.put(download.getCourseId(), download);
        DownloadTask task = new DownloadTask(viewHolder);
        task.setDownloadManager(this);

        RequestParams params = new RequestParams(url);
        params.setSaveFilePath(download.getFileSavePath());
        params.setExecutor(executor);
        params.setCancelFast(true);

        // The request starts right away; the returned handle lets the task cancel it.
        task.setCancelable(x.http().get(params, task));


        // Example: B is added while A is in state 1, so B is set to 0. B's task is registered
        // first because `interruptAndCancel` looks it up in `tasks`. It is then flagged and
        // cancelled, and B stays cached in state 0 for the pending-download lookups.
        if(download.getState() != 1){
            if(hasDownloading()) {
                tasks.put(download.getCourseId(), task);
                interruptAndCancel(download);
            }
        }
        tasks.put(download.getCourseId(), task);

    }

    /**
     * Same scan as `findPendingTaskExcept`, but returns the `Download` itself.
     */
    public Download findOtherPendingDownload(long newDownloadId){
        Object[] downloadArray = downloads.values().toArray();
        for (int i = downloadArray.length - 1; i >= 0; i--) {
            Download d = (Download) downloadArray[i];
            if(d.getId() != newDownloadId && d.getState() == 0){
                return d;
            }
        }
        return null;
    }

    /**
     * Clearing `tasks` only drops the references; `cancelAll` is what cancels them. Rows come
     * newest first, so when two share a course id the older one is put last and stays. On a
     * database error the log gets the message and both maps stay empty.
     */
    public void loadDownloads() {
        tasks.clear();
        downloads.clear();
        try {
            List<Download> downloadList = db.selector(Download.class)
                    .where("user_id", "=", MyDB.userId).or("user_id", "=","")
                    .orderBy("start_time", true)
                    .findAll();
            if (downloadList != null) {
                for (Download download : downloadList) {
                    downloads.put(download.getCourseId(), download);
                }
            }
        } catch (DbException e) {
            LogUtil.e(e.getMessage(), e);
        }
    }

    /**
     * Needs a task registered for the course. The interrupt flag goes on the `Download` held by
     * the task's holder before the cancel.
     */
    public void interruptAndCancel(Download download) throws DbException {
        if(tasks.get(download.getCourseId()).getViewHolder() != null && tasks.get(download.getCourseId()).getViewHolder().getDownload() != null){
            tasks.get(download.getCourseId()).getViewHolder().getDownload().setInterrupt(true);
            cancelTask(download);
        }
    }

    public void deleteByCourseId(String courseId) throws DbException{
        Download download = downloads.get(courseId);
        db.delete(download);
        downloads.remove(courseId);

        DownloadTask task = tasks.get(courseId);
        tasks.remove(courseId);

        if(task != null){
            if(task.getViewHolder() != null && task.getViewHolder().getDownload() != null){
                // The delete flag is set before `cancel`, so the task's handlers can see it when
                // cancellation arrives.
                task.getViewHolder().getDownload().setDelete(true);
            }
            task.cancel();
        }
    }

    /**
     * Leaves the task in `tasks`; does nothing when the course has none.
     */
    public void cancelTask(Download download) {
        DownloadTask task = tasks.get(download.getCourseId());
        if(task != null) {
            task.cancel();
        }

    }

    public boolean hasDownloading(){
        for(Download d : downloads.values()){
            if(d.getState() == 1){
                return true;
            }
        }
        return false;
    }

    /**
     * Runs the same query as `loadDownloads` and returns rows newest first. It also adds or
     * replaces cache entries but never removes stale ones. A database error gives an empty list.
     */
    public ArrayList<Download> getAllDownloads() {
        ArrayList<Download> list = new ArrayList<>();
        try {
            List<Download> downloadList = db.selector(Download.class)
                    .where("user_id", "=", MyDB.userId).or("user_id", "=","")
                    .orderBy("start_time", true)
                    .findAll();
            if (downloadList != null) {
                for (Download download : downloadList) {
                    downloads.put(download.getCourseId(), download);
                    list.add(download);
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }

        return list;
    }

    public void delete(Download download) throws DbException {
        db.delete(download);
        cancelTask(download);
        tasks.remove(download.getCourseId());
        downloads.remove(download.getCourseId());
    }

    /**
     * Flags and cancels each state 1 download but leaves its state value as it was.
     */
    public void pauseDownloading() {
        for (Download download : downloads.values()) {
            if(download.getState() == 1){
                download.setInterrupt(true);
                cancelTask(download);
            }
        }
    }

    /**
     * Cached `downloads` entries are kept; only the task map is emptied.
     */
    public void cancelAll(){
        if(tasks != null){
            for(DownloadTask task : tasks.values()){
                if(task != null && !task.isCancelled()){
                    task.cancel();
                }
            }
            tasks.clear();
        }
    }
}
