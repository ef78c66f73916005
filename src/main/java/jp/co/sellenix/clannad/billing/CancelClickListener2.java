/*
 * Records a "no" from the purchase confirmation dialog by clearing BillingFlow.confirmed, which
 * BillingFlow's waiting states read once busy drops.
 */
package jp.co.sellenix.clannad.billing;

import android.content.DialogInterface;

final class CancelClickListener2 implements DialogInterface.OnClickListener {
    final ShowBillingDialogTask owner;

    CancelClickListener2(ShowBillingDialogTask owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        BillingFlow.confirmed = false;
    }
}
