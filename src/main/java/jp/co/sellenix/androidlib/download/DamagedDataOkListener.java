/*
 * OK button handler for the damaged-data dialog; it does nothing, because the button closes the
 * dialog and the dismiss listener releases the downloader.
 */
package jp.co.sellenix.androidlib.download;

import android.content.DialogInterface;

final class DamagedDataOkListener implements DialogInterface.OnClickListener {
    final DamagedDataDialog owner;

    DamagedDataOkListener(DamagedDataDialog damagedDataDialog) {
        this.owner = damagedDataDialog;
    }

    public final void onClick(DialogInterface dialog, int whichButton) {
    }
}
