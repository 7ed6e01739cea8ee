/*
 * Holds the SDK version string and its release notes as static fields, which the two getters
 * return.
 */
package com.drabera.mobile.android.frameworks.service.util;

public class VersionServiceUtil {

    /** 当前SDK版本号 **/
    public static String SDK_VERSION = "1.1.0";

    /**
     * 当前版本更新内容
     * */
    public static String VERSION_CONTENT = "1、增加应用访问记录方法。\n2、增修改访问时间（用户统计在线时长）方法。";

    public static String getSDKVersion() {
        return SDK_VERSION;
    }

    public static String getSDKVersionContent() {
        return VERSION_CONTENT;
    }
}
