/*
 * Handles the confirmation dialog's yes button: sets userConfirmed before dismissing, so the
 * answer is in place when the worker wakes.
 */
package jp.co.sellenix.advsys.backup;

import android.content.DialogInterface;

final class ConfirmYesListener implements DialogInterface.OnClickListener {
    final ShowConfirmRunnable owner;
    ConfirmYesListener(final ShowConfirmRunnable parent) {
        owner = parent;
    }
    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        owner.owner.userConfirmed = true;
        dialog.dismiss();
    }
}
