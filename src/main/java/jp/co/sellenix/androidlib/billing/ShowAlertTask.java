/*
 * Builds and shows a non-cancelable alert with the poller's message on its host and stores it in
 * poller.dialog. AlertDismissListener clears that field when the alert closes.
 */
package jp.co.sellenix.androidlib.billing;

import android.app.AlertDialog;

final class ShowAlertTask implements Runnable {
    final BillingPoller poller;

    ShowAlertTask(BillingPoller poller) {
        this.poller = poller;
    }

    public final void run() {
        AlertDialog.Builder builder = new AlertDialog.Builder(poller.host);
        builder.setMessage(poller.message);
        builder.setCancelable(false);
        builder.setPositiveButton("OK",
                new AlertOkListener(this));
        poller.dialog = builder.create();
        poller.dialog.setOnDismissListener(new AlertDismissListener(this));
        poller.dialog.show();
    }
}
