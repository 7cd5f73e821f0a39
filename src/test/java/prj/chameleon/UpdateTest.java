/*
 * Tests the update checks against a local API server that offers version 2. Covered are
 * checkUpdate1 after the player agrees, checkUpdate's network error dialog without a server, and
 * its reuse of a running download of the same APK. The last test covers init's update with its
 * progress dialog. Robolectric's ShadowDownloadManager takes the place of real downloads: tests
 * set each request's status and sizes, then broadcast ACTION_DOWNLOAD_COMPLETE and expect an
 * install intent. The init test leaves init unanswered, which is why it is named to run last.
 */
package prj.chameleon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import prj.chameleon.channelapi.ChannelInterface;
import prj.chameleon.channelapi.DownLoadUtil;
import prj.chameleon.channelapi.UpdateManager;
import prj.chameleon.channelapi.ui.DownloadDialog;

/**
 * The server offers version 2 of the game; the game is version 1. Names set the order: init's
 * update, which keeps init waiting, runs last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class UpdateTest extends SdkTestBase {

    /**
     * Compared only with the URIs of queued downloads; the shadow DownloadManager fetches nothing.
     */
    private static final String APK = "http://127.0.0.1:18321/game-2.apk";

    private DownloadManager downloads() {
        return (DownloadManager) game.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    private ShadowDownloadManager.ShadowRequest download(long id) {
        return shadowOf(shadowOf(downloads()).getRequest(id));
    }

    /** Completes the download and checks that the APK is offered for install. */
    private void completeAndExpectInstall(long id) {
        // The status is set before the broadcast, so the SDK sees the download as successful when
        // it handles it.
        download(id).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        game.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        // The install intent is started from the application, so it is looked for there, not on
        // the game activity.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void checkUpdate1DownloadsTheNewerApkOnceThePlayerAgrees() throws Exception {
        startServer("--apk", "2", APK);
        startGame();
        Answers update = new Answers();
        new UpdateManager().checkUpdate1(game, "test", update);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Agreeing answers 5 and queues the download, whose id UpdateManager keeps in enqueue.
        assertEquals("5 null", update.await());
        assertEquals(APK, download(UpdateManager.enqueue).getUri().toString());
        completeAndExpectInstall(UpdateManager.enqueue);
    }

    @Test
    public void checkUpdateAnswersMinus1AfterTheNetworkErrorDialogWhenTheServerIsDown() {
        startGame();
        Answers update = new Answers();
        new UpdateManager().checkUpdate(game, "test", "test_game", update);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's message must be the SDK's network error text; pressing its positive button
        // then answers -1.
        assertEquals("您的网络不稳定，请检查网络后重试。", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("-1 null", update.await());
    }

    @Test
    public void checkUpdateContinuesADownloadOfTheSameApkUnderWay() throws Exception {
        startServer("--apk", "2", APK);
        startGame();
        // A running download of the same APK queued before the check; the check must answer 9 and
        // take over its id without queuing another.
        long underWay = downloads().enqueue(new DownloadManager.Request(Uri.parse(APK)));
        download(underWay).setStatus(DownloadManager.STATUS_RUNNING);
        Answers update = new Answers();
        new UpdateManager().checkUpdate(game, "test", "test_game", update);
        assertEquals("9 null", update.await());
        assertEquals(underWay, DownLoadUtil.downloadId);
        assertEquals(1, shadowOf(downloads()).getRequestCount());
    }

    @Test
    public void updateDuringInitDownloadsFollowsProgressAndOffersTheApk() throws Exception {
        startServer("--apk", "2", APK);
        startGame();
        Answers init = new Answers();
        ChannelInterface.init(game, false, init);
        // Init's update opens a DownloadDialog and records the download's id in
        // DownLoadUtil.downloadId.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof DownloadDialog);
        DownloadDialog dialog = (DownloadDialog) ShadowDialog.getLatestDialog();
        long id = DownLoadUtil.downloadId;
        assertEquals(APK, download(id).getUri().toString());
        download(id).setStatus(DownloadManager.STATUS_RUNNING);
        download(id).setTotalSize(200);
        download(id).setBytesSoFar(50);
        // 50 of 200 bytes gives 25 percent; the dialog's progress changes asynchronously, so the
        // test waits for it.
        waitFor(() -> dialog.getProgress() == 25);
        download(id).setBytesSoFar(200);
        waitFor(() -> dialog.getProgress() == 100);
        completeAndExpectInstall(id);
        // Even after the install is offered, init hasn't answered.
        assertNull("init waits for the update", init.first());

        // a download that is gone ends the dialog with the choice to quit
        downloads().remove(id);
        // The dialog must close and an alert with the forced-close message take its place.
        waitFor(() -> !dialog.isShowing() && ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("您已强制关闭强更下载", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
