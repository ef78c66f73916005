/*
 * On dismissal, clears the activity's progressDialog field so ShowProgressTask and
 * DismissProgressTask see no dialog open, and logs the event.
 */
package jp.co.sellenix.androidlib.billing;

import android.content.DialogInterface;

final class ProgressDismissListener implements DialogInterface.OnDismissListener {
    final ShowProgressTask task;

    ProgressDismissListener(ShowProgressTask task) {
        this.task = task;
    }

    public final void onDismiss(DialogInterface dialogInterface) {
        task.poller.activity.progressDialog = null;
        BillingActivity.logInfo("プログレスバーが閉じられた");
    }
}
