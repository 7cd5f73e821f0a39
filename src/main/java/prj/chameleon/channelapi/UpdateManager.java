/*
 * Asks an update server whether a newer APK exists and, if it does, gets it downloaded. A check
 * method first shows a quit-only dialog when there is no connection. Otherwise it signs the
 * request with an MD5 of its parameters plus the pay sign and posts it asynchronously. The reply's
 * "ret" and "content" pick the next step: report through the static updateCallback, start a
 * DownloadManager download (checkUpdate1), or hand the URL to DownLoadUtil (checkUpdate). Static
 * fields keep the callback, download id and progress dialog reachable after the async reply
 * arrives.
 */
package prj.chameleon.channelapi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;

import com.loopj.android.http.RequestParams;

import com.ijunhai.sdk.common.util.ApkInfo;
import com.ijunhai.sdk.common.util.Connectivity;
import com.ijunhai.sdk.common.util.Log;
import com.ijunhai.sdk.common.util.SdkInfo;
import com.ijunhai.sdk.common.util.Security;
import com.ijunhai.sdk.common.util.TimeUtil;
import com.ijunhai.sdk.common.util.UrlInfo;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

public class UpdateManager {

    private static final String RET = "ret";
    private static final String MSG = "msg";
    private static final String CONTENT = "content";

    /**
     * Id returned by DownloadManager.enqueue for the latest download. It stays -1 until
     * downloadApk has enqueued one.
     */
    public static long enqueue = -1;
    private static final DownloadCompleteBroadcastReceiver receiver = new DownloadCompleteBroadcastReceiver();

    /**
     * Shared by all instances; each call to either check method replaces it, so a later check
     * redirects results of one still in flight.
     */
    public static IDispatcherCb updateCallback;
    public static ProgressDialog progress;

    /**
     * Variant without a game channel id: on Wi-Fi it downloads straight away, on any other
     * connection it asks the user first.
     */
    public void checkUpdate1(final Activity activity, String channelID, final IDispatcherCb callback) {
        updateCallback = callback;


        // With no connection the only choice is to close the activity, and no callback is fired.
        if (!Connectivity.isConnected(activity)) {
            AlertDialog dialog = new AlertDialog.Builder(activity).setMessage("您的网络不稳定，请检查网络后重试。")
                    .setPositiveButton("退出游戏", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            activity.finish();
                        }
                    }).create();
            dialog.show();
            return;
        }

        int apkVersionCode = ApkInfo.getVersionCode(activity);
        String gameId = SdkInfo.getInstance().getGameId();
        String time = TimeUtil.unixTimeString();

        // Concatenated with no separators, in this order. For example, channel "7", game "12",
        // time "1000" and version 3 give "71210003" followed by the pay sign. The pay sign is
        // hashed but never sent as a parameter.
        String message = channelID + gameId + time + apkVersionCode + SdkInfo.getInstance().getPaySign();
        String sign = Security.generateMD5String(message);


        RequestParams params = new RequestParams();
        params.put("channel_id", channelID);
        params.put("game_id", gameId);
        params.put("version", "" + apkVersionCode);
        params.put("time", time);
        params.put("sign", sign);

        Log.d("channel_id: " + channelID);
        Log.d("game_id: " + gameId);
        Log.d("version: " + apkVersionCode);
        Log.d("time: " + time);
        Log.d("sign: " + sign);

        Log.d("checkUpdate update params:----->" + params);

        AsyncHttpClientInstance.post(UrlInfo.getApkUpdateUrl(), params, new ApiResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    Log.d("update server response :----->" + response);

                    // A missing "ret" reads as 0, so anything other than 1 is handled as "no
                    // update" and reports code 4.
                    int ret = response.optInt(RET, 0);

                    if (ret == 1) {
                        final String content = response.optString(CONTENT, null);

                        // An update flagged without a usable URL reports code 1: null, empty, or
                        // the text "null" in any letter case.
                        if (content == null || content.isEmpty() || content.toUpperCase().equals("NULL")) {
                            Log.w("update apk, server response  is null");
                            updateCallback.onFinished(1, null);
                        } else {
                            // The reply may arrive off the UI thread, so the dialogs and the
                            // download are started on it.
                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    if (Connectivity.isConnectedWifi(activity)) {
                                        Log.i("wifi");
                                        showDownloadProgress(activity);
                                        downloadApk(activity, content);

                                    } else {
                                        Log.i("手机网络");
                                        confirmDialog(activity, content);
                                    }
                                }
                            });
                        }
                    } else {
                        Log.i("没有更新");
                        updateCallback.onFinished(4, null);
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                    Log.w("check update error: " + e.getMessage());
                    // A malformed reply (for example a null response) falls through to the same
                    // retry dialog as an HTTP failure. That dialog reports through this call's own
                    // callback rather than the shared field.
                    internetErrorDialog(activity, callback);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);

                Log.w("check update error: " + throwable.getMessage() + "\nstatusCode = " + statusCode);
                internetErrorDialog(activity, callback);
            }
        });
    }

    /**
     * Same flow as checkUpdate1, but game_channel_id is also sent and signed. A found URL is
     * passed to DownLoadUtil together with the package name, so the wifi/mobile choice and
     * progress UI are not done here.
     */
    public void checkUpdate(final Activity activity, String channelID, String gameChannelId, final IDispatcherCb callback) {
        updateCallback = callback;


        if (!Connectivity.isConnected(activity)) {
            AlertDialog dialog = new AlertDialog.Builder(activity).setMessage("您的网络不稳定，请检查网络后重试。")
                    .setPositiveButton("退出游戏", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            activity.finish();
                        }
                    }).create();
            dialog.show();
            return;
        }

        int apkVersionCode = ApkInfo.getVersionCode(activity);
        String gameId = SdkInfo.getInstance().getGameId();
        String time = TimeUtil.unixTimeString();

        // The sign places gameChannelId right after channelID, before the game id.
        String message = channelID + gameChannelId + gameId + time + apkVersionCode + SdkInfo.getInstance().getPaySign();
        String sign = Security.generateMD5String(message);


        RequestParams params = new RequestParams();
        params.put("channel_id", channelID);
        params.put("game_channel_id", gameChannelId);
        params.put("game_id", gameId);
        params.put("version", "" + apkVersionCode);
        params.put("time", time);
        params.put("sign", sign);

        Log.d("channel_id: " + channelID);
        Log.d("game_channel_id: " + gameChannelId);
        Log.d("game_id: " + gameId);
        Log.d("version: " + apkVersionCode);
        Log.d("time: " + time);
        Log.d("sign: " + sign);

        Log.d("checkUpdate update params:----->" + params);

        AsyncHttpClientInstance.post(UrlInfo.getApkUpdateUrl(), params, new ApiResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    Log.d("update server response :----->" + response);

                    int ret = response.optInt(RET, 0);

                    if (ret == 1) {
                        final String url = response.optString(CONTENT, null);

                        if (url == null || url.isEmpty() || url.toUpperCase().equals("NULL")) {
                            Log.w("update apk, server response  is null");
                            updateCallback.onFinished(1, null);
                        } else {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    String appName = activity.getApplication().getPackageName();
                                    Log.d("update appName = " + appName);
                                    DownLoadUtil.newInstance(activity, updateCallback).checkStatusToDownload(activity, url, appName);
                                }
                            });
                        }
                    } else {
                        Log.i("没有更新");
                        updateCallback.onFinished(4, null);
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                    Log.w("check update error: " + e.getMessage());
                    internetErrorDialog(activity, callback);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);

                Log.w("check update error: " + throwable.getMessage() + "\nstatusCode = " + statusCode);
                internetErrorDialog(activity, callback);
            }
        });
    }

    /**
     * The dialog cannot be dismissed by back or outside touch, so the user must either upgrade
     * over mobile data or quit.
     */
    private void confirmDialog(final Activity activity, final String content) {
        new AlertDialog.Builder(activity).setMessage("检测到新版本, 确定使用手机流量升级吗?")
                .setPositiveButton("现在升级", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        downloadApk(activity, content);
                        showDownloadProgress(activity);
                    }
                })
                .setNegativeButton("退出游戏", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Log.d("退出游戏");
                        updateCallback.onFinished(3, null);
                        // Code 3 is reported before the process exits, since nothing runs after
                        // System.exit.
                        System.exit(0);
                    }
                })
                .setCancelable(false).
                show();
    }

    /**
     * Only reports -1 and shows no retry of its own; the callback owner decides what happens next.
     */
    private void internetErrorDialog(final Activity activity, final IDispatcherCb cb) {
        new AlertDialog.Builder(activity).setMessage("您的网络不稳定，请检查网络后重试。")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        cb.onFinished(-1, null);
                    }
                })
                .setCancelable(false).
                show();
    }

    /**
     * Hands the URL to the system DownloadManager, which saves it under the public Downloads
     * folder. The file name is the URL's last path segment, so a URL ending in /files/game.apk
     * saves as game.apk. The APK MIME type is set on the request. Any exception, such as an
     * unparsable URL, reports -1.
     */
    private void downloadApk(Activity activity, String content) {
        try {
            DownloadManager downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(content));
            request.setTitle(Uri.parse(content).getLastPathSegment());
            Log.i("download path: " + Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString());
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, Uri.parse(content).getLastPathSegment());
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
            request.setVisibleInDownloadsUi(true);
            request.setMimeType("application/vnd.android.package-archive");
            enqueue = downloadManager.enqueue(request);

            // Code 5 means the download was queued, not that it finished.
            updateCallback.onFinished(5, null);

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("download apk error: " + e.getMessage());

            updateCallback.onFinished(-1, null);
        }
    }
    /**
     * The dialog is non-cancelable and kept in the static field so it can be reached outside this
     * method; nothing here dismisses it.
     */
    private void showDownloadProgress(Activity activity){
        progress = new ProgressDialog(activity, ProgressDialog.THEME_HOLO_LIGHT);
        progress.setCancelable(false);
        progress.setMessage("下载新版...");
        progress.show();
    }

    /**
     * Android throws if the receiver was never registered; that is caught and logged so callers
     * can invoke this unconditionally.
     */
    public void unregisterReceiver(Activity activity) {
        try {
            activity.unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("unregisterReceiver, ERROR: " + e.getMessage());
        }
    }

    /**
     * Starts the package's own launcher activity.
     */
    private void restartApp(Context context){
        Intent i = null;
        PackageManager manager = context.getPackageManager();
        try {
            i = manager.getLaunchIntentForPackage(context.getPackageName());
            // A null launch intent is turned into NameNotFoundException so both failures end in
            // the same catch, which only prints the trace.
            if (i == null) {
                throw new PackageManager.NameNotFoundException();
            }
            i.addCategory(Intent.CATEGORY_LAUNCHER);
            context.startActivity(i);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

}
