/*
 * Follows one lesson download through its request callbacks, linking the request, the stored
 * Download record and the list item showing it. Each callback reads the Download from the current
 * view holder, updates it, stores it through the manager and then forwards the event to the
 * holder. setDownloadManager and setCancelable must both be called before the request reports or
 * is cancelled. The holder can be swapped while the request runs.
 */
package com.valvolor.ms.download;

import com.valvolor.ms.value.Download;

import java.io.File;

import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.ex.DbException;

/**
 * Callback of one lesson download request. It keeps the state of its holder's Download in step
 * with the request (1 started, 2 done, 4 error; a cancel gives 0 waiting when the manager
 * interrupted it, else 3 paused), stores it and reports to the holder. When it ends without
 * being interrupted and nothing else is downloading, the next waiting download is started.
 */
public class DownloadTask implements Callback.ProgressCallback<File> {

    /**
     * The list item that receives the events; its getDownload is the record every callback
     * changes.
     */
    private DownloadViewHolder viewHolder;
    private DownloadManager downloadManager;
    private Callback.Cancelable cancelable;
    /**
     * Set in onFinished; from then on switchViewHolder refuses.
     */
    private boolean finished;

    public DownloadTask(DownloadViewHolder viewHolder) {
        this.viewHolder = viewHolder;
    }

    public void setDownloadManager(DownloadManager downloadManager) {
        this.downloadManager = downloadManager;
    }

    public void setCancelable(Callback.Cancelable cancelable) {
        this.cancelable = cancelable;
    }

    public DownloadViewHolder getViewHolder() {
        return viewHolder;
    }

    /**
     * A running request reports to the new holder from now on. An ended or cancelled one refuses,
     * so that the manager starts a new request.
     */
    public boolean switchViewHolder(DownloadViewHolder viewHolder) {
        if (finished || isCancelled()) {
            return false;
        }
        this.viewHolder = viewHolder;
        return true;
    }

    public void cancel() {
        cancelable.cancel();
    }

    public boolean isCancelled() {
        return cancelable.isCancelled();
    }

    private void save(Download download) {
        try {
            // A storage failure is only logged, so the holder still gets the event and the request
            // goes on.
            downloadManager.save(download);
        } catch (DbException e) {
            LogUtil.e(e.getMessage(), e);
        }
    }

    @Override
    public void onWaiting() {
        viewHolder.onWaiting();
    }

    @Override
    public void onStarted() {
        Download download = viewHolder.getDownload();
        download.setState(1);
        save(download);
        viewHolder.onStarted();
    }

    @Override
    public void onLoading(long total, long current, boolean isDownloading) {
        // Only download progress is recorded; calls with isDownloading false change nothing.
        if (isDownloading) {
            Download download = viewHolder.getDownload();
            download.setFileLength(total);
            if (total > 0) {
                // Computed in long before the cast, so large files do not overflow. E.g. 512000 of
                // 2048000 bytes gives 51200000 / 2048000 = 25. A zero or unknown total leaves the
                // old progress.
                download.setProgress((int) (current * 100 / total));
            }
            save(download);
            viewHolder.onLoading(total, current);
        }
    }

    @Override
    public void onSuccess(File result) {
        Download download = viewHolder.getDownload();
        download.setState(2);
        // Set to 100 even if the last onLoading stopped short, so a finished item shows full.
        download.setProgress(100);
        save(download);
        viewHolder.onSuccess(result);
    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
        Download download = viewHolder.getDownload();
        download.setState(4);
        save(download);
        viewHolder.onError(ex, isOnCallback);
    }

    /**
     * A deleted download (delete flag or state 5) is not stored again.
     */
    @Override
    public void onCancelled(Callback.CancelledException cex) {
        Download download = viewHolder.getDownload();
        if (!download.isDelete() && download.getState() != 5) {
            download.setState(download.isInterrupt() ? 0 : 3);
            save(download);
        }
        // The holder is told of the cancel whether or not the record was stored.
        viewHolder.onCancelled(cex);
    }

    @Override
    public void onFinished() {
        // Set before anything else, so a holder switch tried during the callbacks below already
        // sees the request as ended.
        finished = true;
        viewHolder.onFinished();
        Download download = viewHolder.getDownload();
        // An interrupted task never starts the next one, and nothing starts while another download
        // is running, so only one chain continues at a time.
        if (!download.isInterrupt() && !downloadManager.hasDownloading()) {
            Download pending = downloadManager.findOtherPendingDownload(download.getId());
            DownloadTask pendingTask = downloadManager.findPendingTaskExcept(download.getId());
            // Both the waiting record and a task with its holder are needed; with either missing
            // the queue stops here.
            if (pending != null && pendingTask != null) {
                try {
                    // The new request reports to the waiting task's holder, so that list item
                    // shows the progress.
                    downloadManager.start(pending.getUrl(), pending.getCourseId(), pending.getFileName(),
                            pending.getFileSavePath(), true, pendingTask.getViewHolder());
                } catch (DbException e) {
                    LogUtil.e(e.getMessage(), e);
                }
            }
        }
    }
}
