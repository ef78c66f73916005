/*
 * Handles cancellation of the confirmation dialog: it dismisses the owner's dialog and clears it,
 * finishes the activity, then calls stopWaiting on the owner.
 */
package jp.co.sellenix.androidlib.download;

import android.content.DialogInterface;

final class ConfirmCancelListener2 implements DialogInterface.OnCancelListener {
    final ConfirmDownloadRunnable owner;

    ConfirmCancelListener2(ConfirmDownloadRunnable owner) {
        this.owner = owner;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.owner.owner.dialog.dismiss();
        this.owner.owner.dialog = null;
        this.owner.owner.activity.finish();
        this.owner.owner.stopWaiting();
    }
}
