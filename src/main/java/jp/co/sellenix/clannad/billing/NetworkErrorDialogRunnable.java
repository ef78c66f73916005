/*
 * Shows the network-error dialog in BillingFlow's single static dialog slot after dismissing any
 * open one. Back cannot cancel it, so the user picks retry (confirmed = true) or cancel (confirmed
 * = false). The dismiss listener reads that choice to decide whether to hide the menu.
 */
package jp.co.sellenix.clannad.billing;

import android.app.AlertDialog;

import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.clannad.R;

final class NetworkErrorDialogRunnable implements Runnable {
	final BillingFlow owner;
	
	NetworkErrorDialogRunnable(BillingFlow owner) {this.owner = owner;}
	
	@Override
	public final void run() {
		if (BillingFlow.dialog != null) {
			BillingFlow.dialog.dismiss();
			BillingFlow.dialog = null;
		}
		BillingFlow.dialog = new AlertDialog.Builder(AppState.activity)
	        .setMessage((String) AppState.appContext.getResources().getText(R.string.in_game_billing_network_error))
	        .setCancelable(false)
	        .setPositiveButton("リトライ", new RetryClickListener(this))
	        .setNegativeButton("キャンセル", new CancelClickListener(this))
	        .create();
		BillingFlow.dialog.setOnDismissListener(new NetworkErrorDismissListener(this));
		BillingFlow.dialog.show();
	}
}
