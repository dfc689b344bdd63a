/*
 * Copies a string to the system clipboard through a static helper.
 */
package com.milaren.kuaidian.service;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;

public class ClipboardService {
    /**
     * Any text the clipboard held before is replaced; the lint NewApi check is silenced for this
     * method.
     */
    @SuppressLint("NewApi")
    public static void copy(Context context, String content) {
        //context:上下文
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        //复制文字
        cmb.setText(content);
    }
}
