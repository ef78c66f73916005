/*
 * OK button of the failure dialog: it only dismisses; what follows is left to the dismiss listener
 * set in ShowFailureRunnable.
 */
package jp.co.sellenix.advsys.backup;

import android.content.DialogInterface;

final class FailureOkListener implements DialogInterface.OnClickListener {
    final ShowFailureRunnable owner;
    FailureOkListener(final ShowFailureRunnable parent) {
        owner = parent;
    }
    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
    }
}
