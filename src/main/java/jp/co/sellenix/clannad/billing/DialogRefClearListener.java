/*
 * Dismiss listener that clears the static BillingFlow.pointsDialog reference when that dialog
 * closes.
 */
package jp.co.sellenix.clannad.billing;

import android.content.DialogInterface;

final class DialogRefClearListener implements DialogInterface.OnDismissListener {
	final BillingFlow owner;
	
	DialogRefClearListener(BillingFlow owner) {this.owner = owner;}
	
	@Override
	public final void onDismiss(DialogInterface dialog) {
		BillingFlow.pointsDialog = null;
	}
}
