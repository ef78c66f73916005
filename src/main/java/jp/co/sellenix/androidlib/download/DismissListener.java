package jp.co.sellenix.androidlib.download;

import android.content.DialogInterface;

/**
 * Closing the dialog while the DownloadTask still runs marks it as cancelled. The dismiss in
 * onPostExecute comes after the task has finished, so a failed task stays a download error.
 */
final class DismissListener implements DialogInterface.OnDismissListener {
	final DownloadTask target;
	DismissListener(DownloadTask task) {
		this.target = task;
	}

	/** ダイアログが閉じられた時のイベント処理 */
	public final void onDismiss(DialogInterface dialog) {
		if (!target.finished) {
			target.cancelled = true;
		}
	}
}
