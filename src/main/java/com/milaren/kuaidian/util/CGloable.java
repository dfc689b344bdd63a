/*
 * Holds one app-wide static flag, starting true, for whether new messages exist.
 */
package com.milaren.kuaidian.util;

public class CGloable {
    public static boolean hasNewMessage = true;     /*是否有新消息*/
}
