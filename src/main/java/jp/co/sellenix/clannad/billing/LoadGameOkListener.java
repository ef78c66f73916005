/*
 * Button handler for the load-game confirmation dialog; sets the shared BillingFlow.confirmed flag
 * to true.
 */
package jp.co.sellenix.clannad.billing;

import android.content.DialogInterface;

final class LoadGameOkListener implements DialogInterface.OnClickListener {
	final LoadGameCheckDialogRunnable owner;
	
	LoadGameOkListener(LoadGameCheckDialogRunnable owner) {this.owner = owner;}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		BillingFlow.confirmed = true;
	}
}
