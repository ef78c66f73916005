/*
 * Builds and shows the confirmation dialog on the owner's activity, using the owner's message. The
 * cancel, download and exit handlers each reach back through this object to the owner's dialog and
 * stopWaiting.
 */
package jp.co.sellenix.androidlib.download;

import android.app.AlertDialog;

final class ConfirmDownloadRunnable implements Runnable {
    final FileDownloader2 owner;
    private boolean shown = false;

    ConfirmDownloadRunnable(FileDownloader2 owner) {
        this.owner = owner;
        this.shown = true;
    }

    @Override
    public final void run() {
        this.shown = true;
        // Without an activity, no dialog is built and owner.dialog keeps its previous value.
        if (this.owner.activity != null) {
            AlertDialog.Builder b = new AlertDialog.Builder(this.owner.activity);
            b.setTitle("確認");
            b.setMessage(this.owner.message);
            b.setOnCancelListener(new ConfirmCancelListener2(this));
            b.setPositiveButton("ダウンロード", new ConfirmDownloadClickListener(this));
            b.setNeutralButton("終了", new ConfirmBackClickListener(this));
            // Stored on the owner so the listeners can dismiss it.
            this.owner.dialog = b.create();
            this.owner.dialog.show();
        }
    }
}
