/*
 * Dismiss handler for the damaged-data dialog: however the dialog closes, it calls stopWaiting so
 * the downloader thread leaves awaitCancel.
 */
package jp.co.sellenix.androidlib.download;

import android.content.DialogInterface;

final class DamagedDataDismissListener implements DialogInterface.OnDismissListener {
    final DamagedDataDialog owner;

    DamagedDataDismissListener(DamagedDataDialog damagedDataDialog) {
        this.owner = damagedDataDialog;
    }

    public final void onDismiss(DialogInterface dialog) {
        this.owner.owner.stopWaiting();
    }
}
