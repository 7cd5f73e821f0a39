/*
 * Stand-in for the maker's utility library (com.ijunhai.sdk.common.util), which can't be had:
 * written from its callers in this SDK, doing the work with Android and the JDK.
 */
package com.ijunhai.sdk.common.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class ApkInfo {

    public static String getApkPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getApkName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /**
     * The app's versionCode, or 0 when the package can't be found.
     */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
