/*
 * Cancel handler for the download-error dialog: it releases the downloader thread through
 * stopWaiting, then finishes the owner's activity.
 */
package jp.co.sellenix.androidlib.download;

import android.content.DialogInterface;

final class DownloadErrorCancelListener implements DialogInterface.OnCancelListener {
    final DownloadErrorDialog2 owner;

    DownloadErrorCancelListener(DownloadErrorDialog2 downloadErrorDialog2) {
        this.owner = downloadErrorDialog2;
    }

    public final void onCancel(DialogInterface dialog) {
        this.owner.owner.stopWaiting();
        this.owner.owner.activity.finish();
    }
}
