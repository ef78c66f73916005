/*
 * Opens the billing provider's URL in a viewing activity when the support button of the billing
 * dialog is pressed.
 */
package jp.co.sellenix.androidlib.license;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class OpenRetryUrlListener implements
		DialogInterface.OnClickListener {
	final ShowResultDialogTask task;

	OpenRetryUrlListener(ShowResultDialogTask task) {
		this.task = task;
	}

	@Override
	public final void onClick(DialogInterface dialog,
			int which) {
		// ページを表示するアクティビティを開始
		final Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse(task.thread.activity.billingProvider.getUrl()));
		// The button is added only when that URL is not empty.
		task.thread.activity.activity
				.startActivity(intent);
	}
}
