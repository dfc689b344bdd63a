/*
 * Version helpers. The first returns the installed app's version name, or a resource string when
 * the package lookup fails or the name is null. The second compares two version names number by
 * number.
 */
package com.milaren.kuaidian.util;

import android.content.Context;
import android.content.pm.PackageManager;

import com.milaren.kuaidian.R;

/**
 * 版本信息
 */
public class UpdateUtils {

    /**
     * 获取当前应用的版本名，获取不到时返回提示文字
     */
    public static String getAppVersionName(Context context) {
        String versionName = null;
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (versionName == null) {
            versionName = context.getString(R.string.can_not_find_version_name);
        }
        return versionName;
    }

    /**
     * 按数字逐段比较 "v1.10"、"v1.9" 这样的版本名（缺的段当作 0），前者较新时返回正数
     */
    public static int compareVersion(String lhs, String rhs) {
        // Every character other than digits and dots is dropped, so "v1.10" becomes "1.10"; split
        // also drops trailing empty segments.
        String[] left = lhs.replaceAll("[^0-9.]", "").split("\\.");
        String[] right = rhs.replaceAll("[^0-9.]", "").split("\\.");
        for (int i = 0; i < Math.max(left.length, right.length); i++) {
            // Missing or empty segments count as 0. Example: "v1.10" against "v1.9" compares 1
            // with 1, then returns 10 − 9 = 1; "1.0" against "1" returns 0.
            int l = i < left.length && left[i].length() > 0 ? Integer.parseInt(left[i]) : 0;
            int r = i < right.length && right[i].length() > 0 ? Integer.parseInt(right[i]) : 0;
            if (l != r) {
                return l - r;
            }
        }
        return 0;
    }
}
