/*
 * Cancel-button handler for the network-error dialog; clears BillingFlow.confirmed, which
 * NetworkErrorDismissListener checks when the dialog closes.
 */
package jp.co.sellenix.clannad.billing;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
	final NetworkErrorDialogRunnable owner;
	
	CancelClickListener(NetworkErrorDialogRunnable owner) {this.owner = owner;}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		BillingFlow.confirmed = false;
	}
}
