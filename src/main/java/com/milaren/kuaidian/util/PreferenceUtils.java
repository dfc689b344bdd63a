/*
 * Reads and writes single string and boolean values in a private SharedPreferences file chosen by
 * prefName. Each call reopens the file by that name, so a reader sees a writer's value only when
 * both pass the same prefName.
 */
package com.milaren.kuaidian.util;

import android.content.Context;

/**
 * SharedPreferences 读写
 */
public class PreferenceUtils {

    public static String getString(Context context, String key, String defValue, String prefName) {
        return context.getSharedPreferences(prefName, Context.MODE_PRIVATE).getString(key, defValue);
    }

    public static void setString(Context context, String key, String value, String prefName) {
        // commit() saves synchronously before returning and so blocks the calling thread; its
        // success result is dropped, and the same holds for setBoolean.
        context.getSharedPreferences(prefName, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue, String prefName) {
        return context.getSharedPreferences(prefName, Context.MODE_PRIVATE).getBoolean(key, defValue);
    }

    public static void setBoolean(Context context, String key, boolean value, String prefName) {
        context.getSharedPreferences(prefName, Context.MODE_PRIVATE).edit().putBoolean(key, value).commit();
    }
}
