/*
 * Collects app, OS and device descriptors. Version, manufacturer, system name, system version and
 * model are computed once when the class initializes, so ApplicationContext.context must be set
 * before any member is first used. The anonymous device code is computed lazily, cached in memory
 * and persisted through SPHelper. ROM name and version are resolved on each call from the
 * manufacturer and from system properties read by spawning getprop.
 */
package com.ixrenix.apaas.flylog.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.ixrenix.apaas.flylog.utils.sphelper.SPHelper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.UUID;

public class DeviceInfo {
    // 应用版本号
    private static String _clientVer = _getClientVer();
    // 制造商id
    private static String _manufacturer = Build.MANUFACTURER;
    // 系统名称
    private static String _system = _getSystem();
    // 系统版本号
    private static String _systemVer = _getSystemVer();
    // 设备版本号
    private static String _deviceVer = Build.MODEL;
    // 匿名id
    private static String _deviceCode = "";

    //设备rom类型
    private static final String romType_EMUI = "EMUI";
    /**
     * These constants are both the getRom results and the getRomVer switch labels, so changing a
     * value changes both.
     */
    private static final String romType_MIUI = "MIUI";
    private static final String romType_HarmonyOS = "HarmonyOS";
    private static final String romType_OriginOS = "OriginOS";
    private static final String romType_RealmeUI = "realmeUI";

    /**
     * 获取应用版本号
     */
    static String getClientVer() {
        return _clientVer;
    }

    /**
     * Builds "versionName versionCode": name 1.4.2 with code 42 gives "1.4.2 42". From API 28 the
     * long version code is used; older releases read the int field.
     */
    private static String _getClientVer() {
        String versionName = "unknow version name";
        String versionCode = "unknow version code";
        try {
            Context context = ApplicationContext.context;
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                versionCode = String.valueOf(packageInfo.getLongVersionCode());
            } else {
                versionCode = String.valueOf(packageInfo.versionCode);
            }
        } catch (Exception e) {
            // Any failure keeps the code placeholder unless the version code had already been
            // read.
            versionName = "unknow version name";
        }
        return versionName + ' ' + versionCode;
    }

    /**
     * 获取制造商id
     */
    public static String getManufacturer() {
        return _manufacturer;
    }

    /**
     * 获取系统类名
     */
    public static String getSystem() {
        return _system;
    }

    /**
     * 获取系统名称
     */
    private static String _getSystem() {
        // Reports Harmony only when the BuildEx class exists and its static getOsBrand returns
        // non-empty text; any throwable, such as the class being absent, leaves Android.
        String s = "Android";
        try {
            Class ex = Class.forName("com.huawei.system.BuildEx");
            Method getOsBrand = ex.getMethod("getOsBrand");
            String harmonyOS = (String) getOsBrand.invoke(ex);
            if (!TextUtils.isEmpty(harmonyOS)) {
                s = "Harmony";
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        return s;
    }

    /**
     * 获取系统版本号
     */
    public static String getSystemVer() {
        return _systemVer;
    }

    @SuppressLint("PrivateApi")
    private static String _getSystemVer() {
        // SystemProperties is a hidden class, so it is reached by reflection. The HarmonyOS
        // platform version wins when set; otherwise, and on any failure, the Android release
        // string is used.
        try {
            Class cls = Class.forName("android.os.SystemProperties");
            Method get = cls.getDeclaredMethod("get", String.class);
            String harmonyOSVer = (String) get.invoke(cls, "hw_sc.build.platform.version");
            if (TextUtils.isEmpty(harmonyOSVer)) {
                return Build.VERSION.RELEASE;
            }
            return harmonyOSVer;
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        return Build.VERSION.RELEASE;
    }

    /**
     * 获取设备版本号
     */
    public static String getDeviceVer() {
        return _deviceVer;
    }

    /**
     * 获取设备匿名id
     */
    @SuppressLint("HardwareIds")
    public static String getDeviceCode() {
        // Double-checked: the unlocked test skips locking once a code exists, and the second test
        // inside the lock stops a thread that waited from computing it again.
        if (TextUtils.isEmpty(_deviceCode)) {
            synchronized (DeviceInfo.class) {
                if (!TextUtils.isEmpty(_deviceCode)) {
                    return _deviceCode;
                }

                //1.尝试获取AndroidId
                String anonymousId = SPHelper.getString("flylog", "anonymousId", "");
                // A stored id from an earlier run takes priority; otherwise ANDROID_ID is read and
                // persisted as read, even when empty.
                if (TextUtils.isEmpty(anonymousId)) {
                    anonymousId = Settings.Secure.getString(ApplicationContext.context.getContentResolver(), Settings.Secure.ANDROID_ID);
                    SPHelper.putString("flylog", "anonymousId", anonymousId);
                }

                if (!TextUtils.isEmpty(anonymousId)) {
                    _deviceCode = anonymousId;
                    return _deviceCode;
                }
                //2.尝试获取随机UUID
                anonymousId = MD5.make(UUID.randomUUID().toString());
                if (!TextUtils.isEmpty(anonymousId)) {
                    SPHelper.putString("flylog", "anonymousId", anonymousId);
                    _deviceCode = anonymousId;
                    return _deviceCode;
                }
            }
        }
        return _deviceCode;
    }

    /**
     * 获取设备rom
     */
    public static String getRom() {

        // Matching uses the lower-cased Build.MANUFACTURER, so "Xiaomi" maps to MIUI; any
        // manufacturer not listed returns an empty string.
        switch (getManufacturer().toLowerCase()) {
            //小米设备
            case "xiaomi": {
                return romType_MIUI;
            }
            //华为设备
            case "huawei": {
                try {
                    // Class.forName either returns the class or throws, so a Huawei device reports
                    // HarmonyOS when the ohos class loads and an empty string when loading fails.
                    Class systemCapability = Class.forName("ohos.utils.system.SystemCapability");
                    if (systemCapability != null) {
                        return romType_HarmonyOS;
                    } else {
                        return romType_EMUI;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return "";
            }
            //vivo设备
            case "vivo": {
                return romType_OriginOS;
            }
            //realme设备
            case "realme": {
                return romType_RealmeUI;
            }
        }

        return "";
    }

    /**
     * 获取设备rom版本
     */
    public static String getRomVer() {

        // An empty ROM name matches no case and yields an empty string. Most listed ROMs try a
        // primary property and fall back to a second one when the first is empty.
        switch (getRom()) {
            //小米设备
            case romType_MIUI: {
                String versionCode = getProp("ro.build.version.incremental");
                if (TextUtils.isEmpty(versionCode))
                    versionCode = getProp("ro.miui.ui.version.code");
                return versionCode;
            }
            //华为设备
            case romType_HarmonyOS: {
                String versionCode = getProp("ro.huawei.build.display.id"); //系统版本号
                if (TextUtils.isEmpty(versionCode))
                    versionCode = getProp("hw_sc.build.platform.version");
                return versionCode;
            }

            case romType_EMUI: {
                String emuiVer = getProp("ro.huawei.build.display.id"); //系统版本号
                if (TextUtils.isEmpty(emuiVer))
                    emuiVer = getProp("ro.build.version.emui");
                return emuiVer;
            }

            //vivo设备
            case romType_OriginOS: {
                String vivoVer = getProp("ro.build.software.version");
                if (TextUtils.isEmpty(vivoVer))
                    vivoVer = getProp("ro.vivo.build.version.incremental");
                return vivoVer;
            }

            //oppo设备
            case romType_RealmeUI: {
                // Realme joins three properties with single spaces and has no fallback, so the
                // separators remain even when values are missing.
                return getProp("sys.oplus.respreload.version") + " " +
                        getProp("ro.build.display.id") + " " +
                        getProp("ro.build.version.opporom"); // UI版本info
            }

        }

        return "";
    }

    /**
     * 获取应用名称
     */
    public static String getAppName() {
        // Looked up on each call, not cached; a NameNotFoundException is printed and the label
        // becomes Unknown.
        Context context = ApplicationContext.context;
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return (String) (applicationInfo != null ? packageManager.getApplicationLabel(applicationInfo) : "Unknown");
    }

    private static String getProp(String property) {
        BufferedReader input = null;
        Process p = null;
        try {
            // Runs the getprop command as a child process and returns only the first line of its
            // output. Any exception returns an empty string after the finally block releases the
            // reader and the process.
            p = Runtime.getRuntime().exec("getprop " + property);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            return input.readLine();
        } catch (Exception ex) {
            ex.printStackTrace();
            return "";
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // ends the child and closes its other streams
            if (p != null) {
                p.destroy();
            }
        }
    }

}
