/*
 * A `RecyclerView` holder carrying the `Download` it shows, with empty hooks for waiting, start,
 * progress, success, error, cancel and finish that subclasses override as needed. `setDownload`
 * lets a holder be rebound to another row.
 */
package com.valvolor.ms.download;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.valvolor.ms.value.Download;

import java.io.File;

import org.xutils.common.Callback;
import org.xutils.x;

public class DownloadViewHolder extends RecyclerView.ViewHolder {

    protected Download download;

    public DownloadViewHolder(View view, Download download) {
        super(view);
        this.download = download;
        // The view's tag must be an Integer; xUtils view injection runs only when it is positive.
        if((int) view.getTag() > 0){
            x.view().inject(this, view);
        }

    }

    public void onWaiting() {
    }

    public void onStarted() {
    }

    public final Download getDownload() {
        return download;
    }

    public void onLoading(long total, long current) {
    }

    public void setDownload(Download download) {
        this.download = download;
    }

    public void onSuccess(File result) {
    }

    public void onError(Throwable ex, boolean isOnCallback) {
    }

    public void onCancelled(Callback.CancelledException cex) {
    }

    public void onFinished() {
    }
}
