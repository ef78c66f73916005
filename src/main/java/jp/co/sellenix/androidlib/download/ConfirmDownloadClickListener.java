package jp.co.sellenix.androidlib.download;

import android.content.DialogInterface;

/**
 * The download button advances owner.step and releases the worker, leaving owner.dialog set and the activity
 * running.
 */
final class ConfirmDownloadClickListener implements DialogInterface.OnClickListener {
    final ConfirmDownloadRunnable owner;

    ConfirmDownloadClickListener(ConfirmDownloadRunnable owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.owner.owner.step = 4;
        this.owner.owner.dialog.dismiss();
        this.owner.owner.stopWaiting();
    }
}
