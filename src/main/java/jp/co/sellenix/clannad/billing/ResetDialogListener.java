/*
 * Dismiss listener for the dialog shown by ShowBillingDialogTask; clears BillingFlow.busy and the
 * static dialog reference.
 */
package jp.co.sellenix.clannad.billing;

import android.content.DialogInterface;

final class ResetDialogListener implements DialogInterface.OnDismissListener {
	final ShowBillingDialogTask owner;
	
	ResetDialogListener(ShowBillingDialogTask owner) {this.owner = owner;}
	
	@Override
	public final void onDismiss(DialogInterface dialog) {
		BillingFlow.busy = false;
		BillingFlow.dialog = null;
	}
}
