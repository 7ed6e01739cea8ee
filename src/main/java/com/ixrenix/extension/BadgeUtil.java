package com.ixrenix.extension;

import android.content.Context;
import android.content.Intent;

/**
 * Shows a count on the app's launcher icon through the launchers' badge broadcast.
 */
public class BadgeUtil {
    /**
     * The launcher activity that carries the badge; null takes the package's launcher.
     */
    public static String launcherClass;

    public static void init(Context context, String launcher) {
        launcherClass = launcher;
    }

    /**
     * A negative count clears the badge like 0.
     */
    public static void setBadgeCount(Context context, int count) {
        String launcher = launcherClass;
        if (launcher == null) {
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            launcher = launch != null && launch.getComponent() != null ? launch.getComponent().getClassName() : "";
        }
        Intent badge = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        badge.putExtra("badge_count", Math.max(count, 0));
        badge.putExtra("badge_count_package_name", context.getPackageName());
        badge.putExtra("badge_count_class_name", launcher);
        context.sendBroadcast(badge);
    }
}
