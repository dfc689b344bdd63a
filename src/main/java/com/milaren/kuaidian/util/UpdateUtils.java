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
}
