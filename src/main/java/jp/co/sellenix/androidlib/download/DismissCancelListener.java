package jp.co.sellenix.androidlib.download;

import android.content.DialogInterface;

final class DismissCancelListener implements android.content.DialogInterface.OnCancelListener {
	final DownloadListRunnable owner;
	DismissCancelListener(DownloadListRunnable owner) {
		this.owner = owner;
	}
	
	public final void onCancel(DialogInterface dialog) {
		owner.owner.dialog.dismiss();
		// The field is cleared so the downloader stops holding the closed dialog. stopWaiting() runs
		// last.
		owner.owner.dialog = null;
		owner.owner.step = 1;
		owner.owner.stopWaiting();
	}
}
