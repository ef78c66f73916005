/*
 * When the message dialog closes, clears BillingThread's dialog and shared text, so the next
 * message opens a new dialog instead of appending.
 */
package jp.co.sellenix.androidlib.billing;

import android.content.DialogInterface;

final class MessageDismissListener implements DialogInterface.OnDismissListener {
    final ShowMessageTask task;

    MessageDismissListener(ShowMessageTask task) {
        this.task = task;
    }

    public final void onDismiss(final DialogInterface dialogInterface) {
        this.task.thread.dialog = null;
        BillingThread.message = "";
    }
}
