/*
 * Holds static file and version helpers for the update flow: reading an archive's versionName,
 * making sure a directory exists, finding a file by name, comparing dotted version strings and
 * deleting a file.
 */
package com.valvolor.ms.apkupdate;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.io.File;

public class ApkUtils {
	public static String apkPath = null;
	public static int status = 0;

	// 获取APK包版本号
	public static String getApkVersionName(Context context, String filePath) {
		String versionName = null;
		try {
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageArchiveInfo(filePath,
					PackageManager.GET_ACTIVITIES);
			versionName = packageInfo.versionName;
		} catch (Exception e) {
			Log.e("UpdataApk", "checkApkVersion");
		}
		return versionName;
	}

	// 确保文件夹存在
	public static boolean ensureDirectory(String path) {
		File file = new File(path);
		if (!file.isDirectory()) {
			file.mkdir();
		}
		return file.isDirectory();
	}

	// 判断路径下是否有匹配的文件
	public static boolean containsFile(String path, String fileName) {
		boolean result = false;
		File file = new File(path);
		File[] files = file.listFiles();
		for (File f : files) {
			if (fileName.equals(f.getName())) {
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * 比较版本号的大小
	 *
	 * @param oldversion 第一个版本号
	 * @param newversion 第二个版本号
	 * @return 1 表示 oldversion 较大，-1 表示 newversion 较大，0 表示相同
	 */
	public static int compareVersions(String oldversion, String newversion) {
		if (oldversion.trim().equals(newversion.trim())) {
			return 0;
		}
		String[] versionList1 = oldversion.split("\\.");
		String[] versionList2 = newversion.split("\\.");

		int idx = 0;
		int minLength = Math.min(versionList1.length, versionList2.length);
		int diff = 0;
		while (idx < minLength
				&& (diff = Integer.parseInt(versionList1[idx])
						- Integer.parseInt(versionList2[idx])) == 0) {
			++idx;
		}
		// When the shared parts are equal, any extra part above zero makes that version the larger
		// one.
		if (diff == 0) {
			for (int i = idx; i < versionList1.length; i++) {
				if (Integer.parseInt(versionList1[i]) > 0) {
					return 1;
				}
			}

			for (int i = idx; i < versionList2.length; i++) {
				if (Integer.parseInt(versionList2[i]) > 0) {
					return -1;
				}
			}
			return 0;
		} else {
			return diff > 0 ? 1 : -1;
		}
	}

	/**
	 * Does nothing when the path doesn't exist.
	 */
	public static void deleteFile(String path) {
		File file = new File(path);
		if (file.exists()) {
			file.delete();
		}
	}
}
