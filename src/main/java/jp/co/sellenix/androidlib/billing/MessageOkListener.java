/*
 * Click handler for the message dialog's OK button; it does nothing, so pressing OK only dismisses
 * the dialog.
 */
package jp.co.sellenix.androidlib.billing;

import android.content.DialogInterface;

final class MessageOkListener implements DialogInterface.OnClickListener {
    final ShowMessageTask task;

    MessageOkListener(ShowMessageTask task) {
        this.task = task;
    }

    public final void onClick(DialogInterface dialogInterface, int n) {
    }
}
