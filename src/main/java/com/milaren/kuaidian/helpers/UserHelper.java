/*
 * Holds a static, process-wide flag that marks whether the user has logged out.
 */
package com.milaren.kuaidian.helpers;

public class UserHelper {
    // 是否退出登录
    private static Boolean isExit = false;

    public static Boolean getIsExit() {
        return isExit;
    }

    public static void setIsExit(Boolean isExit) {
        UserHelper.isExit = isExit;
    }
}
