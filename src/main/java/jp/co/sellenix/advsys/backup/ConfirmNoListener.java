/*
 * Handles the confirmation dialog's no button: records a refusal in userConfirmed, then dismisses,
 * so the dismiss listener releases the worker.
 */
package jp.co.sellenix.advsys.backup;

import android.content.DialogInterface;

final class ConfirmNoListener implements DialogInterface.OnClickListener {
    final ShowConfirmRunnable owner;
    ConfirmNoListener(final ShowConfirmRunnable parent) {
        owner = parent;
    }
    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        owner.owner.userConfirmed = false;
        dialog.dismiss();
    }
}
