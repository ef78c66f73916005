/*
 * Clears the poller's dialog field once the alert from ShowAlertTask is dismissed, so no stale
 * dialog is kept.
 */
package jp.co.sellenix.androidlib.billing;

import android.content.DialogInterface;

final class AlertDismissListener implements DialogInterface.OnDismissListener {
    final ShowAlertTask task;

    AlertDismissListener(ShowAlertTask task) {
        this.task = task;
    }

    public final void onDismiss(DialogInterface dialogInterface) {
        task.poller.dialog = null;
    }
}
