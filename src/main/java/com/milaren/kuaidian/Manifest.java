/*
 * Exposes one custom permission name as a nested static string constant.
 */
package com.milaren.kuaidian;

//AndroidManifest类
//主要是应用级别的权限
public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.milaren.kuaidian.permission.JPUSH_MESSAGE";
    }
}
