/*
 * Handler for the billing notice's positive button. Its body is empty, so pressing the button just
 * closes the dialog and the dismiss listener runs.
 */
package jp.co.sellenix.clannad.billing;

import android.content.DialogInterface;

final class BillingOkListener implements DialogInterface.OnClickListener {
    final BillingStartRunnable owner;

    BillingOkListener(BillingStartRunnable owner) {
        this.owner = owner;
    }

    public final void onClick(DialogInterface dialog, int which) {
    }
}
