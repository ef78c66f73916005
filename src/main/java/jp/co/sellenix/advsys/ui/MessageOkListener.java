/*
 * Dismisses the message dialog when its end button is pressed, which hands cleanup and activity
 * shutdown to MessageDismissListener.
 */
package jp.co.sellenix.advsys.ui;

import android.content.DialogInterface;

final class MessageOkListener implements DialogInterface.OnClickListener {
    final ShowMessageDialogTask owner;

    MessageOkListener(ShowMessageDialogTask owner) {
        this.owner = owner;
    }

    public final void onClick(DialogInterface iface, int id) {
        // onDismiss()内でnullクリアする
        owner.task.alertDialog.dismiss();
    }
}
