/*
 * Dismiss listener for the network-error dialog; after a cancel, if the BillingFlow content view
 * is visible, it hides the activity menu, and in every case it clears busy and the dialog
 * reference.
 */
package jp.co.sellenix.clannad.billing;

import android.content.DialogInterface;
import android.view.View;

import jp.co.sellenix.advsys.ui.AdvActivity;
import jp.co.sellenix.androidlib.AppState;

final class NetworkErrorDismissListener implements DialogInterface.OnDismissListener {
	final NetworkErrorDialogRunnable owner;
	
	NetworkErrorDismissListener(NetworkErrorDialogRunnable owner) {this.owner = owner;}
	
	@Override
	public final void onDismiss(DialogInterface dialog) {
		if (!BillingFlow.confirmed) {
			if (owner.owner.contentView != null && owner.owner.contentView.getVisibility() == View.VISIBLE) {
			    ((AdvActivity)AppState.activity).hideMenu();
			}
		}
		BillingFlow.busy = false;
		BillingFlow.dialog = null;
	}
}
