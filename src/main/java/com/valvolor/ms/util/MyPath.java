/*
 * Holds shared storage paths and builds the app's cache folders under external storage.
 * getExternalCacheDir gives the base folder, and the video helpers nest class and lesson files
 * under it, optionally per user. init points M_APK_PATH inside that base folder. CheckSD reads and
 * writes Root and SDMEMORY during storage setup.
 */
package com.valvolor.ms.util;

import android.content.Context;
import android.os.Environment;

import com.valvolor.ms.config.MyDB;

import java.io.File;
import java.io.IOException;

import org.xutils.common.util.LogUtil;

public class MyPath {

	/**
	 * Preference key whose stored value is the index of the chosen mount in the storage list.
	 */
	public static String SDMEMORY = "SDCard0";// sd卡 ——————0是手机内存，1是外置内存，。。。
	public static String Root = null;
	public static String M_APK_PATH = "/apk";
	public static String NOSDCard = "外部存储空间不可用，请检查您的SD卡";

	public static void deleteFile(String path) {
		if(Tool.isStringEnable(path)) {
			File file = new File(path);
			if(file.exists()) {
				// Empty paths and missing files are ignored, and the result of delete is not
				// checked.
				file.delete();
			}
		}
	}
	
	/**
	 * Get the external app cache directory.
	 * 
	 * @param context The context to use
	 * @return The external cache dir
	 */
	public static String getExternalCacheDir(Context context) {
		File dataDir = new File(new File(Environment.getExternalStorageDirectory(), "Android"), "data");
		final File appCacheDir = new File(new File(dataDir, context.getPackageName()), "files");
		if (!appCacheDir.exists()) {
			if (!appCacheDir.mkdirs()) {
				LogUtil.v("Unable to create external cache directory");
				return null;
			}
			try {
				// The .nomedia marker is made only when the folder is first created, so media
				// scanners skip its contents.
				new File(appCacheDir, ".nomedia").createNewFile();
			} catch (IOException e) {
				LogUtil.v("Can't create \".nomedia\" file in application external cache directory");
			}
		}
		return appCacheDir.getAbsolutePath();
	}
	
	/**
	 * 用来缓存视频的终极目录
	 */
	public static String getPathVideoRootPath(Context context) {
		String videoPath = getExternalCacheDir(context) + "/video";
		File videoDir = new File(videoPath);
		if (!videoDir.exists()) {
			videoDir.mkdirs();
		}
		// 按用户区分目录
		if (MyDB.userId != null && MyDB.userId.trim().length() > 0 && !MyDB.userId.trim().equals("null")) {
			videoPath = videoPath + "/user-" + MyDB.userId;
			File userDir = new File(videoPath);
			if (!userDir.exists()) {
				userDir.mkdirs();
			}
		}

		return videoPath;
	}
	
	public static String getVideoCachePath(Context context,String classId,String lessonId) {
		//下面创建文件以作区分
   	 	File classDir = new File(getPathVideoRootPath(context)+"//"+classId);
   	 	if(!classDir.exists()){
   	 		classDir.mkdirs();
   	 	}
		// Only the folders are created, not the file; classId 12 and lessonId 7 give a path ending
		// in "//12//7.mp4".
		return getPathVideoRootPath(context)+"//"+classId+"//"+lessonId+".mp4";
	}
	
	public static String getVideoCachePathWithoutUser(Context context,String classId,String lessonId) {
		//下面创建文件以作区分
		String videoPath = getExternalCacheDir(context) + "/video";
		File videoDir = new File(videoPath);
		if (!videoDir.exists()) {
			videoDir.mkdirs();
		}
	 	File classDir = new File(videoPath+"//"+classId);
	 	if(!classDir.exists()){
	 		classDir.mkdirs();
	 	}
		return videoPath+"//"+classId+"//"+lessonId+".mp4";
	}

	public static void init(Context context) {

		// Replaces the default relative "/apk" with a path inside the external cache folder.
		M_APK_PATH = getExternalCacheDir(context) + "/apk";

	}
}
