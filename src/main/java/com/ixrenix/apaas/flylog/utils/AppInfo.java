/*
 * Static accessors for app identity: platform and version return values DeviceInfo computed when
 * it loaded, the name is looked up through DeviceInfo on each call, and the id is the package name
 * of ApplicationContext.context.
 */
package com.ixrenix.apaas.flylog.utils;

public class AppInfo {
    /**
     * 获取应用平台
     */
    public static String getClient() {
        return DeviceInfo.getSystem();
    }

    /**
     * 获取版本信息
     */
    public static String getClientVer() {
        return DeviceInfo.getClientVer();
    }

    /**
     * 获取应用名称
     */
    public static String getAppName() {
        return DeviceInfo.getAppName();
    }

    /**
     * 获取应用id
     */
    public static String getAppId() {
        return ApplicationContext.context.getPackageName();
    }
}
