package jp.co.sellenix.androidlib.download;

import android.content.DialogInterface;

final class DownloadErrorRetryListener implements DialogInterface.OnClickListener {
    final DownloadErrorDialog2 owner;

    DownloadErrorRetryListener(DownloadErrorDialog2 downloadErrorDialog2) {
        this.owner = downloadErrorDialog2;
    }

    /**
     * Restarts the kind of transfer that failed: requestFiles when reinstall is set, otherwise
     * requestListFiles.
     */
    public final void onClick(DialogInterface dialog, int whichButton) {
        if (this.owner.owner.reinstall) {
            this.owner.owner.manager.requestFiles();
        } else {
            this.owner.owner.manager.requestListFiles();
        }
    }
}
