/*
 * Cancel handler for the damaged-data dialog: dismissing it triggers DamagedDataDismissListener,
 * which calls stopWaiting to release the waiting downloader thread.
 */
package jp.co.sellenix.androidlib.download;

import android.content.DialogInterface;

final class DamagedDataCancelListener implements DialogInterface.OnCancelListener {
    final DamagedDataDialog owner;

    DamagedDataCancelListener(DamagedDataDialog damagedDataDialog) {
        this.owner = damagedDataDialog;
    }

    public final void onCancel(DialogInterface dialog) {
        dialog.dismiss();
    }
}
