/*
 * Stand-in for the maker's analytics SDK (com.ijunhai.sdk.datum), which can't be had: it sends
 * nothing and logs each call with its values under the tag "DatumInterface".
 */
package com.ijunhai.sdk.datum;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class DatumInterface {
    private static final String TAG = "DatumInterface";

    public static void init(Context context) {
        Log.i(TAG, "init " + context.getPackageName());
    }

    public static void setPlayer(GamePlayer player) {
        Log.i(TAG, "setPlayer " + player);
    }

    public static void updatePlayer(GamePlayer player) {
        Log.i(TAG, "updatePlayer " + player);
    }

    public static void onExit(Activity activity) {
        Log.i(TAG, "onExit " + activity);
    }

    public static void onChargeRequest(String orderId, String productId, String productName, int count,
                                       int amount, String payType) {
        Log.i(TAG, "onChargeRequest orderId=" + orderId + ", productId=" + productId + ", productName="
                + productName + ", count=" + count + ", amount=" + amount + ", payType=" + payType);
    }

    public static void onChargeSuccess(String orderId) {
        Log.i(TAG, "onChargeSuccess orderId=" + orderId);
    }

    public static void onPause(Activity activity) {
        Log.i(TAG, "onPause " + activity.getLocalClassName());
    }

    public static void onResume(Activity activity) {
        Log.i(TAG, "onResume " + activity.getLocalClassName());
    }

    public static void onBuyItem(int consumeCoin, int remainCoin, int consumeBindCoin, int remainBindCoin,
                                 String itemName, int itemCount, String itemDesc) {
        Log.i(TAG, "onBuyItem consumeCoin=" + consumeCoin + ", remainCoin=" + remainCoin + ", consumeBindCoin="
                + consumeBindCoin + ", remainBindCoin=" + remainBindCoin + ", itemName=" + itemName
                + ", itemCount=" + itemCount + ", itemDesc=" + itemDesc);
    }

    public static void missionBegin(String missionName) {
        Log.i(TAG, "missionBegin " + missionName);
    }

    public static void missionSucceeded(String missionName) {
        Log.i(TAG, "missionSucceeded " + missionName);
    }

    public static void missionFail(String missionName) {
        Log.i(TAG, "missionFail " + missionName);
    }
}
