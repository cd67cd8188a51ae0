/*
 * Picks the external storage root at startup, makes the apk folder there, and measures and formats
 * file sizes. initSDCard reads candidate mount points from MyEnvironment and writes the chosen one
 * into the shared MyPath.Root. It then calls MyPath.init before DecideSDCardFile, so the folder is
 * made at the updated M_APK_PATH.
 */
package com.valvolor.ms.util;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.valvolor.ms.config.MyDB;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class CheckSD {

	public static String TAG = "CheckSD";
	public static ArrayList<String> fileList = null;

	public static boolean DecideSDCardFile() {
		if (createFile(MyPath.M_APK_PATH)) {
			return true;
		} else
			return false;
	}

	public static boolean checkSDCardIsAvailable() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return true;
		}
		return false;
	}

	/**
	 * Returns true when the path is null or is already a directory; otherwise mkdir makes only the
	 * last path segment and reports whether that worked.
	 */
	public static boolean createFile(String fileNameMake) {
		if (fileNameMake != null) {
			File dirPath = new File(fileNameMake);

			if (dirPath.isDirectory() == false)
				return dirPath.mkdir();

		}
		return true;
	}

	/***
	 * 获取指定文件的大小
	 */
	public static long getFileSize(File file) {
		long size = 0;
		try {
			FileInputStream fis = new FileInputStream(file);
			try {
				// The size comes from available() on a freshly opened stream; a file that cannot
				// be opened counts as 0.
				size = fis.available();
				fis.close();
			} catch (IOException e) {
				e.printStackTrace();
				Log.e(TAG, "getVideoSize0");
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Log.e(TAG, "getVideoSize1-->" + file);
		}
		return size;
	}

	/***
	 * 递归的方法计算整个文件夹下的内存大小
	 */
	public static long getFilesSize(File file) {
		long canvasAllSize = 0;
		// listFiles gives null for a plain file or an unreadable folder, which then adds 0.
		File[] childFile = file.listFiles();
		if (childFile != null) {
			for (int i = 0; i < childFile.length; i++) {
				if (childFile[i].isDirectory()) {
					canvasAllSize += getFilesSize(childFile[i]);
				} else {
					canvasAllSize += getFileSize(childFile[i]);
				}
			}
		}
		return canvasAllSize;
	}

	/***
	 * 将字节单位转换为B、KB、MB、GB
	 */
	public static String getFilesSizeString(long size) {
		String fileSizeString = "";
		DecimalFormat df = new DecimalFormat("#.0");
		// Examples: 1536 becomes "1.5 KB", and 0 or a negative size becomes "0 MB".
		if (size < 1024) {
			if (size > 0) {
				fileSizeString = df.format((double) size) + " B";
			} else {
				fileSizeString = "0 MB";
			}
		} else if (size < 1048576) {
			fileSizeString = df.format((double) size / 1024) + " KB";
		} else if (size < 1073741824) {
			fileSizeString = df.format((double) size / 1048576) + " MB";
		} else {
			fileSizeString = df.format((double) size / 1073741824) + " GB";
		}
		return fileSizeString;
	}

	public static boolean initSDCard(Context context) {
		fileList = MyEnvironment.getExterPath();
		if (fileList.size() > 1) {
			// The saved preference is an index into fileList and defaults to 0, the primary
			// external storage.
			int index = MyDB.getUserPrefs(context).getInt(MyPath.SDMEMORY, 0);
			if (index >= fileList.size()) {
				return false;
			}
			File file0 = new File(fileList.get(index));
			double[] size0 = MyEnvironment.getMemorySize(file0);

			if (index == 0) {
				MyPath.Root = fileList.get(index);
			}
			for (int i = 0; i < fileList.size(); i++) {
				if (index != i) {
					File file = new File(fileList.get(i));
					double[] sizes = MyEnvironment.getMemorySize(file);
					if (sizes != null) {
						try {
							// In GB, another mount becomes Root when the chosen one has over 0.2
							// more free space, or the other has over 0.2 more free while the
							// chosen one has over 0.2 more total, or the other has over 0.2 more
							// total. The first match wins, and a null size0 throws here, which
							// returns false.
							if ((size0[0] - sizes[0] > 0.2)
									|| ((size0[0] - sizes[0] < -0.2) && (size0[1]
											- sizes[1] > 0.2))
									|| ((size0[1] - sizes[1] < -0.2))) {
								MyPath.Root = fileList.get(i);
								break;
							}
						} catch (Exception e) {
							e.printStackTrace();
							return false;
						}
					}
				}
			}
		} else if (fileList.size() == 1) {
			MyPath.Root = fileList.get(0);
		} else {
			return false;
		}
		// Must run before DecideSDCardFile, which makes the folder at the M_APK_PATH set here.
		MyPath.init(context);
		if (CheckSD.DecideSDCardFile()) {
			return true;
		} else {
			return false;
		}
	}
}
