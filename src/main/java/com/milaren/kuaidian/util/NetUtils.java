/*
 * Classifies the current connection as WIFI, MOBILE or NONE by asking the ConnectivityManager for
 * the active network.
 */
package com.milaren.kuaidian.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络类型判断
 */
public class NetUtils {

    public enum NetType {
        WIFI, MOBILE, NONE
    }

    /**
     * 获取当前的网络类型
     */
    public static NetType getAPNType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // A missing active network and one that exists but is not connected are both reported as
        // NONE.
        if (info == null || !info.isConnected()) {
            return NetType.NONE;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NetType.WIFI;
        }
        // Any connected type other than Wi-Fi, such as Ethernet, falls through to MOBILE.
        return NetType.MOBILE;
    }
}
