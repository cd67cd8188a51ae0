/*
 * Lets one button either launch another app or fetch it. openSoft asks the package manager whether
 * packageName is installed. If it is, openSoft starts activityName in that package as a launcher
 * start in a new task. Otherwise it shows a dialog with prompt whose download button hands
 * downloadUrl and a path under MyPath.M_APK_PATH to ApkDownloadStarter.
 */
package com.valvolor.ms.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import com.valvolor.ms.dialog.MsgDialog;
import com.valvolor.ms.download.ApkDownloadStarter;

/**
 * Opens a companion app when it is installed; otherwise offers to download its apk, which the
 * download service installs when done.
 */
public class OpenAPK {

    public static void openSoft(String packageName, String activityName, final String downloadUrl,
                                final Activity activity, final String fileName, String prompt) {
        if (isInstalled(activity, packageName)) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            // An explicit component, so activityName must be the full class name of an activity
            // that package lets others start.
            intent.setComponent(new ComponentName(packageName, activityName));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } else {
            new MsgDialog(activity).setMessage(prompt)
                    .setLeftButton("下载", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            boolean started = new ApkDownloadStarter().startApkDownload(activity,
                                    downloadUrl, MyPath.M_APK_PATH + "/" + fileName);
                            // True tells the user the task runs in the background; false tells
                            // them another download is in progress.
                            if (started) {
                                ILog.makeTextShort("任务正在后台下载，请稍等");
                            } else {
                                ILog.makeTextShort("正在有任务下载，请等待");
                            }
                        }
                    }).setRightButton("取消", null).show();
        }
    }

    private static boolean isInstalled(Activity activity, String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed,
            // which becomes the false answer below.
            activity.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
