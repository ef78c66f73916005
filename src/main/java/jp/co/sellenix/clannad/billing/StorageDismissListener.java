/*
 * Ends the storage prompt: when its dialog closes, busy is reset and the shared dialog reference
 * is dropped, after a button has already set confirmed.
 */
package jp.co.sellenix.clannad.billing;

import android.content.DialogInterface;

final class StorageDismissListener implements DialogInterface.OnDismissListener {
	final StorageDialogRunnable owner;

	StorageDismissListener(StorageDialogRunnable runnable) {
		this.owner = runnable;
	}

	@Override
	public final void onDismiss(DialogInterface itfce) {
		BillingFlow.busy = false;
		BillingFlow.dialog = null;
	}
}
