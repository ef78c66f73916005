/*
 * Cancel handler for the low-storage dialog: it releases the downloader thread with stopWaiting,
 * then finishes the owner's activity.
 */
package jp.co.sellenix.androidlib.download;

import android.content.DialogInterface;

final class LowStorageCancelListener implements DialogInterface.OnCancelListener {
    final LowStorageDialog owner;

    LowStorageCancelListener(LowStorageDialog lowStorageDialog) {
        this.owner = lowStorageDialog;
    }

    public final void onCancel(DialogInterface dialog) {
        this.owner.owner.stopWaiting();
        this.owner.owner.activity.finish();
    }
}
