/*
 * Records a "yes" from the purchase confirmation dialog by setting BillingFlow.confirmed, which
 * BillingFlow's waiting states read once busy drops.
 */
package jp.co.sellenix.clannad.billing;

import android.content.DialogInterface;

final class ConfirmClickListener implements DialogInterface.OnClickListener {
    final ShowBillingDialogTask owner;

    ConfirmClickListener(ShowBillingDialogTask owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        BillingFlow.confirmed = true;
    }
}
