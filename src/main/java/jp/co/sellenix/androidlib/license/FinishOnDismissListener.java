/*
 * Dismiss listener for the license error dialog that clears the stored dialog reference, then
 * finishes the activity whichever button closed it.
 */
package jp.co.sellenix.androidlib.license;

import android.content.DialogInterface;

final class FinishOnDismissListener implements
		DialogInterface.OnDismissListener {
	final ShowResultDialogTask task;

	FinishOnDismissListener(ShowResultDialogTask task) {
		this.task = task;
	}

	@Override
	public final void onDismiss(DialogInterface dialog) {
		task.thread.activity.dialog = null;
		task.thread.activity.activity.finish();
	}
}
