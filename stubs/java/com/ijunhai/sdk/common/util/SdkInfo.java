/*
 * Stand-in for the maker's utility library (com.ijunhai.sdk.common.util), which can't be had:
 * written from its callers in this SDK, doing the work with Android and the JDK.
 */
package com.ijunhai.sdk.common.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game's settings, read once from the asset junhai_sdk.json through SDKManager's context:
 * game_id, pay_sign and api_url, the base address of the API server.
 */
public class SdkInfo {
    private static final String SETTINGS = "junhai_sdk.json";
    private static SdkInfo instance;

    private final JSONObject settings;

    private SdkInfo(JSONObject settings) {
        this.settings = settings;
    }

    public static synchronized SdkInfo getInstance() {
        if (instance == null) {
            try (InputStream in = SDKManager.getInstance().getCommonContext().getAssets().open(SETTINGS)) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    bytes.write(buffer, 0, n);
                }
                instance = new SdkInfo(new JSONObject(bytes.toString("UTF-8")));
            } catch (IOException | JSONException e) {
                throw new IllegalStateException("can't read assets/" + SETTINGS, e);
            }
        }
        return instance;
    }

    String get(String key) {
        return settings.optString(key, null);
    }

    public String getGameId() {
        return get("game_id");
    }

    public String getPaySign() {
        return get("pay_sign");
    }
}
