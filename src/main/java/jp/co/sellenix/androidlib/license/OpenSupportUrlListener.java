/*
 * Opens the checker's support URL in a viewing activity when the support button of the license
 * dialog is pressed.
 */
package jp.co.sellenix.androidlib.license;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class OpenSupportUrlListener implements
		DialogInterface.OnClickListener {
	final ShowResultDialogTask task;

	OpenSupportUrlListener(ShowResultDialogTask task) {
		this.task = task;
	}

	@Override
	public final void onClick(DialogInterface dialog,
			int which) {
		// ページを表示するアクティビティを開始
		final Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse(task.thread.activity.checker.getSupportUrl()));
		// The button is added only for a non-empty support URL.
		task.thread.activity.activity.startActivity(intent);
	}
}
