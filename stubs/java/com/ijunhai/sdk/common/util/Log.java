/*
 * Stand-in for the maker's utility library (com.ijunhai.sdk.common.util), which can't be had:
 * written from its callers in this SDK, doing the work with Android and the JDK.
 */
package com.ijunhai.sdk.common.util;

public class Log {
    private static final String TAG = "JunhaiSDK";

    public static void d(String msg) {
        android.util.Log.d(TAG, msg);
    }

    public static void i(String msg) {
        android.util.Log.i(TAG, msg);
    }

    public static void w(String msg) {
        android.util.Log.w(TAG, msg);
    }

    public static void e(String msg) {
        android.util.Log.e(TAG, msg);
    }
}
