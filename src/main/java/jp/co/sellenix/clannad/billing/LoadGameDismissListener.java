/*
 * Dismiss listener for the load-game confirmation dialog; resets BillingFlow.busy and drops the
 * static dialog reference.
 */
package jp.co.sellenix.clannad.billing;

import android.content.DialogInterface;

final class LoadGameDismissListener implements DialogInterface.OnDismissListener {
	final LoadGameCheckDialogRunnable owner;
	
	LoadGameDismissListener(LoadGameCheckDialogRunnable owner) {this.owner = owner;}
	
	@Override
	public final void onDismiss(DialogInterface dialog) {
		BillingFlow.busy = false;
		BillingFlow.dialog = null;
	}
}
