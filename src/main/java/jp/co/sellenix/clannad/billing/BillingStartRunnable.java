/*
 * Shows the billing-start notice on the activity. It opens the menu, replaces any dialog held in
 * BillingFlow.dialog with a new non-cancelable alert, and attaches a dismiss listener that resets
 * the shared BillingFlow state.
 */
package jp.co.sellenix.clannad.billing;

import android.app.AlertDialog;

import jp.co.sellenix.advsys.ui.AdvActivity;
import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.clannad.R;

final class BillingStartRunnable implements Runnable {
    final BillingFlow owner;

    BillingStartRunnable(BillingFlow owner) {
        this.owner = owner;
    }

    public final void run() {
        ((AdvActivity) AppState.activity).showMenu();
        // Only one notice is kept on screen: an earlier dialog is dismissed before the shared
        // field points at the new one.
        if (BillingFlow.dialog != null) {
            BillingFlow.dialog.dismiss();
        }

        BillingFlow.dialog = null;
        // setCancelable(false) stops the back key from closing the alert, so the positive button
        // is the only way out.
        BillingFlow.dialog = (new AlertDialog.Builder(AppState.activity)).setMessage(AppState.appContext.getResources().getText(R.string.in_game_billing_start)).setCancelable(false).setPositiveButton("了解", new BillingOkListener(this)).create();
        BillingFlow.dialog.setOnDismissListener(new BillingDismissListener(this));
        BillingFlow.dialog.show();
    }
}
