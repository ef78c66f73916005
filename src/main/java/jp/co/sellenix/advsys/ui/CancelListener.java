/*
 * Does nothing when the download-result dialog is cancelled; the dismiss that follows runs
 * RetryDismissListener.
 */
package jp.co.sellenix.advsys.ui;

import android.content.DialogInterface;

final class CancelListener implements DialogInterface.OnCancelListener {
    final ShowDownloadResultTask owner;

    CancelListener(ShowDownloadResultTask owner) {
        this.owner = owner;
    }

    public final void onCancel(DialogInterface iface) {
    }

}
