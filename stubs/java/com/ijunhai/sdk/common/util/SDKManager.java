/*
 * Stand-in for the maker's utility library (com.ijunhai.sdk.common.util), which can't be had:
 * written from its callers in this SDK, doing the work with Android and the JDK.
 */
package com.ijunhai.sdk.common.util;

import android.content.Context;

/**
 * Holds the context a game gives the SDK before anything else, through which the SDK reads its
 * assets.
 */
public class SDKManager {
    private static final SDKManager instance = new SDKManager();

    private Context commonContext;

    public static SDKManager getInstance() {
        return instance;
    }

    public void setCommonContext(Context context) {
        commonContext = context.getApplicationContext();
    }

    public Context getCommonContext() {
        return commonContext;
    }
}
