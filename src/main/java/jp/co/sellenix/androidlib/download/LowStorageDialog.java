/*
 * Runnable posted to the manager's handler that shows a low-storage notice with the caller's
 * message, which carries the required and available sizes. It offers only an exit button; both
 * exit and cancel release the downloader thread and finish the activity.
 */
package jp.co.sellenix.androidlib.download;

import android.app.AlertDialog;

final class LowStorageDialog implements Runnable {
    final FileDownloader2 owner;
    private final String message;

    LowStorageDialog(FileDownloader2 fileDownloader2, String string) {
        this.owner = fileDownloader2;
        this.message = string;
    }

    public final void run() {
        if (this.owner.activity != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this.owner.activity);
            builder.setTitle("空き容量不足");
            builder.setMessage(this.message);
            builder.setNegativeButton("終了", new LowStorageExitListener(this));
            builder.setOnCancelListener(new LowStorageCancelListener(this));
            this.owner.dialog = builder.create();
            this.owner.dialog.show();
        }
    }
}
