/*
 * Shows a non-cancelable horizontal progress dialog for a forced game update, fed by a background
 * thread that polls DownLoadUtil every 500 ms for the progress of DownLoadUtil.downloadId. Each
 * reading goes to progressHandler, which updates the bar on its own thread. A negative reading
 * ends polling and swaps the dialog for an alert whose only button quits the process.
 */
package prj.chameleon.channelapi.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import prj.chameleon.channelapi.DownLoadUtil;

public class DownloadDialog extends ProgressDialog {

	private Context mContext;
	private static final int DOWNLOADING = 1;
	private static final int DOWNLOAD_INTERRUPT = 2;

	public DownloadDialog(Context context) {
		super(context);
		mContext = context;
		setMax(100);
		setTitle("正在为您更新游戏");
		setCancelable(false);
		setProgressStyle(STYLE_HORIZONTAL);
		setIndeterminate(false);

		Thread pollThread = new Thread() {
			@Override
			public void run() {
				while (true) {
					int progress = DownLoadUtil.getInstance().queryDownloadProgress(mContext, DownLoadUtil.downloadId);
					Message message = progressHandler.obtainMessage();
					// A negative reading counts as an interrupted download, and the thread returns
					// so polling stops for good.
					if (progress < 0) {
						message.what = DOWNLOAD_INTERRUPT;
						progressHandler.sendMessage(message);
						return;
					}

					progress = DownLoadUtil.getInstance().queryDownloadProgress(mContext, DownLoadUtil.downloadId);

					message.obj = progress;
					message.what = DOWNLOADING;
					progressHandler.sendMessage(message);
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					super.run();
				}
			}
		};
		pollThread.start();
	}

	/**
	 * Field initializers run before the constructor body, so this handler exists before pollThread
	 * posts to it. A Handler built without a Looper binds to the constructing thread, so the
	 * dialog must be built on a looper thread, normally the UI thread.
	 */
	private Handler progressHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
				case DOWNLOADING:
					int progress = (Integer) msg.obj;
					DownloadDialog.this.setProgress(progress);
					break;
				case DOWNLOAD_INTERRUPT:
					dismiss();
					new Builder(mContext).setMessage("您已强制关闭强更下载").setPositiveButton("退出游戏", new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							System.exit(0);
						}
					}).setCancelable(false).show();
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Does not call super, so Back never closes the dialog. The "取消" button has no listener and
	 * only closes the prompt.
	 */
	@Override
	public void onBackPressed() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("正在更新游戏，退出将在后台继续下载？").setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				System.exit(0);
			}
		}).setNegativeButton("取消", null).show();
	}
}
