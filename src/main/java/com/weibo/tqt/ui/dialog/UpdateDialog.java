/*
 * Offers an update: create decides whether to show the dialog, and a confirm starts a download on
 * its own thread whose listener turns progress and results into handler messages; the static
 * MainActivity.downloadCancelled flag, reset by download and read by the CancelFlag, stops it.
 */
package com.weibo.tqt.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;

import com.weibo.tqt.download.core.CancelFlag;
import com.weibo.tqt.download.core.DownloadListener;
import com.weibo.tqt.download.core.DownloadManager;
import com.weibo.tqt.ui.MainActivity;
import com.weibo.tqt.ui.tvapp.TvAppItem;
import com.weibo.tqt.util.StorageDirs;

import java.io.File;

import sina.mobile.tianqitongtv.TQTApp;

/**
 * Offers a newer version. On confirm it downloads the apk and reports to the handler: -4501 at
 * start, -4500 with the speed text and the percent in arg2, -4502 with the install Intent, -4503
 * on failure; -4401 when the offer is declined or dismissed. MainActivity.downloadCancelled stops
 * the download, with no message.
 */
public class UpdateDialog extends AlertDialog {

	/**
	 * The running version as a float; create compares item.getIconScale() against it.
	 */
	private static final float CURRENT_VERSION = Float.parseFloat("2.009");

	/** Shows the offer when the offered version is newer than the running one, else returns null. */
	public static UpdateDialog create(TQTApp app, Activity activity, TvAppItem item, Handler handler) {
		// Shown only when strictly newer: 2.01 passes, while 2.009 itself or a null item returns
		// null and shows nothing.
		if (item == null || item.getIconScale() <= CURRENT_VERSION) {
			return null;
		}
		UpdateDialog dialog = new UpdateDialog(app, activity, item, handler);
		dialog.show();
		return dialog;
	}

	private final TQTApp app;
	private final TvAppItem item;
	private final Handler handler;

	private UpdateDialog(TQTApp app, Activity activity, final TvAppItem item, final Handler handler) {
		super(activity);
		this.app = app;
		this.item = item;
		this.handler = handler;
		setTitle(item.getTitle());
		setMessage(item.getSubtitle());
		setButton(BUTTON_POSITIVE, "立即更新", new OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				download();
			}
		});
		setButton(BUTTON_NEGATIVE, "以后再说", new OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				handler.sendEmptyMessage(-4401);
			}
		});
		// A cancel, such as the back key, sends the same -4401 as the negative button, so the
		// handler cannot tell the two apart.
		setOnCancelListener(new OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				handler.sendEmptyMessage(-4401);
			}
		});
	}

	private void download() {
		// Cleared first, so a cancel left over from an earlier download does not stop this one at
		// once.
		MainActivity.downloadCancelled = false;
		handler.sendEmptyMessage(-4501);
		File dir = StorageDirs.getDownloadsDir();
		// Falls back to the app's private files directory when no downloads directory is
		// available.
		final File target = new File(dir != null ? dir : app.getFilesDir(), item.getFileName());
		final File partial = new File(target.getAbsolutePath() + ".download");
		final long start = SystemClock.elapsedRealtime();
		final CancelFlag cancel = new CancelFlag() {
			@Override
			public boolean isCancelled() {
				return MainActivity.downloadCancelled;
			}
		};
		final DownloadListener listener = new DownloadListener() {
			public void onStart(String url) {
			}

			public void onProgress(String url, String srcUrl, int percent) {
				// At least one second, so the first second cannot divide by zero; 3,145,728 bytes
				// after 6 s gives 3072 / 6 = 512, "512K/S", all in integer division.
				long seconds = Math.max(1, (SystemClock.elapsedRealtime() - start) / 1000);
				String speed = (partial.length() / 1024 / seconds) + "K/S";
				handler.obtainMessage(-4500, 0, percent, speed).sendToTarget();
			}

			public void onComplete(String url, String srcUrl, int statusCode, byte[] data, File file) {
				// Only status 200 together with a non-null file produces the install Intent for
				// the handler to start.
				if (statusCode == 200 && file != null) {
					Intent install = new Intent(Intent.ACTION_VIEW);
					install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
					install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					handler.obtainMessage(-4502, install).sendToTarget();
				} else if (statusCode != -7) {
					// -7 is a cancelled download, which MainActivity already reported
					handler.sendEmptyMessage(-4503);
				}
			}
		};
		// Runs off the UI thread; every listener callback reports only through handler messages,
		// so the UI work happens on the handler's thread.
		new Thread("UpdateDownload") {
			public void run() {
				DownloadManager.getInstance().download(item.getDownloadUrl(), null, -1, true, target,
						listener, cancel, false);
			}
		}.start();
	}
}
