/*
 * OK listener for the license dialog with an empty handler; closing the dialog triggers
 * FinishOnDismissListener.
 */
package jp.co.sellenix.androidlib.license;

import android.content.DialogInterface;

final class OkDoNothingListener implements DialogInterface.OnClickListener {
	final ShowResultDialogTask task;

	OkDoNothingListener(ShowResultDialogTask task) {
		this.task = task;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
	}
}
