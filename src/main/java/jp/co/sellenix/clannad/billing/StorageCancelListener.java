/*
 * Records a refusal in BillingFlow.confirmed when the storage dialog's negative button is pressed.
 * The dialog then closes, and its dismiss listener clears busy.
 */
package jp.co.sellenix.clannad.billing;

import android.content.DialogInterface;

final class StorageCancelListener implements DialogInterface.OnClickListener {
	final StorageDialogRunnable owner;

	StorageCancelListener(StorageDialogRunnable runnable) {
		this.owner = runnable;
	}

	@Override
	public final void onClick(DialogInterface itfce, int which) {
		BillingFlow.confirmed = false;
	}
}
