/*
 * Lists usable storage mount points and measures them. getExterPath starts with the primary
 * external storage, then adds writable FAT mounts parsed from the output of the mount command,
 * keeping only those that getMemorySize accepts.
 */
package com.valvolor.ms.util;

import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class MyEnvironment {
	public static String TAG = "MyEnvironment";
	public static ArrayList<String> getExterPath() {
		ArrayList<String> list = new ArrayList<String>();
		list.add(Environment.getExternalStorageDirectory().getPath());
		try {
			Runtime runtime = Runtime.getRuntime();
			Process proc = runtime.exec("mount");
			InputStream is = proc.getInputStream();
			InputStreamReader isr = new InputStreamReader(is);
			String line;
			BufferedReader br = new BufferedReader(isr);
			while ((line = br.readLine()) != null) {
				if (line.contains("secure"))
					continue;
				if (line.contains("asec"))
					continue;
				if (line.contains("fat") && line.contains("rw")) {
					// The mount point is the second space-separated column, so "/dev/x /mnt/ext
					// vfat rw" yields "/mnt/ext".
					String columns[] = line.split(" ");
					if (columns != null && columns.length > 1) {
						File file = new File(columns[1]);
						if (MyEnvironment.getMemorySize(file) == null)
							continue;
						list.add(columns[1]);
					}
				}
			}
		} catch (Exception e) {
			// An error ends the scan, but the paths found so far are still returned.
			e.printStackTrace();
		}
		return list;
	}
	public static double[] getMemorySize(File file) {
		double[] data = null;
		if (file.exists()) {

			try {
				data = new double[2];//data[0]可用，data[1]总量
				StatFs stat = new StatFs(file.getPath());
				double blockSize = stat.getBlockSize();
				double totalBlocks = stat.getBlockCount();	
				double availableBlocks = stat.getAvailableBlocks();
				// Block counts become GB: 262144 blocks of 4096 bytes give 1.0.
				data[1] = totalBlocks * blockSize/(1024 * 1024 *1024);
				data[0] = availableBlocks * blockSize/( 1024 * 1024 * 1024 );
				// Returns null for volumes under 0.3 GB total, as it does for a missing path or a
				// StatFs failure.
				if(data[1]<0.3){//总量小于300M不检测这个区域
					data = null;
				}
			} catch (Exception e) {
				Log.e(TAG, "getMemorySize()");
				data = null;
			}
		} else {
			data = null;
		}
		return data;
	}
}
