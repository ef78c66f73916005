/*
 * Retry-button handler for the network-error dialog; sets BillingFlow.confirmed, so the dismiss
 * listener leaves the menu open.
 */
package jp.co.sellenix.clannad.billing;

import android.content.DialogInterface;

final class RetryClickListener implements DialogInterface.OnClickListener {
	final NetworkErrorDialogRunnable owner;
	
	RetryClickListener(NetworkErrorDialogRunnable owner) {this.owner = owner;}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		BillingFlow.confirmed = true;
	}
}
