/*
 * Offers a static showLongToast(String) whose body is empty, so a call returns at once with no
 * effect.
 */
package com.milaren.kuaidian.util;

public class ToastUtils {

    public static void showLongToast(String content) {
    }

}
