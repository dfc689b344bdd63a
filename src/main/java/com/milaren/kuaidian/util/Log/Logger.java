/*
 * Logs JSON strings to logcat at debug level under a fixed tag, pretty-printed with a four-space
 * indent; text that does not start with "{" or "[", or that fails to parse, is logged as given.
 */
package com.milaren.kuaidian.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 日志工具：把接口返回的 json 格式化后输出到 logcat
 */
public class Logger {

    private static final String TAG = "KuaiDian";

    private static final int JSON_INDENT = 4;

    /**
     * 格式化输出 json，不是合法 json 时原样输出；任何异常都不向外抛出
     */
    public static void json(String json) {
        try {
            String message = json;
            try {
                // A null input makes trim throw; the inner catch keeps message null, and
                // String.valueOf then logs the text "null".
                String trimmed = json.trim();
                if (trimmed.startsWith("{")) {
                    message = new JSONObject(trimmed).toString(JSON_INDENT);
                } else if (trimmed.startsWith("[")) {
                    message = new JSONArray(trimmed).toString(JSON_INDENT);
                }
            } catch (Exception e) {
                // 解析失败，原样输出
            }
            android.util.Log.d(TAG, String.valueOf(message));
        } catch (Throwable e) {
            // 日志输出失败时忽略
        }
    }
}
