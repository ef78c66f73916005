/*
 * Shows BillingThread's shared message in a non-cancelable alert on the thread's activity and
 * records it in the thread's dialog field. While that field is set, later messages are appended
 * through UpdateMessageTask, until MessageDismissListener clears it.
 */
package jp.co.sellenix.androidlib.billing;

import android.app.AlertDialog;

final class ShowMessageTask implements Runnable {
    final BillingThread thread;

    ShowMessageTask(BillingThread thread) {
        this.thread = thread;
    }

    public final void run() {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this.thread.activity);
        alertBuilder.setMessage(BillingThread.message);
        alertBuilder.setCancelable(false);
        alertBuilder.setPositiveButton("OK", new MessageOkListener(this));
        this.thread.dialog = alertBuilder.create();
        this.thread.dialog.setOnDismissListener(new MessageDismissListener(this));
        this.thread.dialog.show();
    }
}
