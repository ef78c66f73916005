/*
 * Releases the worker through endWaiting when the overwrite prompt closes; by then a button has
 * written userConfirmed, or cancel left it false.
 */
package jp.co.sellenix.advsys.backup;

import android.content.DialogInterface;

final class OverwriteDismissListener implements DialogInterface.OnDismissListener {
    final ShowOverwriteRunnable owner;
    OverwriteDismissListener(final ShowOverwriteRunnable parent) {
        owner = parent;
    }
    @Override
    public final void onDismiss(final DialogInterface dialog) {
        BackupTask.endWaiting(owner.owner);
    }
}
