/*
 * On a download-complete broadcast, matches the id against the two recorded update downloads and
 * opens the package installer on the finished APK.
 */
package prj.chameleon.channelapi;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.ijunhai.sdk.common.util.Log;

/**
 * Registered in the manifest for DOWNLOAD_COMPLETE: offers the update APK for install once its
 * download has completed.
 */
public class DownloadCompleteBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // -1 when the broadcast carries no id.
        long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        // Completions of any other download are ignored.
        if (id != DownLoadUtil.downloadId && id != UpdateManager.enqueue) {
            return;
        }
        // null unless the download succeeded
        Uri apk = ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).getUriForDownloadedFile(id);
        Log.i("update download complete, id = " + id + ", apk = " + apk);
        if (apk != null) {
            Intent install = new Intent(Intent.ACTION_VIEW);
            install.setDataAndType(apk, "application/vnd.android.package-archive");
            // NEW_TASK is needed to start an activity from a receiver's context, and the read
            // grant lets the installer open the content uri.
            install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(install);
        }
    }
}
