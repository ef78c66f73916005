/*
 * Shows the download-error dialog in BillingFlow's single static dialog slot, dismissing and
 * dropping any open one first. Back cannot cancel it, so its one button closes it after posting
 * message 99, and its dismiss listener clears busy and the reference.
 */
package jp.co.sellenix.clannad.billing;

import android.app.AlertDialog;

import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.clannad.R;

final class DownloadErrorDialogRunnable implements Runnable {
	final BillingFlow owner;
	
	DownloadErrorDialogRunnable(BillingFlow owner) {this.owner = owner;}
	
	@Override
	public final void run() {
		if (BillingFlow.dialog != null) {
			BillingFlow.dialog.dismiss();
			BillingFlow.dialog = null;
		}
		BillingFlow.dialog = new AlertDialog.Builder(AppState.activity)
	        .setMessage(AppState.appContext.getResources().getText(R.string.ad_download_file_fromGameLoad))
	        .setCancelable(false)
	        .setPositiveButton("続行して終了", new DownloadErrorOkListener(this))
	        .create();
		BillingFlow.dialog.setOnDismissListener(new DownloadErrorDismissListener(this));
		BillingFlow.dialog.show();
	}
}
