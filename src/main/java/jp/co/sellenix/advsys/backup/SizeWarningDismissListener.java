/*
 * Releases the worker through endWaiting when the space warning closes, after which BackupTask
 * finishes the pass without creating a zip.
 */
package jp.co.sellenix.advsys.backup;

import android.content.DialogInterface;

final class SizeWarningDismissListener implements DialogInterface.OnDismissListener {
    final ShowSizeWarningRunnable owner;
    SizeWarningDismissListener(final ShowSizeWarningRunnable parent) {
        owner = parent;
    }
    @Override
    public final void onDismiss(final DialogInterface dialog) {
        BackupTask.endWaiting(owner.owner);
    }
}
