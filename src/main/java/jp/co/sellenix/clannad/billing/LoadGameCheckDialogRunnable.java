/*
 * Shows the load-game confirmation in BillingFlow's single static dialog slot after dismissing any
 * open dialog. Back cannot cancel it, its one button sets confirmed to true, and dismissing it
 * clears busy and the reference.
 */
package jp.co.sellenix.clannad.billing;

import android.app.AlertDialog;

import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.clannad.R;

final class LoadGameCheckDialogRunnable implements Runnable {
	final BillingFlow owner;
	
	LoadGameCheckDialogRunnable(BillingFlow owner) {this.owner = owner;}
	
	@Override
	public final void run() {
		if (BillingFlow.dialog != null) {
			BillingFlow.dialog.dismiss();
			BillingFlow.dialog = null;
		}
		BillingFlow.dialog = new AlertDialog.Builder(AppState.activity)
	        .setMessage(AppState.appContext.getResources().getText(R.string.loadgame_check))
	        .setCancelable(false)
	        .setPositiveButton("了解", new LoadGameOkListener(this))
	        .create();
		BillingFlow.dialog.setOnDismissListener(new LoadGameDismissListener(this));
		BillingFlow.dialog.show();
	}
}
