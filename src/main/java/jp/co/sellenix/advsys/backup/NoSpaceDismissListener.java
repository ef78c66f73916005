/*
 * Releases the BackupTask worker through endWaiting when the no-save-data warning closes, by its
 * OK button or by cancelling.
 */
package jp.co.sellenix.advsys.backup;

import android.content.DialogInterface;

final class NoSpaceDismissListener implements DialogInterface.OnDismissListener {
    final ShowNoSpaceRunnable owner;
    NoSpaceDismissListener(final ShowNoSpaceRunnable parent) {
        owner = parent;
    }
    @Override
    public final void onDismiss(final DialogInterface dialog) {
        BackupTask.endWaiting(owner.owner);
    }
}
