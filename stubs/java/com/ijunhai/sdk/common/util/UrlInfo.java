/*
 * Stand-in for the maker's utility library (com.ijunhai.sdk.common.util), which can't be had:
 * written from its callers in this SDK, doing the work with Android and the JDK.
 */
package com.ijunhai.sdk.common.util;

/**
 * The API server's addresses, under the api_url that SdkInfo's settings give.
 */
public class UrlInfo {

    private static String url(String path) {
        return SdkInfo.getInstance().get("api_url") + path;
    }

    public static String getActiveAcceptUrl() {
        return url("/active_accept");
    }

    public static String getDeviceAcceptUrl() {
        return url("/device_accept");
    }

    public static String getOrderApiUrl() {
        return url("/order");
    }

    public static String getApkUpdateUrl() {
        return url("/apk_update");
    }

    public static String getCheckActiveStatusUrl() {
        return url("/check_active_status");
    }

    public static String getCheckActiveCodeUrl() {
        return url("/check_active_code");
    }
}
