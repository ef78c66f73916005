/*
 * On OK, closes the downloader's current dialog and sets step 1, then releases the worker so it
 * goes on with that step.
 */
package jp.co.sellenix.androidlib.download;

import android.content.DialogInterface;

final class DismissOkListener implements android.content.DialogInterface.OnClickListener {
	final DownloadListRunnable owner;
	DismissOkListener(DownloadListRunnable owner) {
		this.owner = owner;
	}
	
	public final void onClick(DialogInterface dialog, int which) {
		owner.owner.dialog.dismiss();
		owner.owner.step = 1;
		owner.owner.stopWaiting();
	}
}
