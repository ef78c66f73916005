/*
 * Records acceptance in BillingFlow.confirmed when the storage dialog's positive button is
 * pressed. This happens before the dialog closes and its dismiss listener clears busy.
 */
package jp.co.sellenix.clannad.billing;

import android.content.DialogInterface;

final class StorageConfirmListener implements DialogInterface.OnClickListener {
	final StorageDialogRunnable owner;

	StorageConfirmListener(StorageDialogRunnable runnable) {
		this.owner = runnable;
	}

	@Override
	public final void onClick(DialogInterface itfce, int which) {
		BillingFlow.confirmed = true;
	}
}
