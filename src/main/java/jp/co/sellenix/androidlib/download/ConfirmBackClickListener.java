package jp.co.sellenix.androidlib.download;

import android.content.DialogInterface;

/**
 * The exit button closes the dialog, clears owner.dialog, releases the worker, and then finishes the activity.
 */
final class ConfirmBackClickListener implements DialogInterface.OnClickListener {
    final ConfirmDownloadRunnable owner;

    ConfirmBackClickListener(ConfirmDownloadRunnable owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.owner.owner.dialog.dismiss();
        this.owner.owner.dialog = null;
        this.owner.owner.stopWaiting();
        this.owner.owner.activity.finish();
    }
}
