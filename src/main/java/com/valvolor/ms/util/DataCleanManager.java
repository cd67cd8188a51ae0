/*
 * Reports and frees the space the app's cache folders take. getCacheSize walks each given folder
 * recursively, adding up file lengths, and turns the total into text in K, M or G. The clean
 * methods empty the internal cache folder and, only while external storage is mounted, the
 * external one. The folders themselves stay in place.
 */
package com.valvolor.ms.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.text.DecimalFormat;

/**
 * Measures and clears the app's cache folders (internal, and external when mounted).
 */
public class DataCleanManager {

    public static void cleanInternalCache(Context context) {
        deleteContents(context.getCacheDir());
    }

    public static void cleanExternalCache(Context context) {
        // Without mounted external storage the folder cannot be reached, so nothing is deleted.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            deleteContents(context.getExternalCacheDir());
        }
    }

    /**
     * Total size of the folders as text, e.g. "0M", "512.00K", "1.50M" or "1.20G". A null folder
     * counts as empty.
     */
    public static String getCacheSize(File... dirs) {
        long size = 0;
        for (File dir : dirs) {
            size += getFolderSize(dir);
        }
        return getFormatSize(size);
    }

    private static long getFolderSize(File file) {
        // A missing path counts as zero, so a folder removed meanwhile does not break the sum.
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        // listFiles gives null on a read error, and such a folder adds nothing.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    private static String getFormatSize(long size) {
        DecimalFormat format = new DecimalFormat("0.00");
        double kb = size / 1024.0;
        // Under 1024 bytes the answer is "0M". E.g. 1536 bytes is 1.5 K and gives "1.50K"; 1572864
        // bytes is 1.5 M and gives "1.50M".
        if (kb < 1) {
            return "0M";
        }
        double mb = kb / 1024;
        if (mb < 1) {
            return format.format(kb) + "K";
        }
        double gb = mb / 1024;
        if (gb < 1) {
            return format.format(mb) + "M";
        }
        return format.format(gb) + "G";
    }

    /**
     * Deletes everything inside the folder, keeping the folder itself.
     */
    private static void deleteContents(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                // Children are emptied first because File.delete fails on a folder that still has
                // contents; a failed delete is ignored.
                deleteContents(child);
                child.delete();
            }
        }
    }
}
