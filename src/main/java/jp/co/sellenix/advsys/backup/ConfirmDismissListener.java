/*
 * Ends the worker's wait in BackupTask through endWaiting when the backup confirmation dialog
 * closes, whether by yes, no or cancel.
 */
package jp.co.sellenix.advsys.backup;

import android.content.DialogInterface;

final class ConfirmDismissListener implements DialogInterface.OnDismissListener {
    final ShowConfirmRunnable owner;
    ConfirmDismissListener(final ShowConfirmRunnable parent) {
        owner = parent;
    }
    @Override
    public final void onDismiss(final DialogInterface dialog) {
        BackupTask.endWaiting(owner.owner);
    }
}
