package jp.co.sellenix.androidlib.download;

import android.content.DialogInterface;

/**
 * Closing the dialog by any means marks the DownloadTask as cancelled.
 */
final class DismissListener implements DialogInterface.OnDismissListener {
	final DownloadTask target;
	DismissListener(DownloadTask task) {
		this.target = task;
	}

	/** ダイアログが閉じられた時のイベント処理 */
	public final void onDismiss(DialogInterface dialog) {
		target.cancelled = true;
	}
}
