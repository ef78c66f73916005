/*
 * Runnable posted to the manager's handler when free space is under 1 MiB before the list
 * download. It shows the given message on the owner's activity with only an exit button, and both
 * exit and cancel call stopWaiting and finish the activity.
 */
package jp.co.sellenix.androidlib.download;

import android.app.AlertDialog;

final class NoSpaceDialog2 implements Runnable {
    final FileDownloader2 owner;
    private final String message;

    NoSpaceDialog2(FileDownloader2 fileDownloader2, String message2) {
        this.owner = fileDownloader2;
        this.message = message2;
    }

    public final void run() {
        if (this.owner.activity != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this.owner.activity);
            builder.setTitle("空き容量不足");
            builder.setMessage(this.message);
            builder.setNegativeButton("終了", new NoSpaceExitListener(this));
            builder.setOnCancelListener(new NoSpaceCancelListener2(this));
            this.owner.dialog = builder.create();
            this.owner.dialog.show();
        }
    }
}
