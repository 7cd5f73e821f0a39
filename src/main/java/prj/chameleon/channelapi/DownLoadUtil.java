/*
 * Starts or resumes the update APK download through DownloadManager and reports its progress.
 * newInstance replaces the single instance that getInstance returns and binds it to a callback.
 * checkStatusToDownload then either adopts a download of the same url that is still under way or
 * enqueues a new one. In both cases it records the id in the static downloadId, which
 * queryDownloadProgress callers and DownloadCompleteBroadcastReceiver read.
 */
package prj.chameleon.channelapi;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import com.ijunhai.sdk.common.util.Log;

/**
 * Downloads the update APK through Android's DownloadManager and reports its progress.
 */
public class DownLoadUtil {

    /**
     * The update download under way; DownloadDialog follows it and the complete receiver installs it.
     */
    public static long downloadId = -1;

    /**
     * Replaced on every newInstance; null until the first call.
     */
    private static DownLoadUtil instance;

    private final IDispatcherCb callback;

    private DownLoadUtil(IDispatcherCb callback) {
        this.callback = callback;
    }

    public static DownLoadUtil newInstance(Activity activity, IDispatcherCb callback) {
        instance = new DownLoadUtil(callback);
        return instance;
    }

    public static DownLoadUtil getInstance() {
        return instance;
    }

    /**
     * Answers 9 when a download of the same url is still under way and goes on following it,
     * otherwise starts one and answers 7.
     */
    public void checkStatusToDownload(Activity activity, String url, String appName) {
        DownloadManager downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // The query has no filter, so every listed download is checked here for a matching url and
        // status.
        Cursor cursor = downloadManager.query(new DownloadManager.Query());
        try {
            // The status constants are separate bits, so AND-ing a row's status with their OR is
            // non-zero exactly when the row is pending, running or paused. A finished or failed
            // download of the same url is not adopted, so a new one is enqueued.
            int underWay = DownloadManager.STATUS_PENDING | DownloadManager.STATUS_RUNNING | DownloadManager.STATUS_PAUSED;
            while (cursor.moveToNext()) {
                if (url.equals(cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_URI)))
                        && (cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS)) & underWay) != 0) {
                    // Adopting the existing id avoids queuing a second copy of the same url.
                    downloadId = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_ID));
                    Log.i("update download continues, id = " + downloadId);
                    callback.onFinished(9, null);
                    return;
                }
            }
        } finally {
            // In finally, so the cursor is closed on the early return as well.
            cursor.close();
        }

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(appName);
        // Saved as appName.apk in the public Downloads directory.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, appName + ".apk");
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        request.setMimeType("application/vnd.android.package-archive");
        // enqueue returns the id that the completion broadcast will carry.
        downloadId = downloadManager.enqueue(request);
        Log.i("update download starts, id = " + downloadId);
        callback.onFinished(7, null);
    }

    /**
     * Percent done, 0 to 100; -1 once the download failed or is gone.
     */
    public int queryDownloadProgress(Context context, long id) {
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(id));
        try {
            // Answers -1 when no row has this id, for example when the download was removed or
            // never queued, and when the row has failed.
            if (!cursor.moveToFirst() || cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_FAILED) {
                return -1;
            }
            long total = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
            long done = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
            // done * 100 is computed in long, so large files do not overflow int. An unknown total
            // (-1) or zero gives 0. Example: 3,000,000 of 12,000,000 bytes gives 300,000,000 /
            // 12,000,000 = 25.
            return total > 0 ? (int) (done * 100 / total) : 0;
        } finally {
            cursor.close();
        }
    }
}
