/*
 * Exit button handler for the download-error dialog: it finishes the owner's activity; unlike the
 * cancel handler, it does not call stopWaiting.
 */
package jp.co.sellenix.androidlib.download;

import android.content.DialogInterface;

final class DownloadErrorExitListener implements DialogInterface.OnClickListener {
    final DownloadErrorDialog2 owner;

    DownloadErrorExitListener(DownloadErrorDialog2 downloadErrorDialog2) {
        this.owner = downloadErrorDialog2;
    }

    public final void onClick(DialogInterface dialog, int whichButton) {
        this.owner.owner.activity.finish();
    }
}
