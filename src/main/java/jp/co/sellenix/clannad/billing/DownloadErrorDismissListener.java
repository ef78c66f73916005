/*
 * Dismiss listener for the download-error dialog; clears BillingFlow.busy and the static dialog
 * reference so another dialog can be shown.
 */
package jp.co.sellenix.clannad.billing;

import android.content.DialogInterface;

final class DownloadErrorDismissListener implements DialogInterface.OnDismissListener {
	final DownloadErrorDialogRunnable owner;
	
	DownloadErrorDismissListener(DownloadErrorDialogRunnable owner) {this.owner = owner;}
	
	@Override
	public final void onDismiss(DialogInterface dialog) {
		BillingFlow.busy = false;
		BillingFlow.dialog = null;
	}
}
