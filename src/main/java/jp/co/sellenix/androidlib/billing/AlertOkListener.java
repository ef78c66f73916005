/*
 * Click handler for the alert's OK button; it does nothing, so pressing OK only dismisses the
 * dialog.
 */
package jp.co.sellenix.androidlib.billing;

import android.content.DialogInterface;

final class AlertOkListener implements DialogInterface.OnClickListener {
    final ShowAlertTask task;

    AlertOkListener(ShowAlertTask task) {
        this.task = task;
    }

    public final void onClick(DialogInterface dialogInterface, int code) {
    }
}
