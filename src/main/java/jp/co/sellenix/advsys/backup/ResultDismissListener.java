/*
 * Releases the worker through endWaiting when the success dialog closes, letting execute3 clear
 * running and finish the pass.
 */
package jp.co.sellenix.advsys.backup;

import android.content.DialogInterface;

final class ResultDismissListener implements DialogInterface.OnDismissListener {
    final ShowResultRunnable owner;
    ResultDismissListener(final ShowResultRunnable parent) {
        owner = parent;
    }
    @Override
    public final void onDismiss(final DialogInterface dialog) {
        BackupTask.endWaiting(owner.owner);
    }
}
