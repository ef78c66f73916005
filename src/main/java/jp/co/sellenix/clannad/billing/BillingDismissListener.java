/*
 * Dismiss callback for the billing notice dialog. It lowers BillingFlow.busy and drops the shared
 * dialog reference, so a later run builds a new dialog.
 */
package jp.co.sellenix.clannad.billing;

import android.content.DialogInterface;

final class BillingDismissListener implements DialogInterface.OnDismissListener {
    final BillingStartRunnable owner;

    BillingDismissListener(BillingStartRunnable owner) {
        this.owner = owner;
    }

    public final void onDismiss(DialogInterface dialog) {
        BillingFlow.busy = false;
        BillingFlow.dialog = null;
    }
}
