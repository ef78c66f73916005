/*
 * Builds and shows BillingFlow's purchase confirmation dialog, posted from state 5 of the flow.
 * Any dialog still held in BillingFlow.dialog is dismissed first, so only one is referenced at a
 * time. The dialog can't be cancelled by back or an outside touch; はい sets confirmed true and いいえ
 * false, and cancel and dismiss go to CancelDialogListener and ResetDialogListener.
 */
package jp.co.sellenix.clannad.billing;

import android.app.AlertDialog;

import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.clannad.R;

final class ShowBillingDialogTask implements Runnable {
    final BillingFlow owner;

    ShowBillingDialogTask(BillingFlow owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void run() {
        if (BillingFlow.dialog != null) {
            BillingFlow.dialog.dismiss();
            BillingFlow.dialog = null;
        }
        BillingFlow.dialog = new AlertDialog.Builder(AppState.activity)
                .setMessage(AppState.appContext.getResources().getText(R.string.in_game_billing))
                .setCancelable(false)
                .setPositiveButton("はい", new ConfirmClickListener(this))
                .setNegativeButton("いいえ", new CancelClickListener2(this))
                .setOnCancelListener(new CancelDialogListener(this))
                .create();
        BillingFlow.dialog.setOnDismissListener(new ResetDialogListener(this));
        BillingFlow.dialog.show();
    }
}
