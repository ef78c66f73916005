/*
 * Dismisses the task's current error dialog when its end button is pressed. DialogDismissListener
 * then clears the task's state and finishes the activity.
 */
package jp.co.sellenix.advsys.ui;

import android.content.DialogInterface;

final class DismissDialogListener implements DialogInterface.OnClickListener {
    final ShowDialogTask owner;

    DismissDialogListener(ShowDialogTask owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        owner.task.alertDialog.dismiss();
    }
}
