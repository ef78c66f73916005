/*
 * Dismiss listener for the billing dialog that clears the activity's dialog reference and finishes
 * the activity.
 */
package jp.co.sellenix.androidlib.license;

import android.content.DialogInterface;

final class ExitOnDismissListener implements
		DialogInterface.OnDismissListener {
	final ShowResultDialogTask task;

	ExitOnDismissListener(ShowResultDialogTask task) {
		this.task = task;
	}

	@Override
	public final void onDismiss(DialogInterface dialog) {
		task.thread.activity.dialog = null;
		task.thread.activity.activity.finish();
	}
}
