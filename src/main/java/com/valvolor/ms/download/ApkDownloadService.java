/*
 * Downloads an APK in a started service, shows progress in a custom notification and opens the
 * installer when the file arrives. ApkDownloadStarter sends the URL and target path as extras, and
 * startDownload hands them to an xUtils GET whose callbacks build the notification on start,
 * update it while loading and call onDownloadComplete at the end. savePath, downloadSucceeded and
 * downloadTask carry state between those callbacks. Completion resets the shared
 * apkDownloadVersion preference to -1, which lets ApkDownloadStarter begin another download.
 */
package com.valvolor.ms.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.valvolor.ms.R;
import com.valvolor.ms.activity.ValvoLorMainActivity;
import com.valvolor.ms.config.MyDB;

import java.io.File;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class ApkDownloadService extends Service {
    private NotificationManager notificationManager = null;
    private Notification notification;

    public ApkDownloadService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Both extras must be present; a null intent, which the system can pass when it restarts
        // the service, starts nothing.
        if(intent != null && intent.hasExtra("apkUrl") && intent.hasExtra("path")){
            startDownload(intent.getStringExtra("apkUrl"), intent.getStringExtra("path"));
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void startDownload(String url, String path){
        RequestParams params = new RequestParams(url);
        params.setSaveFilePath(path);
        params.setCancelFast(true);
        savePath = path;
        // Reset before each request so a result from an earlier download cannot trigger
        // installation of this one.
        downloadSucceeded = false;
        downloadTask = x.http().get(params, new Callback.ProgressCallback<File>(){
            @Override
            public void onSuccess(File result) {
                // Only records the outcome; installing waits for onFinished, which xUtils calls
                // after success, error or cancellation alike.
                downloadSucceeded = result != null;
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Because onFinished runs for every outcome, the notification is dismissed, the
                // preference reset and the service stopped each time, with installation attempted
                // only on success.
                onDownloadComplete();
            }

            @Override
            public void onWaiting() {

            }

            @Override
            public void onStarted() {
                showProgressNotification();
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // Percent of bytes received: current 512 of total 2048 gives 0.25 × 100 = 25,
                // shown both as text and as the bar position out of 100.
                int downloadProgress = (int) (((float)current / (float)total) * 100);
                // Progress that arrives before onStarted has built the notification is skipped.
                if(notification != null && notificationManager != null) {
                    notification.contentView.setTextViewText(R.id.content_view_text1, "apk 已下载：" + downloadProgress + "%");
                    notification.contentView.setProgressBar(R.id.content_view_progress, 100, downloadProgress, false);
                    notificationManager.notify(1001,notification);
                }
            }
        });
    }

    private void showProgressNotification(){
        notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(this, ValvoLorMainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setContentTitle("apk").setSmallIcon(R.drawable.ic_launcher).setContentIntent(contentIntent);
        RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.notification_view);
        builder.setContent(contentView); // 设定通知的显示内容
        notification = builder.build();
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        // Id 1001 is shared by creation, progress updates and the final cancel, so each call
        // replaces the same notification entry.
        notificationManager.notify(1001,notification);
    }

    private void installApk(Uri uri)
    {
        Intent intent=new Intent();
        // 执行动作 String ACTION_VIEW Displays an activity
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setType("application/vnd.android.package-archive");
        intent.setData(uri);
        // setData and setType each clear the other field, so only this combined call leaves both
        // the URI and the package MIME type set.
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // 新建一个task
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private String savePath;
    private boolean downloadSucceeded;
    public void onDownloadComplete() {
        // 下载完成取消通知
        if(downloadSucceeded && savePath != null) {
            File apk = new File(savePath);
            // Installation needs both a successful result and the file present at savePath.
            if(apk.exists()) {
                installApk(Uri.fromFile(apk));
            }
        }
        if(notificationManager != null) {
            notificationManager.cancel(1001);
        }
        SharedPreferences.Editor editor = MyDB.getUserPrefs(this).edit();
        editor.putInt("apkDownloadVersion", -1);
        editor.apply();
        stopSelf();
    }

    @Override
    public void onDestroy() {
        // Cancels a request still in flight when the service is destroyed.
        if(downloadTask != null && !downloadTask.isCancelled()){
            downloadTask.cancel();
        }
        super.onDestroy();
    }

    private Callback.Cancelable downloadTask;
}
