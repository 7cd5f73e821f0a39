/*
 * Stand-in for the maker's utility library (com.ijunhai.sdk.common.util), which can't be had:
 * written from its callers in this SDK, doing the work with Android and the JDK.
 */
package com.ijunhai.sdk.common.util;

import android.os.Build;

public class AndroidOSInfo {

    public static String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    public static int getAndroidSDKInt() {
        return Build.VERSION.SDK_INT;
    }
}
