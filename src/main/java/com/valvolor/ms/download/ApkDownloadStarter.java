/*
 * Starts ApkDownloadService only when the shared apkDownloadVersion preference reads -1, then sets
 * it to 1 so later calls return false until the service resets it to -1 on completion.
 */
package com.valvolor.ms.download;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.valvolor.ms.config.MyDB;

public class ApkDownloadStarter {

    public boolean startApkDownload(Context context, String url, String path){
        int isDownloading = MyDB.getUserPrefs(context).getInt("apkDownloadVersion", -1);
        // A missing preference defaults to -1, so the first call on a fresh install always
        // proceeds.
        if (isDownloading == -1) { // 未在下载，则可下载
            Intent intent = new Intent(context, ApkDownloadService.class);
            intent.putExtra("apkUrl", url); // 下载地址
            intent.putExtra("path", path); // APK路径
            context.startService(intent);

            // 保存正在下载标示
            SharedPreferences.Editor editor = MyDB.getUserPrefs(context).edit();
            editor.putInt("apkDownloadVersion", 1);
            editor.apply();

            return true;
        } else { // 正在下载，不用再下载
            return false;
        }
    }

}
