/*
 * Measures and clears the app's cache, covering the internal cache directory and, when external
 * storage is mounted, the external cache directory. The size is a recursive sum of file lengths,
 * formatted as K, M or G with at most one decimal place. Clearing recursively deletes everything
 * inside each cache directory but keeps the directories themselves.
 */
package com.milaren.kuaidian.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 缓存大小的计算与清除
 */
public class CacheManager {

    /**
     * 获取缓存总大小：内部缓存目录加外部缓存目录
     */
    public static String getTotalCacheSize(Context context) throws Exception {
        long cacheSize = getFolderSize(context.getCacheDir());
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // getExternalCacheDir can still return null here; getFolderSize treats null as size 0.
            cacheSize += getFolderSize(context.getExternalCacheDir());
        }
        return getFormatSize(cacheSize);
    }

    /**
     * 清除内部和外部缓存目录下的全部文件
     */
    public static void clearAllCache(Context context) {
        deleteDir(context.getCacheDir());
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            deleteDir(context.getExternalCacheDir());
        }
    }

    /**
     * 删除指定目录下的文件
     * @param filePath 目录路径
     * @param deleteThisPath 是否同时删除该目录本身
     */
    public static void deleteFolderFile(String filePath, boolean deleteThisPath) {
        // A null or empty path does nothing.
        if (filePath == null || filePath.length() == 0) {
            return;
        }
        File file = new File(filePath);
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File child : files) {
                    // Children are deleted depth first, each with deleteThisPath true, so
                    // subdirectories are already empty when their own delete runs.
                    deleteFolderFile(child.getAbsolutePath(), true);
                }
            }
        }
        if (deleteThisPath) {
            // The result of delete is ignored, so a file that cannot be deleted is skipped
            // silently.
            file.delete();
        }
    }

    private static void deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            deleteFolderFile(dir.getAbsolutePath(), false);
        }
    }

    private static long getFolderSize(File file) {
        long size = 0;
        if (file == null || !file.exists()) {
            return 0;
        }
        File[] files = file.listFiles();
        if (files == null) {
            // listFiles returns null for a plain file or an unreadable directory; its own length
            // is used instead.
            return file.length();
        }
        for (File child : files) {
            size += child.isDirectory() ? getFolderSize(child) : child.length();
        }
        return size;
    }

    /**
     * 格式化大小，如 0K、12.5K、1.2M
     */
    private static String getFormatSize(double size) {
        double kiloByte = size / 1024;
        // Anything under 1024 bytes, for example 500 bytes, is reported as "0K".
        if (kiloByte < 1) {
            return "0K";
        }
        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {
            return format(kiloByte) + "K";
        }
        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            return format(megaByte) + "M";
        }
        return format(gigaByte) + "G";
    }

    private static String format(double value) {
        // Rounds half up to one decimal place and drops a trailing zero. For example, 12800 bytes
        // gives 12.5 and "12.5K", and 2048 bytes gives 2.0, shown as "2K".
        return new BigDecimal(value).setScale(1, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }
}
