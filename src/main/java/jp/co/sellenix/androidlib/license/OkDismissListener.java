/*
 * OK listener for the billing dialog; its handler is empty, so dismissal alone finishes the
 * activity.
 */
package jp.co.sellenix.androidlib.license;

import android.content.DialogInterface;

final class OkDismissListener implements DialogInterface.OnClickListener {
	final ShowResultDialogTask task;

	OkDismissListener(ShowResultDialogTask task) {
		this.task = task;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {

	}
}
