/*
 * Exit button handler for the low-storage dialog: it calls stopWaiting so the downloader thread
 * stops waiting, then finishes the owner's activity.
 */
package jp.co.sellenix.androidlib.download;

import android.content.DialogInterface;

final class LowStorageExitListener implements DialogInterface.OnClickListener {
    final LowStorageDialog owner;

    LowStorageExitListener(LowStorageDialog lowStorageDialog) {
        this.owner = lowStorageDialog;
    }

    public final void onClick(DialogInterface dialog, int whichButton) {
        this.owner.owner.stopWaiting();
        this.owner.owner.activity.finish();
    }
}
