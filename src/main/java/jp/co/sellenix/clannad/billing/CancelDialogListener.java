/*
 * Cancel listener for the dialog shown by ShowBillingDialogTask; it ignores the cancel event, and
 * state changes happen in the dismiss listener.
 */
package jp.co.sellenix.clannad.billing;

import android.content.DialogInterface;

final class CancelDialogListener implements DialogInterface.OnCancelListener {
    final ShowBillingDialogTask owner;
    
    CancelDialogListener(ShowBillingDialogTask owner) {this.owner = owner;}
    
    @Override
    public final void onCancel(DialogInterface dialog) {
        return;
    }
}
